/*
 * Provides a base Service that accepts no bindings and routes handler messages by their `what`
 * code. Success goes to reqXmlSucessed, the other success code goes to reqXmlOtherResult, the four
 * failure codes go to reqError, and anything else goes to reqOther. Subclasses override these
 * empty hooks. By default reqError calls error, which shows a network-exception message in a
 * custom toast that is reused across calls.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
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
public class ServiceParent extends Service{
	
	/**
	 * Created on the first non-empty message and reused afterwards, so a later message replaces
	 * the text of the current toast.
	 */
	private Toast toast = null;

    /**
     * Any exception thrown by a hook is caught and logged, so a failing subclass handler never
     * escapes handleMessage.
     */
    protected Handler p_h = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                // 0/1: request results, 201-204: request failures
                switch(msg.what){
                case FusionCode.NETWORK_SUCESSED:
                    reqXmlSucessed(msg);
                    break;
                case FusionCode.NETWORK_OTHER_SUC:
                    reqXmlOtherResult(msg);
                	break;
                case FusionCode.NETWORK_ERROR:
                	reqError(msg);
                	break;
                case FusionCode.NETWORK_TIMEOUT:
                	reqError(msg);
                    break;
                case FusionCode.NETWORK_BUSY:
                	reqError(msg);
                    break;
                case FusionCode.PARSER_ERROR:
                	reqError(msg);
                    break;
                default:
                	reqOther(msg);
                	break;
                }
            }
            catch (Exception e) {
            	UtilLog.e("UiParent", "Exception: " + e.getMessage());
            }
            
        }
    };
    
    protected void reqXmlSucessed(Message msg){}
    
    protected void reqXmlOtherResult(Message msg){}
    
    protected void reqOther(Message msg){
    }
    
    /**
     * Timeouts, busy, network and parser failures all end here, so overriding this one hook covers
     * every failure code.
     */
    protected void reqError(Message msg){
        error(msg);
    }
    
    /**
     * Uses the shared application context held in SharedContent rather than the service itself to
     * inflate and show the toast.
     */
    public void error(Message msg){
		showTextToast(SharedContent.context,Util.getResouceStr(R.string.NET_EXCEPTION));
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
	 public  void showTextToast(Context context, String msgStr){
			View view = LayoutInflater.from(context).inflate(R.layout.toast_frame, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_toast);
			String  msg="";
			// One exact message text is blanked so that no toast appears for it.
			if(msgStr.equals("用户不存在")){
				msg="";
			}else msg=msgStr;
			if(!"".equals(msg)){
			// The duration is set only when the toast is first built, and later calls keep it.
			if(toast==null){
				toast = new Toast(context);
				tv.setText(msg);
				toast.setDuration(Toast.LENGTH_LONG);
			}else{
				tv.setText(msg);
			}
			// A freshly inflated view is attached on every call, because tv belongs to that new
			// view.
			toast.setView(view);
			toast.show();
			}
		}
}
