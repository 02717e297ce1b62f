/*
 * Collects a contact account and feedback text, then sends them with SharedContent.phoneNumber
 * through a SuggestionFeedback action built with p_h. The account field is prefilled from
 * SharedContent.phoneNumber when it is set. The canSubmit flag allows one request at a time: it is
 * cleared on send and set again by a non-success result, an error, or the button of the success
 * dialog, which also pops the fragment. Results are routed by msg.arg1.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.adapter.CustomDialogFeedback;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.SuggestionFeedback;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;

@SuppressLint("ValidFragment")
public class FeedBackFragment extends FragmentParent {
	private DBManager dbManager;
	private LinearLayout  feedback;
	private EditText et_account,et_content;
	private String number,content,account,flag;
	private TextView title_tv;
	private Button btn_determine;
	private Handler handler;
	private SQLiteBean sql;
	private static String returncode;
	private SharedPreferences mPerferences;

	private Toast toast;
	private Context context;
	private String queryBundingNumber ;
	
	public FeedBackFragment(Context context) {
		super();
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public FeedBackFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument constructor leaves context null, so the activity is used instead.
		if (context == null) {
			context = getActivity();
		}
		handler = new Handler();
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_feedback, container,
				false);
		initWidget(rootview);
		setClickListener();
		init();
		return rootview;
	}

	
	 @Override
	 public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("MainScreen");
	  MobclickAgent.onPause(context);
	 }
	 
	 @Override
	 public void onResume() {
	  MobclickAgent.onPageStart("MainScreen");
	  MobclickAgent.onResume(context);
	  super.onResume();
	 }
	
	/**
	 * Reads both fields and shows a toast for the first empty one only: with both empty, just
	 * enter_account appears. Returns true only when both have text.
	 */
	private boolean Check() {
		boolean valid = false;
		account = et_account.getText().toString().trim();
		content = et_content.getText().toString().trim();

		if (!SharedContent.CheckTextNull(account)) {
			showTextToast(context, Util.getResouceStr(R.string.enter_account));
		} else if (!SharedContent.CheckTextNull(content)) {
			showTextToast(context,Util.getResouceStr(R.string.enter_content));
		} else {
			valid = true;
		}

		return valid;
	}

	private String SuggestionFeedback(String contact,String suggestion){
		return "";
	}
	
	
	
	private void init(){
		
		// SharedContent.phoneNumber is set when a bind succeeds, so a bound user sees that number
		// as the default account.
		if(SharedContent.CheckTextNull(SharedContent.phoneNumber)){
			et_account.setText(SharedContent.phoneNumber);
			
		} 
	}
	
	
	private  void initWidget(View rootview) {
		et_account = (EditText) rootview.findViewById(R.id.et_account);
		et_content = (EditText) rootview.findViewById(R.id.et_content);
		btn_determine = (Button) rootview.findViewById(R.id.ibtn_determine);
		title_tv =(TextView) rootview.findViewById(R.id.textcalalog);
		feedback =(LinearLayout) rootview.findViewById(R.id.feedback);
}
	private  void setClickListener() {
		Click click= new Click();
		btn_determine.setOnClickListener(click);
		title_tv.setOnClickListener(click);
		feedback.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.textcalalog:
				hideInput(context);
				popFragment(FeedBackFragment.this);
				break;
			case R.id.feedback:
				hideInput(context);
				break;
			case R.id.ibtn_determine:
				// A false canSubmit blocks a second submit while one is pending. Check() is only
				// evaluated while canSubmit is true. canSubmit is set again only when the success
				// dialog is confirmed or when reqError runs.
				if (canSubmit && Check()){
					// These locals hide the account and content fields; Check() has already read
					// the same trimmed text.
					String account = et_account.getText().toString().trim();
					String content = et_content.getText().toString().trim();
							SuggestionFeedback action = new SuggestionFeedback(
									p_h);
							action.getSuggestionFeedback(account,content,SharedContent.phoneNumber);
							canSubmit = false;
						}
						break;
					
			default:
				break;
			}
		}

	}
	
	 /**
	  * Starts true so the first valid tap can send.
	  */
	 private boolean canSubmit =true;
	
			  
	
	
	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
 		switch (msg.arg1) {
		case FusionCode.REQUEST_SUGGESTIONFEEDBACK: // suggestion feedback
			 
			
			 
			// While this dialog is open, canSubmit stays false, so more taps on the submit button
			// do nothing.
			CustomDialogFeedback.Builder builder = new CustomDialogFeedback.Builder(
					context);
			builder.setMessage(R.string.collected_feedback);
			builder.setTitle(R.string.feedback);
			builder.setPositiveButton(R.string.sure,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Submitting is allowed again only after the user confirms, and then
							// the fragment is closed.
							canSubmit = true;
							popFragment(FeedBackFragment.this);
						}
					});
    		builder.create().show();
					break;
				

			default:
				break;
			}
		}
		
	

	
	
	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
	    EntryP obj;
 		switch (msg.arg1) {
		case FusionCode.REQUEST_SUGGESTIONFEEDBACK: // suggestion feedback
			// msg.obj is an EntryP; its description is the server's message. canSubmit is restored
			// so the user can correct the text and resend.
			obj = (EntryP) msg.obj;
			 showTextToastUnfiltered(context,obj.description);
			 canSubmit = true;
			break;
			

		default:
			break;
		}
	}

		
	@Override
	protected void reqError(Message msg) {
		// Set before the parent's error handling runs, so a failed request never leaves the submit
		// button blocked.
		canSubmit = true;
		super.reqError(msg);
}
    
	

}
