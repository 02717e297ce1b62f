/*
 * Base for screens that send network requests: p_h is the handler given to request actions, and it
 * routes each reply by msg.what to reqXmlSucessed, reqXmlOtherResult, reqError or reqOther, which
 * subclasses override. Error replies end in a toast of the network-error string. Exceptions thrown
 * by any override are caught in the handler and only logged.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

@SuppressLint("HandlerLeak")
public class Parent {
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so instances must be
	 * created on a thread that has one, normally the main thread.
	 */
	protected Handler p_h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case FusionCode.NETWORK_SUCESSED:
					reqXmlSucessed(msg);
					break;
				case FusionCode.NETWORK_OTHER_SUC:
					reqXmlOtherResult(msg);
					break;
				case FusionCode.NETWORK_ERROR:
				case FusionCode.NETWORK_TIMEOUT:
				case FusionCode.NETWORK_BUSY:
				case FusionCode.PARSER_ERROR:
					reqError(msg);
					break;
				default:
					reqOther(msg);
					break;
				}
			} catch (Exception e) {
				UtilLog.e("UiParent", "Exception: " + e.getMessage());
			}
		}
	};

	/**
	 * 请求成功
	 * 
	 * @param msg
	 */
	protected void reqXmlSucessed(Message msg) {
	}

	protected void reqXmlOtherResult(Message msg) {
	}

	/**
	 * 特殊处理
	 * 
	 * @param msg
	 */
	protected void reqOther(Message msg) {
	}

	/**
	 * 请求错误
	 * 
	 * @param msg
	 */
	protected void reqError(Message msg) {
		error(msg);
	}

	public void error(Message msg) {
		showTextToast(SharedContent.context,Util.getResouceStr(R.string.NET_EXCEPTION));
	}
	/**
	 * A single Toast is reused; each call gives it a freshly inflated view before show().
	 */
	private Toast toast = null;

	// 显示提示信息
	public void showTextToast(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.toast_frame, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_toast);
		// One specific user-not-found text is blanked, and blank messages show nothing; msg must
		// not be null.
		if (msg.equals("用户不存在")) {
			msg = "";
		}
		if (!"".equals(msg)) {
			if (toast == null) {
				toast = new Toast(context);
				tv.setText(msg);
				toast.setDuration(Toast.LENGTH_LONG);
			} else {
				tv.setText(msg);
			}
			toast.setView(v);
			toast.show();
		}
	}
}
