/*
 * Sends the crbtSubscribe SOAP call. getcrbtSubscribe wraps the account type, call number and
 * random_Key with the fixed channel block in a CrbtSubscribeEvt element. It sets interfaceUrl to
 * the CrbtUserManage endpoint, logs it, and passes the request to sendRequest tagged
 * REQUEST_CRBTSUBSCRIBE.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class CrbtSubscribe extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * This endpoint differs from the SceneUserManage actions. It is built once, at class
	 * initialization, from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL + "/CrbtUserManage";

	public CrbtSubscribe(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 定制（重新定制）
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param random_Key
	 * 
	 */
	public void getcrbtSubscribe(String accountType, String callNumber,
			String random_Key) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/crbtSubscribe";
		String METHORD_NAME = "crbtSubscribe";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		// Insertion order is kept in the serialized body: inaccessInfo first, then accountType,
		// callNumber and random_Key.
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		requestDataInfo.addProperty("random_Key", random_Key);
		rpc.addProperty("CrbtSubscribeEvt", requestDataInfo);

		// Reassigned on each call before sendRequest, so every call uses this class's endpoint.
		interfaceUrl = URL;
		UtilLog.e(
				"getCrbtSubscribe",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_CRBTSUBSCRIBE, SOAP_ACTION);
	}
}
