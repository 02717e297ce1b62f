/*
 * Base content observer with the same reply routing as the receiver base: replies posted to p_h go
 * by msg.what to the success, other-result, error or fallback hook, and by default the error hook
 * shows a network-exception toast. The Handler passed to the constructor goes only to
 * ContentObserver. p_h is a separate handler, bound to the looper of the thread that constructs
 * the observer.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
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
public class ContentObserverParent extends ContentObserver {

	private Toast toast;
	public ContentObserverParent(Handler handler) {
		super(handler);
	}
	// 发送请求后接收返回数据
		protected Handler p_h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// The four failure codes share reqError, and any code not listed reaches
					// reqOther. An exception thrown by a hook is logged and then dropped.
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

		public void error(Message msg) {
			Util.tipToaskShort(SharedContent.context, Util.getResouceStr(R.string.NET_EXCEPTION));
		}

		
		
		
		
		/**
		 * One toast is reused per observer. A null info throws on the equals call, and an empty or
		 * blanked message shows nothing.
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
