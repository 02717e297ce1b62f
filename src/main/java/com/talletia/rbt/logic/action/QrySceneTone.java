/*
 * Sends the qrySceneTone SOAP call. getSceneTone puts a scene type, two paging ints and reserve1
 * with the fixed channel block in a QrySceneToneEvt element. It points interfaceUrl at the
 * SceneUserManage endpoint and passes the request to sendRequest tagged REQUEST_QRYSCENETONE.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class QrySceneTone extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * Fixed at class initialization from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public QrySceneTone(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 定制
	 * 
	 * @param sceneType
	 * @param showNum
	 * @param pageNo
	 * @param reserve1
	 * 
	 */
	public void getSceneTone(String sceneType, int showNum, int pageNo,
			String reserve1) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/qrySceneTone";
		String METHORD_NAME = "qrySceneTone";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		// Unlike most actions here, no accountType or callNumber is sent.
		requestDataInfo.addProperty("sceneType", sceneType);
		// showNum and pageNo are added as ints, not strings. Zero or negative values pass through
		// unchanged, because nothing here checks them.
		requestDataInfo.addProperty("showNum", showNum);
		requestDataInfo.addProperty("pageNo", pageNo);
		requestDataInfo.addProperty("reserve1", reserve1);
		rpc.addProperty("QrySceneToneEvt", requestDataInfo);

		interfaceUrl = URL;
		// Logs the endpoint plus "----true" if no Handler was set.
		UtilLog.e(
				"getSceneTone",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_QRYSCENETONE, SOAP_ACTION);
	}
}
