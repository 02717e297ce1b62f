/*
 * Stores a Handler. requestLogin sets interfaceUrl to a fixed address, builds an UploadInfo whose
 * key_values map has one "content" entry, and logs the URL with whether a handler is set.
 */
package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.logic.bean.UploadInfo;
import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.UtilLog;

import java.util.HashMap;
import java.util.Map;

public class LoginAction extends Request {

	public LoginAction(Handler hand) {
		setHandler(hand);
	}

	public void requestLogin() {
		

		interfaceUrl = "http://www.baidu.com/";
		UploadInfo bodyInfo = new UploadInfo();
		Map<String, String> key_values = new HashMap<String, String>();
		key_values.put("content", "");
		bodyInfo.setKey_values(key_values);

		UtilLog.e(
				"requestLogin",
				interfaceUrl + "----"
						+ (getHandler() == null));

	}
}
