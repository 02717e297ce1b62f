/*
 * Lets the user open the ring-secretary service for a fixed number by requesting a verification
 * code and then submitting a six-digit code. SendRandom sends the code and SceneUserOpen submits
 * it, both given p_h; their replies come back into reqXmlSucessed, reqXmlOtherResult or reqError,
 * switched on msg.arg1. The days string, given at construction or restored from saved state, picks
 * both the fee note shown by initWidget and where a successful open leads. The TimeCount countdown
 * is built when the code is requested and started only after the send succeeds.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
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
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.TimeCount;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;

/**
 * 开通铃声秘书页面
 */
@SuppressLint("ValidFragment")
public class OpenringsceneFragment extends FragmentParent {
	private View rootview;
	public static final String TAG = "OpenringsceneFragment";

	private EditText num_edittext;
	private EditText validate_edittext;
	private TextView getcode;// 获取验证码
	private Button openringscene_finish;// 完成按钮
	private LinearLayout back;// 返回按钮
	/**
	 * Set on the first get-code tap and never cleared, so after one request the finish button only
	 * checks the code length.
	 */
	private boolean isPressed = false;// 是否已获取验证码
	private Context context;
	private SendRandom sendrandom;
	private SceneUserOpen sceneuseropen;
	private String openNumber;// 需要开通的电话号码
	private TextView tv_bottom;
	private ImageButton ibtn_user;
	private DBManager dbManager;
	private String days;
	/**
	 * Replaced on every get-code tap and started from reqXmlSucessed once the send is confirmed.
	 */
	private TimeCount time;

	/**
	 * openNumber is the number to open, and days decides where a successful open leads. "88" goes on to
	 * the order page, "99" returns to BuyFragment, and any other value binds the number locally
	 * and returns to UserFragment. days must not be null, because initWidget calls equals on it.
	 */
	public OpenringsceneFragment(Context context, String openNumber, String days) {
		// 构造方法
		this.context = context;
		this.openNumber = openNumber;
		this.days = days;
	}

