/*
 * Sends the qryUserSceneTone SOAP call. getUserSceneTone puts account type, call number,
 * random_Key, two paging ints and reserve1, after the fixed channel block, into a
 * QryUserSceneToneEvt element. It sets interfaceUrl to the SceneUserManage endpoint and passes the
 * request to sendRequest tagged REQUEST_QRYUSERSCENETONE.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class QryUserSceneTone extends Request {
private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";
	
	/**
	 * Computed once, at class initialization, from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL+"/SceneUserManage";
	public QryUserSceneTone(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 根据呼叫号码查询主叫定制列表
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param random_Key
	 * @param showNum
	 * @param pageNo
	 * @param reserve1
	 * 
	 */
	public void getUserSceneTone(String accountType, String callNumber,
			String random_Key,int showNum,int pageNo,String reserve1) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/qryUserSceneTone";
		String METHORD_NAME = "qryUserSceneTone";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		// random_Key is sent under that exact element name, the same spelling used by the other
		// actions that send it.
		requestDataInfo.addProperty("random_Key", random_Key);
		// showNum and pageNo go out as ints. They are not range-checked, so zero or negative
		// values are sent as given.
		requestDataInfo.addProperty("showNum", showNum);
		requestDataInfo.addProperty("pageNo", pageNo);
		requestDataInfo.addProperty("reserve1", reserve1);
		rpc.addProperty("QryUserSceneToneEvt", requestDataInfo);

		 interfaceUrl = URL;
		// Logs "<URL>----true" when no Handler was passed to the constructor.
		UtilLog.e(
				"getUserSceneTone",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_QRYUSERSCENETONE, SOAP_ACTION);
	}
}
