package com.talletia.rbt.logic.action;

import android.os.Handler;

import com.talletia.rbt.service.http.Request;
import com.talletia.rbt.util.DBHelper;

import org.json.JSONObject;

/**
 * 关于我们: the update file (Latest, Lowest, StoreURL, HttpURL, UpdateInfo), fetched at
 * SharedContent.UPDATE_URL. getAboutus blocks, so callers run it off the UI thread.
 */
public class Aboutus extends Request {

	public Aboutus(Handler hand) {
		setHandler(hand);
	}

	public JSONObject getAboutus() {
		return DBHelper.aboutus();
	}
}
