/*
 * Builds a userBinding SOAP call that binds a call number using a bind type, an agent ID and a
 * random key, and passes it to the inherited sendRequest with the REQUEST_USERBINDLING code. Like
 * the other action classes, it wraps the arguments plus an inaccessInfo child with a fixed
 * channelID in one event object. It sets interfaceUrl to a service path under SharedContent.URL
 * before sending.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class UserBinding extends Request{

	private static String URL = SharedContent.URL+"/SceneUserManage";
	private static final String NAMESPACE = "http://ws.ringtone.example/";
	
	public  UserBinding(Handler hand)
	{
		setHandler(hand);
	}
	
	public void getUserBingding(
			String  callNumber,
			String bindType,
			String agentID,
			String random_Key
			)
	{
		String SOAP_ACTION = "http://ws.ringtone.example/"
			+ "userBinding";
		String METHORD_NAME = "userBinding";
	
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		BaseSoapObject baseInfo = new BaseSoapObject();
		baseInfo.addProperty("channelID", "0010001");
		
		BaseSoapObject userBindingEvt = new BaseSoapObject();
		userBindingEvt.addProperty("inaccessInfo", baseInfo);
		userBindingEvt.addProperty("callNumber", callNumber);
		userBindingEvt.addProperty("bindType", bindType);
		userBindingEvt.addProperty("agentID", agentID);
		userBindingEvt.addProperty("random_Key", random_Key);
		// Only these four values are sent; UserBindingInfo also holds weixin and reserve1, which
		// this request does not include.
		rpc.addProperty("UserBindingEvt", userBindingEvt);
		
		interfaceUrl = URL;
		UtilLog.e("UserBindingEvt",interfaceUrl + "----"
				+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE, FusionCode.REQUEST_USERBINDLING, SOAP_ACTION);	
	}
}
