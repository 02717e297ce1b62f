/*
 * Binds a phone number to the user with an SMS code: the user types an 11-digit number, taps the
 * code link to request a code, then taps next to send the number and code. Each request is made by
 * an action built with the inherited p_h, and its result comes back to reqXmlSucessed,
 * reqXmlOtherResult or reqError, routed by msg.arg1. When a bind succeeds, the number is marked
 * bound in the local database, stored encrypted in shared preferences and in shared app fields,
 * and the screen pops back to "UserFragment". A code request must have been sent before the next
 * step will submit.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.TimeCount;
import com.talletia.rbt.logic.action.SendLoginSms;
import com.talletia.rbt.logic.action.UserBinding;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

/**
 * ValidFragment is suppressed because of the constructor that takes a Context; the other
 * constructor covers system re-creation.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class BundlingFragment extends FragmentParent {

	
	public static final String TAG="BundlingFragment";
	
	private ImageButton ibtn_user;
	private Button ibtn_nextstep;
	private  TextView title_tv,tv_validation,tip;
	private LinearLayout bundling;
	private EditText num_edittext;
	private EditText ed_yanzheng;
	private Handler msghandler;
	private static String returncode;
	private Handler handler;
	private DBManager dbManager;
	private SharedPreferences mPerferences;
	private String codeNumber,bindNumber,et_number,validateCode,number,string_number;
	// Set only when a code request has gone out for a valid number. Nothing in this class clears
	// it, so later submits only need a code of at least six characters.
	private boolean codeRequested = false;
	private Context context;
	// Created when a code is requested, but started only once the server confirms the SMS, so the
	// countdown never runs for a failed request.
	private TimeCount time ;
	private ProgressDialog progressDialog;
	
	// Keeps the caller's context; onCreate falls back to the activity when this is null.
	public BundlingFragment(Context context) {
		super();
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public BundlingFragment() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The DBManager and preferences lookups below need a context, so this fallback must run
		// before them.
		if (context == null) {
			context = getActivity();
		}
		dbManager = DBManager.getInstance(context);
        handler = new Handler();
        mPerferences = SharedContent.getSharedPreferences(context);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_bundling, container,
                false);
        // initWidget must run first because init and setClickListener both use the views it
        // assigns.
        initWidget(rootview);
        init();
        setClickListener();
        
        return rootview;
    }
     
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Page tracking pairs onPageEnd here with onPageStart in onResume under the same page
    	// name.
    	MobclickAgent.onPageEnd("MainScreen");
    	MobclickAgent.onPause(context);
	}
    
    @Override
    public void onResume() {
    	MobclickAgent.onPageStart("MainScreen");
    	MobclickAgent.onResume(context);
    	super.onResume();
    }
    
    
    private void init(){
    	 // This preference holds the number encrypted by the bind success path, so it is decrypted
    	 // before it is shown.
    	 string_number = mPerferences.getString(
                 "string_number", "");
    	 if(SharedContent.CheckTextNull(string_number)){
    		 string_number = Encrypt.decrypt( mPerferences.getString(
	                 "string_number", ""));
    		num_edittext.setText(string_number);
    	 }
    	 // A pending SharedContent.isValidate value overrides the stored number and locks the
    	 // field. It is then cleared, so it applies to one showing only.
    	 if(SharedContent.CheckTextNull(SharedContent.isValidate)){
    		 num_edittext.setText(SharedContent.isValidate);
    		 num_edittext.setEnabled(false);
    		 tip.setText("(您已是妙铃秘书注册用户，请先绑定)");
    		 SharedContent.isValidate="";
    	 }

    }

	
    private void initWidget(View rootview) {
        tv_validation =(TextView) rootview.findViewById(R.id.tv_validation);
        bundling =(LinearLayout) rootview.findViewById(R.id.bundling);
        num_edittext = (EditText) rootview.findViewById(R.id.et_Number);
        ed_yanzheng = (EditText) rootview.findViewById(R.id.et_Verification);
        ibtn_nextstep = (Button) rootview.findViewById(R.id.btn_nextstep);
        title_tv =(TextView) rootview.findViewById(R.id.textcalalog);
        // Looked up in the activity's layout, not this fragment's, so the context must be a
        // MainActivity or this cast fails.
        ibtn_user =(ImageButton) ((MainActivity)context).
				  findViewById(R.id.ibtn_user);
        tip =(TextView) rootview.findViewById(R.id.tip_ringscene);
        
       }
    
    
    private void setClickListener() {
    	Click click=  new Click();
    	ibtn_nextstep.setOnClickListener(click);
    	tv_validation.setOnClickListener(click);
    	title_tv.setOnClickListener(click);
    	bundling.setOnClickListener(click);

    }
    
    
	// One listener for all four clickable views, chosen by view id.
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textcalalog:
				hideInput(context);
				popFragment(BundlingFragment.this);
				break;
			case R.id.bundling:
				hideInput(context);
				break;
			case R.id.tv_validation:
				et_number = num_edittext.getText().toString().trim();
				if (!SharedContent.CheckTextNull(et_number)) {
					showTextToast(context, Util.getResouceStr(R.string.nophonenum));
				} else {
					// The number must be exactly 11 characters: a 10-character entry gets
					// phonenumerror before checkMobile runs.
					if (et_number.length() > 11|| et_number.length() < 11) {
						showTextToast(context,	Util.getResouceStr(R.string.phonenumerror));
					} else {
						boolean checkMobile = SharedContent.checkMobile(et_number);
						if (checkMobile) {
							codeNumber = et_number;
							codeRequested = true;
							ed_yanzheng.setFocusable(true);
							ed_yanzheng.setFocusableInTouchMode(true);
							ed_yanzheng.requestFocus();
							et_number = num_edittext.getText().toString().trim();
							SendLoginSms action = new SendLoginSms(
									p_h);
							action.getSendLoginSms(et_number);
							// The link stays disabled until the countdown ends or the request
							// fails; reqXmlOtherResult and reqError enable it again.
							tv_validation.setClickable(false);
							// 120000 ms total with 1000 ms ticks gives a 120-second countdown
							// shown on the link.
							time = new TimeCount(120000, 1000, tv_validation);
							
						} else {
							showTextToast(context,Util.getResouceStr(R.string.phonenumerror));
							
						}
						
					}
				}
				
				break;
			// Checks run in order: number present, exactly 11 characters, checkMobile, code at
			// least 6 characters, then a code already requested. The first check that fails shows
			// its toast.
			case R.id.btn_nextstep:
				et_number = num_edittext.getText().toString().trim();
				validateCode = ed_yanzheng.getText().toString().trim();
				if (!SharedContent.CheckTextNull(et_number)) {
					showTextToast(context, Util.getResouceStr(R.string.nophonenum));
				} else {
					if (et_number.length() > 11
							|| et_number.length() < 11) {
						showTextToast(context,
								Util.getResouceStr(R.string.phonenumerror));
					} else {
						boolean checkMobile = SharedContent
								.checkMobile(et_number);
						if (!checkMobile) {
							showTextToast(context,
									Util.getResouceStr(R.string.phonenumerror));
						} else {
							// A 5-character code such as "12345" stops here. The same validatenum
							// toast is shown when no code was requested.
							if(validateCode.length() < 6){
								showTextToast(context,
										Util.getResouceStr(R.string.validatenum));
							}else if(!codeRequested){
								showTextToast(context,
										Util.getResouceStr(R.string.validatenum));
								
							}else {
							boolean checkMobile2 = SharedContent
									.checkMobile(et_number);
							if (checkMobile2) {
								bindNumber = et_number;
								et_number = num_edittext.getText().toString()
										.trim();
								validateCode = ed_yanzheng.getText().toString()
										.trim();
								UserBinding action = new UserBinding(
										p_h);
								action.getUserBingding(et_number, "1",
										"1", validateCode);
								// The progress indicator is stopped on every result path: success,
								// non-success result and error.
								startPbarU();
							}
							
							}
						}
					}
				}
				
				
				break;

			default:
				break;
			}
		}

	}
    
	
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			hideInput(context);
			popFragment(BundlingFragment.this);
			super.handleMessage(msg);
		}
	}; 

    
	
    @Override
    protected void reqXmlSucessed(Message msg) {
    	super.reqXmlSucessed(msg);
    	// msg.arg1 carries the request code, so each case answers the request type that produced
    	// it.
    	switch (msg.arg1) {
		case FusionCode.REQUEST_SENDLOGINSMS: // verification SMS sent
			time.start(); 
			break;
			
		case FusionCode.REQUEST_USERBINDLING: // user binding
			// The number is read from the field when the response arrives.
			et_number = num_edittext.getText().toString().trim();
	        boolean numberExists = dbManager.CheckPhoneNumberExists(et_number);
	        
			// An existing row only has its isbunding flag set. Otherwise DeleteExtras runs before
			// a new row with the number and flag is added.
			if(numberExists){
				ContentValues cv = new ContentValues();
				cv.put("isbunding", "1");
				dbManager.UpdateBean(cv, et_number); 
				
			}else{
				ContentValues cv = new ContentValues();
				cv.put("phonenumber", et_number);
				cv.put("isbunding", "1");
				dbManager.DeleteExtras();
				dbManager.Addbean(cv);      	
				
			}
			SharedContent. phoneNumber= et_number;
			 RBTApp.getInstance().number = et_number;
			SharedPreferences.Editor mEditor = mPerferences.edit();
			// Stored encrypted; init decrypts this key to prefill the field next time.
			mEditor.putString("string_number", Encrypt.encrypt(et_number));
			mEditor.commit(); 
			stopPbarU();
			hideInput(context);
			SharedContent.Bunding= "1";
			// Returns to the fragment tagged "UserFragment" instead of just popping this one.
			popfromFragment("UserFragment",false);
			break;
			
		default:
			break;
		}
		
    }

    
    
    @Override
    protected void reqXmlOtherResult(Message msg) {
    	super.reqXmlSucessed(msg);
    	EntryP e;
    	switch (msg.arg1) {
		case FusionCode.REQUEST_SENDLOGINSMS: // verification SMS sent
			// msg.obj is an EntryP whose description is the server's message, shown to the user
			// unchanged.
			EntryP ep = (EntryP) msg.obj; 
			// The countdown was never started for this request, so the link is enabled again at
			// once for a retry.
			tv_validation.setClickable(true);
			UtilLog.e("===REQUEST_SENDLOGINSMS===", ep.getDescription());
			showTextToastUnfiltered(context,ep.getDescription() );
			break;
			
		case FusionCode.REQUEST_USERBINDLING: // user binding
			 // The code field is cleared so the user must enter a code again.
			 ed_yanzheng.setText("");
			 e  = (EntryP) msg.obj;
			 stopPbarU();
			 showTextToastUnfiltered(context,e.getDescription() );
			break;
			
		default:
			break;
		}
		
    }
    
    
    @Override
    protected void reqError(Message msg) {
    	// Both cleanup steps run for any failed request, so the progress indicator and the code
    	// link are restored whichever request failed.
    	super.reqError(msg);
    	stopPbarU();
    	tv_validation.setClickable(true);
    	switch (msg.arg1) {
		case FusionCode.REQUEST_SENDLOGINSMS: // verification SMS sent
			tv_validation.setClickable(true);
			break;
			
		default:
			break;
		}
    }

    
    
}
