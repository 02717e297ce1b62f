/*
 * Builds the buySceneTone SOAP call. The constructor stores the Handler. buySceneTone then nests
 * its six strings in a BuySceneToneEvt element, points the inherited interfaceUrl at the
 * scene-user endpoint, logs it and hands the request to the inherited sendRequest.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class BuySceneTone extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * Concatenated once, when the class is initialized, so it keeps whatever SharedContent.URL
	 * held at that moment.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public BuySceneTone(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 购买定制
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param sceneToneID
	 * @param random_Key
	 * @param set_default_crbt
	 * @param reserve1
	 * 
	 */
	public void buySceneTone(String accountType, String callNumber,
			String sceneToneID, String random_Key, String set_default_crbt,
			String reserve1) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/buySceneTone";
		String METHORD_NAME = "buySceneTone";
		// SOAP_ACTION is this same namespace followed by METHORD_NAME; both strings must name the
		// same operation.
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		// ksoap2 writes properties in insertion order, so inaccessInfo with its fixed channelID
		// comes first and the arguments follow in the order added. None of the arguments is
		// checked here.
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		requestDataInfo.addProperty("sceneToneID", sceneToneID);
		requestDataInfo.addProperty("random_Key", random_Key);
		requestDataInfo.addProperty("set_default_crbt", set_default_crbt);
		requestDataInfo.addProperty("reserve1", reserve1);
		rpc.addProperty("BuySceneToneEvt", requestDataInfo);

		interfaceUrl = URL;
		// The message is the URL, then "----", then whether no handler was set. With no Handler it
		// ends in "----true".
		UtilLog.e(
				"buySceneTone",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_BUYSCENETONE, SOAP_ACTION);
	}
}
