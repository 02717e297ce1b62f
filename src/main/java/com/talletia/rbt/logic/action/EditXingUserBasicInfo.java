package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;
import com.talletia.rbt.logic.bean.SceneUserBasicInfo;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class EditXingUserBasicInfo extends Request {
	private static final String NAMESPACE = "http://webservice.support.cms.talletia.com/";

	/**
	 * The SceneUserManage endpoint, fixed once at class initialisation from SharedContent.URL.
	 */
	private static String URL = SharedContent.URL + "/SceneUserManage";

	public EditXingUserBasicInfo(Handler hand) {
		setHandler(hand);
	}

	/**
	 * 修改用户基本信息
	 * 
	 * @param userInfo
	 * @param accountType
	 * @param callNumber
	 * 
	 */
	public void editXingUserInfo(SceneUserBasicInfo userInfo,String accountType,String callNumber) {
		String SOAP_ACTION = "http://webservice.support.cms.talletia.com/editXingUserBasicInfo";
		String METHORD_NAME = "editXingUserBasicInfo";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);// RequestData
		SoapObject inaccessInfo = new BaseSoapObject();
		inaccessInfo.addProperty("channelID",
				"0010001");
		SoapObject requestDataInfo = new BaseSoapObject();

		requestDataInfo.addProperty("inaccessInfo", inaccessInfo);
		// callNumber is added before accountType here, the reverse of the other actions, and the
		// new details follow them. ksoap2 keeps insertion order, so the body lists them this way.
		requestDataInfo.addProperty("callNumber", callNumber);
		requestDataInfo.addProperty("accountType", accountType);
		requestDataInfo.addProperty("userInfo", userInfo);
		rpc.addProperty("EditXingUserBasicInfoEvt", requestDataInfo);
		// interfaceUrl is an inherited field, so it is reassigned on each call before sendRequest.
		interfaceUrl = URL;
		UtilLog.e(
				"editXingUserInfo",
				interfaceUrl + "----"
						+ (getHandler() == null));
		sendRequest(rpc, FusionCode.CONNECT_TYPE_WEBSERVICE,
				FusionCode.REQUEST_EDITXINGUSERINFO, SOAP_ACTION);
	}
}
