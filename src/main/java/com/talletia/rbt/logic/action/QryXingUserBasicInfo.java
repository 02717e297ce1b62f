/*
 * Sends the qryXingUserBasicInfo SOAP call. getXingUserInfo wraps the account type and call
 * number, after the fixed channel block, in a QryXingUserBasicInfoEvt element. It points
 * interfaceUrl at the SceneUserManage endpoint, logs it, and passes the request to sendRequest
 * tagged REQUEST_QRYXINGUSERBASEINFO.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class QryXingUserBasicInfo extends Request {

	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";
	
	/**
	 * Built once at class initialization from the shared base URL.
	 */
	private static String URL = SharedContent.URL+"/SceneUserManage";
	
	public QryXingUserBasicInfo(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 查询用户基本信息
	 * 
	 * @param accountType
	 * @param callNumber
	 * 
	 */
	public void getXingUserInfo(String accountType,String callNumber) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/qryXingUserBasicInfo";
		String METHORD_NAME = "qryXingUserBasicInfo";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);//RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		// accountType precedes callNumber here, and insertion order decides their order in the
		// body.
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		rpc.addProperty("QryXingUserBasicInfoEvt", requestDataInfo);
		// Reassigned before each send, so every call uses this class's endpoint.
		interfaceUrl = URL;
		UtilLog.e(
				"getXingUserInfo",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_QRYXINGUSERBASEINFO, SOAP_ACTION);
	}
	
}
