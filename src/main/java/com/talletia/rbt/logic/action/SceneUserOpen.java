/*
 * Sends the sceneUserOpen SOAP call. getSceneUserOpen wraps account type, call number, user type
 * and a random key, after the fixed channel block, in a SceneUserOpenEvt element. It sets
 * interfaceUrl to the SceneUserManage endpoint and passes the request to sendRequest tagged
 * REQUEST_SCENEUSEROPEN.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SceneUserOpen extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * Built once at class initialization from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public SceneUserOpen(Handler hand) {
		setHandler(hand);
	}
	
	/**
	 * 场景用户开通
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param Usertype
	 * @param random
	 * 
	 */
	public void getSceneUserOpen(String random, String accountType,
			String callNumber, String Usertype) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/sceneUserOpen";
		String METHORD_NAME = "sceneUserOpen";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();

		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		// Usertype goes out as "usertype" and random as "random_Key". These strings, not the
		// parameter names, set the element names.
		requestDataInfo.addProperty("usertype", Usertype);
		requestDataInfo.addProperty("random_Key", random);
		rpc.addProperty("SceneUserOpenEvt", requestDataInfo);
		interfaceUrl = URL;
		UtilLog.e(
				"getsceneUserOpen",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_SCENEUSEROPEN, SOAP_ACTION);

	}
}
