/*
 * Sends the qrySceneToneSet SOAP call. getSceneToneSet wraps the account type, call number and
 * reserve1 with the fixed channel block in a QrySceneToneSetEvt element. It sets interfaceUrl to
 * the SceneUserManage endpoint, logs it, and passes the request to sendRequest tagged
 * REQUEST_QRYSCENETONESET.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class QrySceneToneSet extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * Evaluated once when the class initializes, so it keeps the base URL of that moment.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public QrySceneToneSet(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 根据呼叫号码查询主叫定制列表
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param reserve1
	 * 
	 */
	public void getSceneToneSet(String accountType, String callNumber,
			String reserve1) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/qrySceneToneSet";
		String METHORD_NAME = "qrySceneToneSet";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		// Order in the body follows insertion: inaccessInfo, accountType, callNumber, reserve1.
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		requestDataInfo.addProperty("reserve1", reserve1);
		rpc.addProperty("QrySceneToneSetEvt", requestDataInfo);
		// Set on every call, right before sendRequest.
		interfaceUrl = URL;
		UtilLog.e(
				"getSceneToneSet",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_QRYSCENETONESET, SOAP_ACTION);
	}
}
