/*
 * Sends the crbtUserValidate SOAP call to the CrbtUserManage endpoint. getcrbtUserValidate puts
 * the fixed channel block, the account type and the call number in a CrbtUserValidateEvt element.
 * It logs the URL and passes the request to sendRequest tagged REQUEST_CRTUSERVALIDATE.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class CrtUserValidate extends Request {
	 private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	 /**
	  * Computed once, when the class is initialized, from the shared base URL.
	  */
	 private static String URL =
	 SharedContent.URL+"/CrbtUserManage";
	
	public CrtUserValidate(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 彩铃用户校验
	 * 
	 * @param accountType
	 * @param callNumber
	 * 
	 */
	public void getcrbtUserValidate(String accountType,
			String callNumber) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/crbtUserValidate";
		String METHORD_NAME = "crbtUserValidate";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		// Only two caller values are sent, after the channel block. They go out in the order added
		// and are not checked here.
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber",
				callNumber);
		rpc.addProperty("CrbtUserValidateEvt", requestDataInfo);

		 interfaceUrl = URL;
		// Logs the endpoint and, after "----", true when no Handler was given.
		UtilLog.e(
				"getcrbtUserValidate",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE, FusionCode.REQUEST_CRTUSERVALIDATE,
				SOAP_ACTION);
	}

	 
}
