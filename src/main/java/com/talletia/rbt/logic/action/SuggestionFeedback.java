/*
 * Submits user feedback as a suggestionFeedback SOAP call. The contact, suggestion text and call
 * number are wrapped, together with an inaccessInfo child holding a fixed channelID, inside a
 * SuggestionFeedbackEvt object. The call targets the SceneUserManage path, which SetSceneTone and
 * UserBinding also use, and is passed to the inherited sendRequest with the
 * REQUEST_SUGGESTIONFEEDBACK code.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SuggestionFeedback extends Request {

	private static String URL = SharedContent.URL +"/SceneUserManage";
	private static final String NAMESPACE = "http://ws.ringtone.example/";
	
	/**
	 * Stores the Handler through the inherited setHandler; the null check logged before sending
	 * reports whether one was given.
	 */
	public SuggestionFeedback(Handler hand) {
		setHandler(hand);
	}

	public void getSuggestionFeedback(String contact, String suggestion, String callNumber) {

		String SOAP_ACTION = "http://ws.ringtone.example/"
				+ "suggestionFeedback";
		String METHORD_NAME = "suggestionFeedback";

		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		BaseSoapObject baseInfo = new BaseSoapObject();
		baseInfo.addProperty("channelID", "0010001");

		BaseSoapObject getSugeestionEvt = new BaseSoapObject();
		getSugeestionEvt.addProperty("inaccessInfo", baseInfo);
		getSugeestionEvt.addProperty("contact", contact);
		getSugeestionEvt.addProperty("suggestion", suggestion);
		getSugeestionEvt.addProperty("callNumber", callNumber);
		rpc.addProperty("SuggestionFeedbackEvt", getSugeestionEvt);

		interfaceUrl = URL;
		
		UtilLog.e("UserBindingEvt",interfaceUrl + "----"
				+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE, FusionCode.REQUEST_SUGGESTIONFEEDBACK, SOAP_ACTION);
	}
}