	/**
	 * The system re-creates the fragment with this one; its context is then the activity, and the
	 * number and days come back from the saved state.
	 */
	public OpenringsceneFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate, or a re-created page loses its
		// number and days.
		outState.putString("temp", openNumber);
		outState.putString("days", days);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is null only after the no-argument constructor, so this branch is the
		// re-creation path and takes the number and days from the saved bundle.
		if (context == null) {
			context = getActivity();
			openNumber = savedInstanceState.getString("temp");
			days = savedInstanceState.getString("days");
		}
		// Needed by the local binding step that the success and 400016 replies run when days is
		// neither "88" nor "99".
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_openringscene,
				container, false);
		initWidget(rootview);
		setClickListener();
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
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		// This runs after onCreateView, so the views are looked up again on every resume and the
		// number field is reset to openNumber.
		initWidget(rootview);
		setClickListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSEROPEN:
			stopPbarU();
			// This routing is the same as the 400016 branch of reqXmlOtherResult, so the two must
			// change together.
			if ("88".equals(days)) {
				OrdersceneFragment oderFragment = new OrdersceneFragment(
						context, openNumber);
				// 给离开的页面携带需要的内容
				Bundle b = new Bundle();
				b.putString("key", "");
				oderFragment.setArguments(b);
				skiptoFragment(oderFragment, "OrdersceneFragment");
			} else if ("99".equals(days)) {

				RBTApp.getInstance().isOpenRBT = true;
				popfromFragment("BuyFragment", false);
			} else {
				
				// num_edittext is filled from openNumber and disabled in initWidget, so the number
				// bound here is openNumber. A known number has isbunding set to "1"; an unknown
				// one is inserted with isbunding "1", and DeleteExtras then runs.
				boolean numberExists = dbManager.CheckPhoneNumberExists(num_edittext
						.getText().toString());
				if (numberExists) {
					ContentValues cv = new ContentValues();
					cv.put("isbunding", "1");
					dbManager.UpdateBean(cv, num_edittext.getText().toString());
				} else {
					ContentValues cv = new ContentValues();
					cv.put("phonenumber", num_edittext.getText().toString());
					cv.put("isbunding", "1");
					dbManager.Addbean(cv);
					dbManager.DeleteExtras();
				}
				
				// Publishes the bound number in SharedContent and RBTApp before returning to
				// UserFragment.
				SharedContent.phoneNumber = num_edittext.getText().toString();

				RBTApp.getInstance().number = num_edittext.getText().toString();
				SharedContent.open_close_status = "2";
				popfromFragment("UserFragment", false);
				showTextToast(context, "您已开通妙铃秘书成功！");

			}
			break;
		case FusionCode.REQUEST_SENDRANDOM:
			

			// The countdown starts only once the server confirms the code was sent; a failed send
			// reaches reqXmlOtherResult instead and starts nothing.
			time.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSEROPEN:
			EntryP entry = (EntryP) msg.obj;
			// Result "400016" is handled like a full success; any other result just stops the
			// progress bar and shows the server's description.
			if (entry.getResult().toString().equals("400016")) {
				stopPbarU();
				if ("88".equals(days)) {
					OrdersceneFragment oderFragment = new OrdersceneFragment(
							context, openNumber);
					// 给离开的页面携带需要的内容
					Bundle b = new Bundle();
					b.putString("key", "");
					oderFragment.setArguments(b);
					skiptoFragment(oderFragment, "OrdersceneFragment");
				} else if ("99".equals(days)) {

					RBTApp.getInstance().isOpenRBT = true;
					popfromFragment("BuyFragment", false);
				} else {

					boolean numberExists = dbManager.CheckPhoneNumberExists(num_edittext
							.getText().toString());
					if (numberExists) {
						ContentValues cv = new ContentValues();
						cv.put("isbunding", "1");
						dbManager.UpdateBean(cv, num_edittext.getText().toString());
					} else {
						ContentValues cv = new ContentValues();
						cv.put("phonenumber", num_edittext.getText().toString());
						cv.put("isbunding", "1");
						dbManager.Addbean(cv);
						dbManager.DeleteExtras();
					}
					
					SharedContent.phoneNumber = num_edittext.getText().toString();

					RBTApp.getInstance().number = num_edittext.getText().toString();
					SharedContent.open_close_status = "2";
					popfromFragment("UserFragment", false);
					showTextToast(context, "您已开通妙铃秘书成功！");

				}
			} else {
				stopPbarU();
				showTextToastUnfiltered(context,entry.getDescription());
			}
			break;
		case FusionCode.REQUEST_SENDRANDOM:// 验证码
			EntryP toneEntry = (EntryP) msg.obj;
			// A send-code reply that is not a success makes the code field clickable again and
			// shows the server text, without starting the countdown.
			validate_edittext.setClickable(true);
			showTextToastUnfiltered(context,toneEntry.getDescription());
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void reqError(Message msg) {
		super.reqError(msg);
		// The progress bar stops for every error, but only errors from the open request show a
		// message.
		stopPbarU();
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSEROPEN:
			EntryP entrycode = (EntryP) msg.obj;
			validate_edittext.setClickable(true);
			showTextToastUnfiltered(context,entrycode.getDescription());
			
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget(View rootview) {
		getcode = (TextView) rootview.findViewById(R.id.openscene_getcode);
		tv_bottom = (TextView) rootview
				.findViewById(R.id.openringscene_tv_bottom);
		// Traced by value: "" and "88" fail the outer test and show no note; "99" passes it but is
		// excluded inside; "0" shows the expired note; "5" shows five days left.
		if (!days.equals("") && (!days.equals("88") || days.equals("99"))) {
			if ("0".equals(days)) {
				tv_bottom.setText("(说明:体验用户已到期，开通妙铃秘书业务资费2元/月)");
			} else if (!"88".equals(days) && !"99".equals(days)) {
				tv_bottom.setText("(说明:当前为体验用户，剩余" + days
						+ "天，开通妙铃秘书业务资费2元/月)");
			}
		}
		num_edittext = (EditText) rootview.findViewById(R.id.openringscene_num);
		num_edittext.setText(openNumber);
		num_edittext.setEnabled(false);
		openringscene_finish = (Button) rootview
				.findViewById(R.id.openringscene_finish);
		back = (LinearLayout) rootview.findViewById(R.id.openringscene_back);
		validate_edittext = (EditText) rootview
				.findViewById(R.id.openringscene_validate);
		// Looked up in the activity rather than in rootview, so context must be a MainActivity or
		// this cast throws.
		ibtn_user = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.ibtn_user);
	}

	/**
	 * 为控件添加监听事件
	 */
	private void setClickListener() {
		// One listener serves all three views and tells them apart by view id.
		Click click = new Click();
		getcode.setOnClickListener(click);
		openringscene_finish.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.openringscene_back:
				hideInput(context);
				popfromFragment(OpenringsceneFragment.TAG, true);
				break;
			case R.id.openscene_getcode:
				// 设置EditText能编辑，显示可复制粘贴的文本编辑工具条
				validate_edittext.setFocusable(true);
				validate_edittext.setFocusableInTouchMode(true);
				// 请求获得焦点
				validate_edittext.requestFocus();
				// A new SendRandom is made on each tap, and the number is read from the disabled
				// field.
				sendrandom = new SendRandom(p_h);
				sendrandom.getsendRandom(num_edittext.getText().toString());

				isPressed = true;
				// 120秒倒计时，验证码发送成功后开始读秒
				time = new TimeCount(120000, 1000, getcode);
				break;
			case R.id.openringscene_finish:
				hideInput(context);
				if (!isPressed) {
					showTextToast(context,
							getResources().getString(R.string.validatenum));
					break;
				}
				// The code must be exactly six characters: "12345" and "1234567" both get the same
				// prompt as not having requested a code.
				if (validate_edittext.getText().toString().length() != 6) {
					showTextToast(context,
							getResources().getString(R.string.validatenum));
					break;
				}

				startPbarU();
				sceneuseropen = new SceneUserOpen(p_h);
				// Sends the typed code, the account phone number, the number to open and "1"; the
				// reply arrives in the request handlers under REQUEST_SCENEUSEROPEN.
				sceneuseropen.getSceneUserOpen(validate_edittext.getText()
						.toString(), SharedContent.ACCOUNT_PHONENUMBER, num_edittext.getText().toString(),"1");
				break;
			default:
				break;
			}
		}
	}

}
