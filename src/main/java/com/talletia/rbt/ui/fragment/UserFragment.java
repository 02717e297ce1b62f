/*
 * Shows the account screen: the bound phone number, help, about and feedback links, and a
 * subscribe or unsubscribe panel whose state lives in the static SharedContent.open_close_status.
 * onResume writes the bound number into the database through init, may start a status query
 * through initOpen, then picks the panel from the stored status code. The network actions
 * SceneUserValidate, CrtUserValidate and SceneUserClose reply through the handler p_h into
 * reqXmlSucessed, reqXmlOtherResult or reqError. Those handlers update the status code, the panels
 * and the progress bar, or move to another fragment. statusQueryMode is set before each status
 * query and tells the reply handlers whether the reply answers a page load or a tap on open.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.adapter.CustomDialog;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.SceneUserClose;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

/**
 * 账户
 */
@SuppressLint("ValidFragment")
public class UserFragment extends FragmentParent {
	public static final String TAG = "UserFragment";
	private TextView tvhelp, tvaboutus, tvfeedback, btn_Binding, tv_Account, title_tv;
	private DBManager dbManager;
	private boolean unbindDialogClosed = true;
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;
	private boolean isSceneUser = true;// 用户业务
	private String keyArgument = "2";
	private ImageButton ibtn_user;
	private TextView user_open,user_close;// 用户状态
	private RelativeLayout mopen,mclose;
	private SceneUserValidate sceneUserValidate;// 用户状态查询接口 （加载页面时调用）
	private CrtUserValidate crtUserValidate;// 用户状态查询接口（加载优质彩铃业务和非优质彩铃业务） （页面跳转前调用）
	private SceneUserClose sceneUserClose;// 退订接口
	private TextView open, close;
	private String str_open = "注册用户可以使用所有功能,2元/月";
	private String str_close = "退订后恢复为普通彩铃,不能使用妙铃秘书功能";
	private String str_open_experience_last ="体验已到期,需注册(2元/月)才能继续使用";
	private String bphoneNumber;
	private int statusQueryMode ;// 为0时点击开通 为1时加载状态
	private int days;
	private LinearLayout back;
	private Context context;
	private View rootview;//缓存Fragment view
	/**
	 * Used when the app builds the fragment itself; the context must be a MainActivity, because
	 * initWidget casts it.
	 */
	public UserFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public UserFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// Arguments must exist and carry "key"; a missing key leaves keyArgument null and onResume
		// throws on keyArgument.equals.
		keyArgument = getArguments().getString("key");
		mPerferences = SharedContent.getSharedPreferences(context);
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String model= Build.MODEL;
		// The view is inflated and wired only once and then reused on later onCreateView calls, so
		// widgets and listeners survive back-stack returns; the layout is chosen by device model,
		// e.g. a model string containing One_M8 gets activity_user2.
		if(rootview ==null ){
			if(model.contains("One_M8")){
				UtilLog.e("======model=====1111111",model);
				rootview = inflater.inflate(R.layout.activity_user2, container,
						false);
			}else{
				UtilLog.e("======One_M8=====",model);
				rootview = inflater.inflate(R.layout.activity_user, container,
						false);
			}
			initWidget(rootview);
			initWidgetOpen(rootview);
			setClickListener();
			setClickListeneropen();
		}
		return rootview;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume; the start and end calls must stay paired.
		MobclickAgent.onPageEnd("MainScreen"); // 统计页面
		MobclickAgent.onPause(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		MobclickAgent.onResume(context);
		// init runs first, so a number bound elsewhere is written to the database before initOpen
		// reads it back with QueryBundingNumber.
		init();
		if (keyArgument.equals("1") || SharedContent.Bunding.equals("1")) {
			System.out.println("------1.绑定后鉴权-------");
			initOpen();
			// Resetting both flags to "2" makes the status query run once per bind rather than on
			// every resume.
			keyArgument = "2";
			SharedContent.Bunding = "2";
		}
		System.out.println("-------SharedContent.open_close_status"+SharedContent.open_close_status);
		// Status codes: "2" is subscribed and shows the unsubscribe panel, "3" is a trial with
		// SharedContent.days left, "4" is an expired trial, and anything else, including "" or
		// "1", shows the plain subscribe text. If initOpen has just started a query, this shows
		// the old code until the reply arrives.
		if ("2".equals( SharedContent.open_close_status)) {
			mclose.setVisibility(View.VISIBLE);
			mopen.setVisibility(View.GONE);
		}else if("3".equals(SharedContent.open_close_status)){
			user_open.setText("当前为体验用户,体验期剩余"+SharedContent.days+"天");
			mclose.setVisibility(View.GONE);
			mopen.setVisibility(View.VISIBLE);
		}else if("4".equals(SharedContent.open_close_status)){
			user_open.setText(str_open_experience_last);
			mclose.setVisibility(View.GONE);
			mopen.setVisibility(View.VISIBLE);
		}else {
			user_open.setText(str_open);
			mclose.setVisibility(View.GONE);
			mopen.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
	
	
	private void init() {
		// When CheckTextNull accepts the number, it is marked bound in the database: its row is
		// updated in place if it exists, otherwise a new row is added.
		if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
			btn_Binding.setText(R.string.unbundling);
			tv_Account.setText(SharedContent.phoneNumber);
			if (dbManager
					.CheckPhoneNumberExists(SharedContent.phoneNumber)) {
				ContentValues cv = new ContentValues();
				cv.put("isbunding", "1");
				dbManager.UpdateBean(cv, SharedContent.phoneNumber);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("phonenumber", SharedContent.phoneNumber);
				cv.put("isbunding", "1");
				// DeleteExtras runs before Addbean, so the row inserted next is not touched by it.
				dbManager.DeleteExtras();
				dbManager.Addbean(cv);
			}
		} else {
			tv_Account.setText(R.string.not_phone_number);
			btn_Binding.setText(R.string.binding);
		}

	}
	public void initOpen() {
		// Reads the bound number from the database rather than from SharedContent.phoneNumber.
		bphoneNumber=dbManager.QueryBundingNumber();//初始化默认 号码
		if (SharedContent.CheckTextNull(bphoneNumber)) {
			// Mode 1 makes the reply handlers only refresh the panels and never navigate.
			statusQueryMode=1;
			startPbarU();
				// 用户状态
				sceneUserValidate = new SceneUserValidate(p_h);
				sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER,bphoneNumber);

		} else {
			user_open.setText(str_open);
			mopen.setVisibility(View.VISIBLE);
			mclose.setVisibility(View.GONE);
		}
	 }
	// 开通退订
	private void initWidgetOpen(View rootview) {
		open = (TextView) rootview.findViewById(R.id.setup_open_tv);
		close = (TextView) rootview.findViewById(R.id.setup_close_tv);
		mopen = (RelativeLayout) rootview.findViewById(R.id.setup_open);
		user_open = (TextView) rootview.findViewById(R.id.user_open);
		user_open.setText(str_open);
		mclose = (RelativeLayout) rootview.findViewById(R.id.setup_close);
		user_close = (TextView) rootview.findViewById(R.id.user_close);
		user_close.setText(str_close);
	}

