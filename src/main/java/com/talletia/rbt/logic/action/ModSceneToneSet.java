/*
 * Sends the modSceneToneSet SOAP call. getModSceneToneSet takes ten strings and nests them with
 * the fixed channel block in a ModSceneToneSetEvt element. It sets interfaceUrl to the
 * SceneUserManage endpoint, logs it, and passes the request to sendRequest tagged
 * REQUEST_MODSCENETONESET.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class ModSceneToneSet extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * Built once at class initialization from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public ModSceneToneSet(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 定制设置更新
	 * 
	 * @param accountType
	 * @param callNumber
	 * @param SetNo
	 * @param opType
	 * @param setType
	 * @param sceneToneID
	 * @param week
	 * @param startTime
	 * @param endTime
	 * @param Status
	 * 
	 */
	public void getModSceneToneSet(String accountType, String callNumber,
			String SetNo, String opType, String setType, String sceneToneID,
			String week, String startTime, String endTime, String Status) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/modSceneToneSet";
		String METHORD_NAME = "modSceneToneSet";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();
		// Element names are not the parameter names: SetNo goes out as "setNo" and Status as
		// "status". Renaming a parameter has no effect on the body, but changing a string here
		// does.
		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("callNumber", callNumber);
		requestDataInfo.addProperty("setNo", SetNo);
		requestDataInfo.addProperty("opType", opType);
		requestDataInfo.addProperty("setType", setType);
		requestDataInfo.addProperty("sceneToneID", sceneToneID);
		// week, startTime and endTime are passed as given. Their format and range are not checked
		// before sending.
		requestDataInfo.addProperty("week", week);
		requestDataInfo.addProperty("startTime", startTime);
		requestDataInfo.addProperty("endTime", endTime);
		requestDataInfo.addProperty("status", Status);
		rpc.addProperty("ModSceneToneSetEvt", requestDataInfo);
		// Assigned just before sendRequest on every call.
		interfaceUrl = URL;
		// The log reads "<URL>----false" when a Handler was supplied.
		UtilLog.e(
				"ModSceneToneSet",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_MODSCENETONESET, SOAP_ACTION);
	}
}
