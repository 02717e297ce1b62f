/*
 * Builds a sendRandom SOAP call for one user number and hands it to the inherited sendRequest,
 * tagged with the web-service connection type and the REQUEST_SENDRANDOM code. The request nests a
 * SendRandomEvt object that holds an inaccessInfo child with a fixed channelID, plus the
 * usernumber. The endpoint is the SmsManage path under SharedContent.URL.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SendRandom extends Request{

	/**
	 * Evaluated once, when the class is initialized, so a later change to SharedContent.URL is not
	 * picked up here.
	 */
	private static String URL = SharedContent.URL +"/SmsManage";
	private static final String NAMESPACE = "http://ws.ringtone.example/";
	
	public SendRandom(Handler hand)
	{
		setHandler(hand);
	}
	
	public void getsendRandom(
			String usernumber			
			)
	{
		String SOAP_ACTION = "http://ws.ringtone.example/"
				+ "sendRandom";
		String METHORD_NAME = "sendRandom";
		
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		BaseSoapObject baseInfo = new BaseSoapObject();
		baseInfo.addProperty("channelID", "0010001");
		
		BaseSoapObject sendRandomEvt = new BaseSoapObject();
		sendRandomEvt.addProperty("inaccessInfo", baseInfo);
		sendRandomEvt.addProperty("usernumber", usernumber);		
		
		rpc.addProperty("SendRandomEvt", sendRandomEvt);
		
		interfaceUrl = URL;
	
		UtilLog.e("getsendRandom",interfaceUrl + "----"
				+ (getHandler() == null));

		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE, FusionCode.REQUEST_SENDRANDOM, SOAP_ACTION);
	}
	
}