	// 开通退订点击事件
	private void setClickListeneropen() {
		// One listener instance serves both buttons and switches on the view id.
		ClickOpen click = new ClickOpen();
		open.setOnClickListener(click);
		close.setOnClickListener(click);
	}

	// 用户设置
	private void initWidget(View rootview) {
		tvhelp = (TextView) rootview.findViewById(R.id.tv_Help);
		tvaboutus = (TextView) rootview.findViewById(R.id.tv_Aboutus);
		tvfeedback = (TextView) rootview.findViewById(R.id.tv_Feedback);
		btn_Binding = (TextView) rootview.findViewById(R.id.btn_Binding);
		tv_Account = (TextView) rootview.findViewById(R.id.tv_Account);
		title_tv = (TextView) rootview.findViewById(R.id.textcalalog);
			// ibtn_user comes from the hosting activity's layout, not from rootview; the cast
			// fails if context is not a MainActivity.
			ibtn_user = (ImageButton) ((MainActivity)context).findViewById(R.id.ibtn_user);
	}

	// 用户点击事件
	private void setClickListener() {
		Click click = new Click();
		tvhelp.setOnClickListener(click);
		tvaboutus.setOnClickListener(click);
		tvfeedback.setOnClickListener(click);
		btn_Binding.setOnClickListener(click);
		title_tv.setOnClickListener(click);
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		// msg.arg1 carries the request code, so one handler serves all three actions.
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:// 用户状态查询
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			if (statusQueryMode == 1) {
				System.out.println("-------------"+entry.getUserType()+"---"+entry.getStatus()); 
				// userType "1" is a subscriber; "2" is a trial user whose status is "0" when
				// expired and otherwise the days left, e.g. status "5" stores days "5" and code
				// "3". Any other type changes no panel but still stops the progress bar.
				if (entry.getUserType().equals("1")) {
					user_open.setText(str_open);
					mclose.setVisibility(View.VISIBLE);
					mopen.setVisibility(View.GONE);
					SharedContent.open_close_status = "2";
					
				} else if (entry.getUserType().equals("2")) {
						if("0".equals(entry.getStatus())){
							SharedContent.open_close_status = "4";
							user_open.setText(str_open_experience_last);
						}else{
							System.out.println("------2.加载返回值-------");
							SharedContent.open_close_status = "3";
							SharedContent.days = entry.getStatus();
							user_open.setText("当前为体验用户,体验期剩余"+SharedContent.days+"天");
						}		
					mclose.setVisibility(View.GONE);
					mopen.setVisibility(View.VISIBLE);
				}
				stopPbarU();
			} else {
				// After a tap on open, a trial user goes on to OpenringsceneFragment with the
				// trial status, and any other type is treated as a successful subscription.
				if (entry.getUserType().equals("2")) {
					stopPbarU();
					if("0".equals(entry.getStatus())){
						SharedContent.open_close_status = "4";
						user_open.setText(str_open_experience_last);
					}else{
						SharedContent.open_close_status = "3";
						SharedContent.days = entry.getStatus();
						user_open.setText("当前为体验用户,体验期剩余"+SharedContent.days+"天");
					}		
						OpenringsceneFragment fragment2 = new OpenringsceneFragment(
								context, bphoneNumber, entry.getStatus());
						skiptoFragment(fragment2, "OpenringsceneFragment");
				} else {
						mclose.setVisibility(View.VISIBLE);
						mopen.setVisibility(View.GONE);
						SharedContent.open_close_status = "2";
						stopPbarU();
						showTextToast(context, "您已开通妙铃秘书成功！");
				}
			}
			break;
		case FusionCode.REQUEST_SCENEUSERCLOSE:// 退订
			// Unsubscribing sets code "1", which onResume treats as not subscribed.
			DBHepler.getInstance().updateAllToUploading(dbManager);// 将已经下载的彩铃修改为上传中
			SharedContent.open_close_status = "1";
			user_open.setText(str_open);
			mclose.setVisibility(View.GONE);
			mopen.setVisibility(View.VISIBLE);
			stopPbarU();
			break;
		case FusionCode.REQUEST_CRTUSERVALIDATE:// 彩铃业务鉴权
			stopPbarU();
			// Passes an empty status string, unlike the trial path, which passes the days left or
			// "0".
			OpenringsceneFragment fragment = new OpenringsceneFragment(context,bphoneNumber,  "");
			skiptoFragment(fragment, "OpenringsceneFragment");

			break;
		default:
			break;
		}
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:// 用户状态查询
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			// A failed page-load query falls back to the subscribe panel and shows no message.
			if (statusQueryMode == 1) {
				user_open.setText(str_open);
				mopen.setVisibility(View.VISIBLE);
				mclose.setVisibility(View.GONE);
				stopPbarU();
			} else {
				// For results 400001 and 301001 the progress bar stays up and a CrtUserValidate
				// request follows; its reply lands in the REQUEST_CRTUSERVALIDATE cases.
				if (entry.getResult().toString().equals("400001") || entry.getResult().toString().equals("301001")) {
						crtUserValidate = new CrtUserValidate(p_h);
						crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER,bphoneNumber);
				} else {
					stopPbarU();
					showTextToastUnfiltered(context, entry.getDescription());
				}
			}
			break;
		case FusionCode.REQUEST_SCENEUSERCLOSE:// 退订
			EntryP mentry = (EntryP) msg.obj;
			stopPbarU();
			showTextToastUnfiltered(context, mentry.getDescription());
			break;
		case FusionCode.REQUEST_CRTUSERVALIDATE:// 彩铃业务鉴权
			EntryP toneEntry = (EntryP) msg.obj;
			stopPbarU();
			// Result 301001 leads to OpensceneFragment with key "openFragment"; any other result
			// only shows the server's description.
			if (toneEntry.getResult().toString().equals("301001")) {
				OpensceneFragment fragment = new OpensceneFragment(context,bphoneNumber);
				Bundle b =new Bundle();
				b.putString("key", "openFragment");
				fragment.setArguments(b);
				skiptoFragment(fragment, "OpensceneFragment");
			} else
				showTextToastUnfiltered(context, toneEntry.getDescription());
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqError(Message msg) {
		super.reqError(msg);
		// Every request started here shows the progress bar, so any error must hide it.
		stopPbarU();
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.textcalalog:
				// popBackStack is asynchronous, so the loop queues one pop per entry (three
				// entries give three pops) before MainFragment is shown.
				int count =getFragmentManager().getBackStackEntryCount();
				for(int i =count-1; i>=0; i--){
					getFragmentManager().popBackStack();
				}
				MainFragment fragment = new MainFragment(context);
				showFragment(fragment);
				break;
			case R.id.btn_Binding:
				if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
					mEditor = mPerferences.edit();
					// Clearing unbindDialogClosed blocks a second unbind dialog until one of its
					// buttons resets it.
					if (unbindDialogClosed) {
						unbindDialogClosed = false;
						CustomDialog.Builder builder = new CustomDialog.Builder(
								context);
						builder.setMessage(R.string.enter_unbundling);
						builder.setTitle(R.string.unbundling);
						builder.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Unbinding keeps the database row and only flags it "0".
										// It also clears the number in both SharedContent and
										// RBTApp, so later init calls show no account and the
										// status code no longer claims a subscription.
										ContentValues cv = new ContentValues();
										cv.put("isbunding", "0");
										dbManager.UpdateBean(cv,
												SharedContent.phoneNumber);
										unbindDialogClosed = true;
										SharedContent.phoneNumber = "";
										SharedContent.open_close_status = "";
										RBTApp.getInstance().number = "";
										tv_Account
												.setText(R.string.not_phone_number);
										btn_Binding.setText(R.string.binding);
										user_open.setText(str_open);
										mclose.setVisibility(View.GONE);
										mopen.setVisibility(View.VISIBLE);
									}
								});
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										unbindDialogClosed = true;
									}
								});
						builder.create().show();
					}
				} else {
					BundlingFragment bundlingFragment = new BundlingFragment(context);
					 showFragment(bundlingFragment);
				}
				break;
			case R.id.tv_Help:
				HelpFragment help = new HelpFragment(context);
				showFragment(help);
				break;
			case R.id.tv_Aboutus:
				AboutusFragment aboutus = new AboutusFragment(context);
				showFragment(aboutus);
				break;
			case R.id.tv_Feedback:
				FeedBackFragment feedback = new FeedBackFragment(context);
				showFragment(feedback);
				break;
			default:
				break;
			}
		}
	}

	private class ClickOpen implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setup_open_tv:
				// Opening uses the number now held in SharedContent, not the database copy; with
				// no number the user is sent to OpenFragment.
				bphoneNumber = SharedContent.phoneNumber;
				if (SharedContent.CheckTextNull(bphoneNumber)) {
					// Mode 0 lets the reply handlers navigate to another fragment or chain the
					// tone-service check.
					statusQueryMode= 0;
					System.out.println("bphoneNumber" + bphoneNumber);
					UtilLog.e(bphoneNumber, bphoneNumber);
					startPbarU();
					// 用户状态
					sceneUserValidate = new SceneUserValidate(p_h);
					sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, bphoneNumber);
				} else {
					OpenFragment fragment = new OpenFragment(context);
					skiptoFragment(fragment, "OpenFragment");
				}
				break;
			case R.id.setup_close_tv:
				// The number is captured when the dialog opens and is used only if the user
				// confirms.
				bphoneNumber = SharedContent.phoneNumber;
				CustomDialog.Builder builder = new CustomDialog.Builder(
						context);
				builder.setMessage(Util.getResouceStr(R.string.setup_close_msg));
				builder.setTitle(R.string.setup_close);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startPbarU();
								sceneUserClose = new SceneUserClose(p_h);
								// Unsubscribes the bound number, which opening through
								// OpenFragment may have bound after initOpen ran.
								sceneUserClose.getSceneUserClose(SharedContent.ACCOUNT_PHONENUMBER,bphoneNumber);

							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	}

}
