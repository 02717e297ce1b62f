/*
 * Serves as the base Activity whose lifecycle and input callbacks each call an overridable hook
 * inside try/catch, showing a data-break toast when that hook throws. Failures in create or resume
 * also call reqException. On create and resume the activity registers itself as RBTApp's current
 * activity, and the progress dialogs attach to that activity. p_h dispatches network result codes
 * to the request hooks, with all four failure codes going through reqError to error. The class
 * also provides a custom loading dialog with delayed dismissal, two ProgressDialogUtil indicators,
 * fragment replacement in the main frame, and a reused custom toast.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.rbt.fusion.CustomProgressDialog;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.util.ProgressDialogUtil;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

@SuppressLint("HandlerLeak")
public class UiParent extends Activity {

    /**
     * Holds the creation time in milliseconds as a string, set in onCreate.
     */
    public String U_TAG = null;
    public boolean isReqSuc = false;
    public boolean isSessionFail = false;
    private int reType = 0;
    public ProgressBar pbar = null;
    public ProgressDialogUtil pbarU = null;
    public ProgressBar uppbar = null;
    public ProgressDialogUtil uppbarU = null;
	public IntentFilter filter = null;
	/**
	 * Only one custom dialog is tracked at a time, and stopPbarU clears this field before the
	 * dialog is actually dismissed.
	 */
	private CustomProgressDialog progressDialog = null;
	private Toast toast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    U_TAG = System.currentTimeMillis()+"";
        RBTApp.getInstance().currentActivity = null;
        // Progress dialogs are built against RBTApp's current activity, so this must be set before
        // create may start one.
        RBTApp.getInstance().currentActivity = this;
		// The window feature is requested before create, so a subclass's setContentView comes
		// after it as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			create();
		}catch(Exception e){
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
			// The subclass gets reqException after the toast, for example to abandon a half-built
			// screen.
			reqException();
		}
    }

    /**
     * Works only when context is an Activity with a focused view; otherwise the exception is
     * swallowed and nothing happens.
     */
    public static final void hideInput(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
	
	protected void create(){}
	
	/**
	 * The dialog offers only a confirm button, which opens LoginActivity and finishes the given
	 * activity.
	 */
	protected void loginUi(final Activity activity){
        new AlertDialog.Builder(activity).setMessage(Util.getResouceStr(R.string.session))
        .setPositiveButton(Util.getResouceStr(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                UiParent.this.startActivity(intent);
                activity.finish();
            }
        }).create().show();
    }
	
	protected void onResume() {
		super.onResume();
		RBTApp.getInstance().currentActivity = null;
        // Re-registering here makes an activity that returns to the front current again after
        // another one had replaced it.
        RBTApp.getInstance().currentActivity = this;
		try{
			resume();
		}catch(Exception e){
			UtilLog.e("UiParent", e.getMessage());
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
			reqException();
		}
    }
	
	protected void resume(){}
	
	protected void onPause() {
		super.onPause();
		try{
			pause();
		}catch(Exception e){
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
		}
    }
	
	protected void pause(){}
	
	protected void onStop() {
		super.onStop();
		try{
			stop();
		}catch(Exception e){
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
		}
    }
	
	protected void stop(){}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
        	activityResult(requestCode,resultCode,data);
        }catch(Exception e){
        	showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
        }
    }
	
    protected void activityResult(int requestCode, int resultCode, Intent data){}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	try{
			// A true result from keyDown consumes the key; false, or an exception, falls through
			// to the default handling.
			if(keyDown(keyCode,event))return true;
			
		}catch(Exception e){
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
		}
    	return super.onKeyDown(keyCode, event);
	}
	
	protected boolean keyDown(int keyCode, KeyEvent event){return false;}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilLog.e("........UiParent......", "destroy");
        try{
			destroy();
		}catch(Exception e){
			showTextToast(getApplicationContext(), Util.getResouceStr(R.string.data_break));
		}
    }
	
    public void destroy(){
		// A subclass that overrides destroy without calling super keeps its handler reference.
		p_h = null;
    }
	
    public void error(Message msg){
		showTextToast(getApplicationContext(), Util.getResouceStr(R.string.NET_EXCEPTION));
    }

    protected void reqXmlSucessed(Message msg){
    	
    }
    
    protected void reqXmlOtherResult(Message msg){
    	
    }
    
    protected void reqXmlSucessed3(Message msg){
    	
    }
    
    protected void reqOther(Message msg){
    }
    
    /**
     * Same routing as the service base: 0/1 go to the result hooks, the failure codes go to
     * reqError and all other codes go to reqOther. Hook exceptions are only logged.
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
            }catch (Exception e) {
            	UtilLog.e("UiParent", "Exception: " + e.getMessage());
            }
            
        }
    };
    
    protected void reqError(Message msg){
        error(msg);
    }
    
    protected void reqFileSucessed(Message msg){}
    
    protected void reqSessionFail(){}
    
    protected void reqException(){}
    
    protected void reqIconSucessed(Message msg){}
    
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }
    
    protected void startPbarU() {
    	// The dialog is built once and reused by repeated starts until stopPbarU releases it.
    	if (progressDialog == null){
    		progressDialog = CustomProgressDialog.
    				createDialog(RBTApp.getInstance().currentActivity, true);
    		// The label is fixed in code rather than taken from string resources.
    		progressDialog.setMessage("正在加载中...");
    	}
    	progressDialog.show();
    }

    /**
     * Dismissal waits 1200 ms. The dialog is let go at once, so a startPbarU call in that window
     * shows a new dialog, which the pending runnable leaves alone. Must be called on a thread with
     * a looper.
     */
    protected void stopPbarU() {
    	// Copying to a local variable lets the delayed runnable dismiss exactly this dialog even
    	// after the field is reassigned.
    	if(progressDialog != null){
    		final CustomProgressDialog dialog = progressDialog;
    		progressDialog = null;
        	new Handler().postDelayed(new Runnable() {
    			public void run() {
                	dialog.dismiss();
    			}
    		}, 1200);
    	}
    }
    
    protected void startPbarU2() {
		// The label comes from R.string.onload; stopPbarU2 closes this indicator and clears the
		// reference.
		pbarU = new ProgressDialogUtil(RBTApp.getInstance().currentActivity,null, Util.getResouceStr(R.string.onload),
				false, p_h);
		pbarU.showProgress();
    }

    protected void stopPbarU2() {
		if(pbarU != null){
			pbarU.closeProgress();
			pbarU = null;
		}
    }
    
    protected void startupPbarU(int resId) {
		// Tracked separately in uppbarU with a caller-chosen string, so it can be open at the same
		// time as pbarU.
		uppbarU = new ProgressDialogUtil(RBTApp.getInstance().currentActivity,null, Util.getResouceStr(resId),
				false, p_h);
		uppbarU.showProgress();
    }

    protected void stopupPbarU() {
		if(uppbarU != null){
			uppbarU.closeProgress();
			uppbarU = null;
		}
    }
    
	public void skiptoFragment(Fragment page,String tag) {
        // A null page is ignored.
        if(page!=null) {
            FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_frmlayout, page,tag);
            // The transaction is added to the back stack under the tag, so Back restores the
            // previous fragment.
            fragmentTransaction.addToBackStack(tag);
            // Allows the commit even after state has been saved, at the cost that the change may
            // be lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
	
	/**
	 * The context is used to inflate on every call but to build the Toast only on the first call;
	 * one exact message text is suppressed, and the duration set at first creation is kept.
	 */
	public void showTextToast(Context context, String msgStr){
		View view = LayoutInflater.from(context).inflate(R.layout.toast_frame, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_toast);
		String  msg="";
		if(msgStr.equals("用户不存在")){
			msg="";
		}else msg=msgStr;
		if(!"".equals(msg)){
		if(toast==null){
			toast = new Toast(context);
			tv.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
		}else{
			tv.setText(msg);
		}
		toast.setView(view);
		toast.show();
		}
	}

}
