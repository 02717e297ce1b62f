/*
 * Shows a launch screen that decides between the guide and the main screen, then finishes itself.
 * create, which runs from UiParent.onCreate, decrypts the version stored under "isFirstIn" and
 * compares it with the installed version name. A match posts GO_HOME to mHandler and anything else
 * posts GO_GUIDE, and the handler starts the chosen activity once create has returned. On resume,
 * the device id stored under "imei" is compared with the current one, and on a mismatch the local
 * tables and beans are cleared before the new id is saved.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.UpdateCode;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.util.UtilLog;

@SuppressLint("HandlerLeak")
public class SplashActivity extends UiParent {

    /**
     * Stays false when no version is stored, so a first launch always goes to the guide.
     */
    boolean guideSeen = false;
    
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    /**
     * A zero delay still defers navigation to a later handler message rather than running it
     * inside create.
     */
    private static final long SPLASH_DELAY_MILLIS = 0;
    private SharedPreferences mPerferences;
    private String codename;
    private String versionName;
    private SharedPreferences sp;
    private DBManager dbManager;
    private SharedPreferences preferences;

    private static final String ACTION_SMS_SEND="lab.sodino.sms.send";  
    private static final String ACTION_SMS_DELIVERY="lab.sodino.sms.delivery";  
    private static final String ACTION_SMS_RECEIVER="android.provider.Telephony.SMS_RECEIVED";  
    
    /**
     * Each message type starts exactly one target activity; codes other than GO_HOME and GO_GUIDE
     * are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GO_HOME:
                goHome();
                break;
            case GO_GUIDE:
                goGuide();
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void create() {
        super.create();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        // A failure in init is only printed, which leaves the splash layout showing without
        // navigating anywhere.
        try{
			init();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    private String getImei(){
    	// getDeviceId can return null, and that case is mapped to an empty string below so
    	// comparisons never see null.
    	String imei = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	UtilLog.e("getImei()", imei);
		return imei == null ? "" : imei;
    }
    
    @Override
    protected void resume() {
    	super.resume();
		sp = SharedContent.getSharedPreferences(this);
		String imei=sp.getString("imei", "");
		UtilLog.e("=====imei======",imei+"");
		// a different device id clears the locally stored data
		if(!imei.equals(getImei())){
			// Tables are deleted and beans dropped before the new id is saved, so an interruption
			// here repeats the cleanup on the next resume.
			dbManager = DBManager.getInstance(SplashActivity.this);
			DBHepler.getInstance().deleteTalbe();
			dbManager.DeleteBeans();
			// After this save, later resumes on the same device skip the cleanup.
			saveImei(getImei());
		}
    }
    
    private void saveImei(String imei){
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("imei", imei);
		mEditor.commit();
    }
    
    private void init() throws Exception{
    	mPerferences = SharedContent.getSharedPreferences(this);
        String name=mPerferences.getString("isFirstIn", "");
        // The "isFirstIn" preference holds the encrypted version name. guideSeen ends up true only
        // when it matches the installed version, and true means the guide is skipped.
        if(SharedContent.CheckTextNull(name)){
        	// Reads the same key again and decrypts it.
        	codename=Encrypt.decrypt(mPerferences.getString("isFirstIn", ""));
        	UtilLog.e("isfirstin", "isfirstin");
        	versionName=UpdateCode.getVersionName(this);
        	UtilLog.e("SPlashAcitvity_flag", codename+"   versionName"+versionName+"  names "+versionName+"   name "+name);
        	UtilLog.e("versionName", versionName+" versionName    isFirstIn "+guideSeen+"    names  "+versionName);
        	// For example, a stored value that decrypts to "2.1" with "2.1" installed goes home,
        	// while after an update to "2.2" the guide is shown again.
        	if(versionName.equals(codename)){
        		guideSeen=true;
        	}else{
        		guideSeen=false;
        	}
        }
        UtilLog.e("versionName", versionName+" versionName    isFirstIn 111:"+guideSeen);
        if(guideSeen){
        	mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }else if (!guideSeen) {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }
    
    private void goHome() {
    	Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
    
    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
}
