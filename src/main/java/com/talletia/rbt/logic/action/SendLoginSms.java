/*
 * Sends the sendLoginSms SOAP call to the SmsManage endpoint. getSendLoginSms puts the fixed
 * channel block and one number in a SendLoginSmsEvt element. It logs the URL and passes the
 * request to sendRequest tagged REQUEST_SENDLOGINSMS.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SendLoginSms extends Request {
	 private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";
		
	 /**
	  * This action alone targets SmsManage. The URL is built once, when the class initializes.
	  */
	 private static String URL = SharedContent.URL+"/SmsManage";
	 	
	 	public SendLoginSms(Handler hand) {
			setHandler(hand);
		}
		/**
		 * 发送登陆验证短信
		 * 
		 * @param callNumber
		 * 
		 */
		public void getSendLoginSms(String callNumber) {
			String SOAP_ACTION = "http://webservice.support.cms.talletia.com/sendLoginSms";
			String METHORD_NAME = "sendLoginSms";
			SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);//RequestData
			SoapObject inaccessInfo = new BaseSoapObject();
			inaccessInfo.addProperty("channelID",
					"0010001");
			SoapObject requestDataInfo = new BaseSoapObject();
			
			requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
			// callNumber is sent under the element name "usernumber", not "callNumber". No
			// accountType is included.
			requestDataInfo.addProperty("usernumber", callNumber);
			rpc.addProperty("SendLoginSmsEvt", requestDataInfo);
			interfaceUrl = URL;
			// The log tag is the event element name rather than the method name. The message ends
			// in "----true" if no Handler was set.
			UtilLog.e(
					"SendLoginSmsEvt",
					interfaceUrl + "----"
							+ (getHandler() == null));
			sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
					FusionCode.REQUEST_SENDLOGINSMS, SOAP_ACTION);

		}
}
