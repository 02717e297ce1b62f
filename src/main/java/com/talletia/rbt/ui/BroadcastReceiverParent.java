/*
 * Base broadcast receiver that turns each broadcast into a call to the onreceive hook and sends
 * network replies posted to its p_h handler to a hook chosen by msg.what. Subclasses override only
 * the hooks they need, and by default the error path shows a short network-exception toast. If
 * onreceive throws, the exception is replaced by a data_break toast followed by reqException, so
 * onReceive itself does not throw.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
public class BroadcastReceiverParent extends BroadcastReceiver{

	private Toast toast;
	// 发送请求后接收返回数据
		protected Handler p_h = new Handler() {
			// p_h is built with the no-argument Handler constructor, so it runs on the looper of
			// the thread that created the receiver. Any exception thrown by a hook is caught and
			// logged here and does not reach that looper.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// NETWORK_TIMEOUT, for example, falls through with the other three failure
					// codes to reqError, while any code not listed here goes to reqOther.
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

		protected void reqXmlSucessed(Message msg) {

		}

		protected void reqXmlOtherResult(Message msg) {
		}
		protected void reqOther(Message msg) {

		}

		protected void reqError(Message msg) {
			error(msg);
		}

		/**
		 * Shows the toast through SharedContent.context, not through the context passed to
		 * onReceive.
		 */
		public void error(Message msg) {
			Util.tipToaskShort(SharedContent.context, Util.getResouceStr(R.string.NET_EXCEPTION));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				onreceive();
			} catch (Exception e) {
				showTextToast(context, Util.getResouceStr(R.string.data_break));
				reqException();
			}
		}

		protected void reqException() {
			

		}

		protected void onreceive() {
			

		}
		
		
		
		/**
		 * info must not be null, because equals is called on it. The one literal compared here is
		 * blanked, and an empty message shows nothing. The first toast shown is kept and reused,
		 * so its long duration is set only once, and each later call gives it a newly inflated
		 * view holding the new text.
		 */
		public void showTextToast(Context context ,String info) {
			View view = LayoutInflater.from(context).inflate(R.layout.toast_frame, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_toast);
			if(info.equals("用户不存在")){
				info = "";
			}
			if(!"".equals(info)){
				if (toast == null) {
					toast = new Toast(context);
					tv.setText(info);
					toast.setDuration(Toast.LENGTH_LONG);
				}else{
					tv.setText(info);
				}
				toast.setView(view);
				toast.show();
				
			}
			}

}
