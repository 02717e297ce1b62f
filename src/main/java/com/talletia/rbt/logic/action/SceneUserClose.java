/*
 * Sends the sceneUserClose SOAP call. getSceneUserClose puts the fixed channel block, the account
 * type and the call number in a SceneUserCloseEvt element. It sets interfaceUrl to the
 * SceneUserManage endpoint and passes the request to sendRequest tagged REQUEST_SCENEUSERCLOSE.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SceneUserClose extends Request {
	 private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";
		
	 /**
	  * Fixed when the class initializes; later changes to SharedContent.URL are not picked up
	  * here.
	  */
	 private static String URL = SharedContent.URL+"/SceneUserManage";
	 
	public SceneUserClose(Handler hand) {
		setHandler(hand);
	}
	/**
	 * 定制关闭
	 * 
	 * @param accountType
	 * @param callNumber
	 * 
	 */
	public void getSceneUserClose(String accountType,String callNumber) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/sceneUserClose";
		String METHORD_NAME = "sceneUserClose";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);//RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		// The two caller values go out unchecked, in the order added.
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		rpc.addProperty("SceneUserCloseEvt", requestDataInfo);
		interfaceUrl = URL;
		// Logs the endpoint and, after "----", whether the Handler is missing.
		UtilLog.e(
				"getSceneUserClose",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_SCENEUSERCLOSE, SOAP_ACTION);

	}
}
