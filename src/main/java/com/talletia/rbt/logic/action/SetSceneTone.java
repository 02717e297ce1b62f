/*
 * Sends a setSceneTone SOAP call that carries one scene-tone setting for a call number to the
 * SceneUserManage path. The eleven arguments go, in order, into a SetSceneToneEvt wrapper after an
 * inaccessInfo child with a fixed channelID. The finished call goes to the inherited sendRequest
 * with the REQUEST_SETSCENETONE code.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class SetSceneTone extends Request{

	/**
	 * Read from SharedContent.URL once, when the class is first initialized, and not refreshed
	 * afterwards.
	 */
	private static String URL = SharedContent.URL +"/SceneUserManage";
	private static final String NAMESPACE = "http://ws.ringtone.example/";
	
	public SetSceneTone(Handler hand)
	{
		setHandler(hand);
	}
	
	public void setSceneTone(
			String accountType,    
		    String callNumber,
		    String sceneToneID,
		    String setType,
		    String week,
		    String startTime,
		    String endTime,
		    int validMMs,
		    String status,
		    String random_Key,
		    String reserve1
			)
	{
		
		String SOAP_ACTION = "http://ws.ringtone.example/"
				+ "setSceneTone";
		String METHORD_NAME = "setSceneTone";
		
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		BaseSoapObject baseInfo = new BaseSoapObject();
		baseInfo.addProperty("channelID", "0010001");
		
		BaseSoapObject setSceneToneEvt = new BaseSoapObject();
		setSceneToneEvt.addProperty("inaccessInfo", baseInfo);
		setSceneToneEvt.addProperty("accountType", accountType);
		setSceneToneEvt.addProperty("callNumber", callNumber);
		setSceneToneEvt.addProperty("sceneToneID", sceneToneID);
		setSceneToneEvt.addProperty("setType", setType);
		setSceneToneEvt.addProperty("week", week);
		setSceneToneEvt.addProperty("startTime", startTime);
		setSceneToneEvt.addProperty("endTime", endTime);
		// validMMs is the only numeric argument and is added boxed as an Integer. SceneSetInfo
		// holds the same value as a String, so callers that take it from there must parse it
		// before calling this method.
		setSceneToneEvt.addProperty("validMMs", validMMs);
		setSceneToneEvt.addProperty("status", status);
		setSceneToneEvt.addProperty("random_Key", random_Key);
		setSceneToneEvt.addProperty("reserve1", reserve1);
		
		rpc.addProperty("SetSceneToneEvt", setSceneToneEvt);
		
		interfaceUrl = URL;
		
		UtilLog.e("SetSceneTone",interfaceUrl + "----"
				+ (getHandler() == null));
		
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE, FusionCode.REQUEST_SETSCENETONE, SOAP_ACTION);
	}
}
