/*
 * Lets the user subscribe a fixed number to the ring-back-tone service by requesting a
 * verification code and submitting it with CrbtSubscribe. The reply handlers then decide the next
 * page. If RBTApp.isRing is set, a SceneUserValidate request is chained and its reply routes by
 * result, user type and status. Otherwise fromPage, read from the "key" argument in onCreate,
 * selects OpenringsceneFragment for "openFragment" or OrdersceneFragment for anything else. Result
 * "301000" on the subscribe request is treated the same as success, so both handlers carry the
 * same routing.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.TimeCount;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.UtilLog;

/**
 * 开通彩铃页面
 */
@SuppressLint("ValidFragment")
public class OpensceneFragment extends FragmentParent {
	private View rootview;
	public static final String TAG = "OpensceneFragment";

	private EditText num_edittext;
	private EditText validate_edittext;
	private TextView getCode;// 获取验证码
	private Button openscene_next;// 下一步按钮
	private LinearLayout back;// 返回按钮
	/**
	 * Set on the first get-code tap and never cleared; the next button refuses to submit while it
	 * is false.
	 */
	private boolean isPressed = false;// 是否已获取验证码
	private Context context;// 上下文
	private SendRandom sendrandom;// 发送验证码
	private CrbtSubscribe crbtsubscribe;// 开通彩铃
	private String openNumber;// 需要开通的电话号码
	private DBManager dbManager;
	/**
	 * Taken from the "key" argument in onCreate and compared with "openFragment" after
	 * subscription, so a page opened without that argument fails there.
	 */
	private String fromPage;
	/**
	 * Captured from the number field on the get-code tap; since submitting needs isPressed, it is
	 * set before CrbtSubscribe uses it.
	 */
	private String number;
	private String moshi;
	private TimeCount time;

	public OpensceneFragment(Context context, String openNumber) {
		this.context = context;
		this.openNumber = openNumber;
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * The system re-creates the fragment with this one; its context is then the activity, and the
	 * number comes back from the saved state.
	 */
	public OpensceneFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("temp", openNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is null only after the no-argument constructor, so this is the re-creation path:
		// the activity becomes the context and the number comes from the saved bundle.
		if (context == null) {
			context = getActivity();
			dbManager = DBManager.getInstance(context);
			openNumber = savedInstanceState.getString("temp");
		}
		// getArguments() is read without a null check, so every caller must call setArguments
		// before the page is created.
		fromPage = getArguments().getString("key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_openscene, container,
				false);
		initWidget(rootview);
		// 为控件添加监听事件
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			stopPbarU();
			// Validation success marks the tone as opened and pops one entry off this fragment
			// manager's back stack.
			RBTApp.getInstance().isOpenRBT = true;
			getFragmentManager().popBackStack();
			break;

		// 发送随机码成功
		case FusionCode.REQUEST_SENDRANDOM:
			

			time.start();
			break;

		case FusionCode.REQUEST_CRBTSUBSCRIBE:
			// When isRing is set the progress bar keeps running across the chained validation
			// request; the REQUEST_SCENEUSERVALIDATE handlers stop it.
			if (RBTApp.getInstance().isRing) {
				SceneUserValidate sceneUserValidate=new SceneUserValidate(p_h);
				sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, RBTApp.getInstance().number);
			} else {
				if (fromPage.equals("openFragment")) {
					stopPbarU();
					// Passing "" as days means OpenringsceneFragment shows no fee note and, on
					// success, binds the number locally and returns to UserFragment.
					OpenringsceneFragment fragment = new OpenringsceneFragment(context, num_edittext.getText().toString(),"");
					skiptoFragment(fragment, OpenringsceneFragment.TAG);


				}  else {
					stopPbarU();
				
					OrdersceneFragment oderFragment = new OrdersceneFragment(context,number);
					// 给离开的页面携带需要的内容
					Bundle b = new Bundle();
					b.putString("key", "");
					oderFragment.setArguments(b);
					// The transaction goes through SharedContent.context's fragment manager, and
					// commitAllowingStateLoss lets it commit even if the activity state was
					// already saved when the reply arrived.
					FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
					transaction.replace(R.id.main_frmlayout, oderFragment, "OrdersceneFragment");
					transaction.addToBackStack("OrdersceneFragment");
					transaction.commitAllowingStateLoss();
				
				}

			}

			break;
		

		default:
			break;
		}

	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			stopPbarU();
			EntrySceneUserValidate val;
			val =(EntrySceneUserValidate) msg.obj;
			// Results "400001" and "301001" clear isRBT and go straight to the order page for the
			// number captured at the get-code tap.
			if(val.getResult().toString().equals("400001")
					||val.getResult().toString().equals("301001")){
				RBTApp.getInstance().isRBT=false;
				OrdersceneFragment oderFragment = new OrdersceneFragment(context,number);
				// 给离开的页面携带需要的内容
				Bundle b = new Bundle();
				b.putString("key", "");
				oderFragment.setArguments(b);
				FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
				transaction.replace(R.id.main_frmlayout, oderFragment, "OrdersceneFragment");
				transaction.addToBackStack("OrdersceneFragment");
				transaction.commitAllowingStateLoss();
			
			}else {
				// User type "2" with status "0" goes to the ring-secretary page with days "88";
				// any other status or user type goes to the order page for RBTApp's number.
				if ("2".equals(val.getUserType())) {
					if ("0".equals(val.getStatus())) {//status为0是未开通，1为已开通
						stopPbarU();
						// With days "88", OpenringsceneFragment forwards to OrdersceneFragment
						// after a successful open, so this path still ends on the order page.
						OpenringsceneFragment openringFragment = new OpenringsceneFragment(
								SharedContent.context, RBTApp.getInstance().number,
								"88");
						// 给离开的页面携带需要的内容
						Bundle b = new Bundle();
						// Paths from the validation reply pass openNumber as the key, unlike the
						// 316 paths and the 400001/301001 path.
						b.putString("key", openNumber);
						openringFragment.setArguments(b);
						FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_frmlayout, openringFragment, "OpenringsceneFragment");
						transaction.addToBackStack("OpenringsceneFragment");
						transaction.commitAllowingStateLoss();

					} else {
						stopPbarU();
						OrdersceneFragment oderFragment = new OrdersceneFragment(
								SharedContent.context, RBTApp.getInstance().number);
						// 给离开的页面携带需要的内容
						Bundle b = new Bundle();
						b.putString("key", openNumber);
						oderFragment.setArguments(b);
						FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_frmlayout, oderFragment, "OrdersceneFragment");				
						transaction.addToBackStack("OrdersceneFragment");
						transaction.commitAllowingStateLoss();
						}
				} else {
					stopPbarU();
					OrdersceneFragment oderFragment = new OrdersceneFragment(
							SharedContent.context, RBTApp.getInstance().number);
					// 给离开的页面携带需要的内容
					Bundle b = new Bundle();
					b.putString("key", openNumber);
					oderFragment.setArguments(b);
					FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
					transaction.replace(R.id.main_frmlayout, oderFragment, "OrdersceneFragment");
					transaction.addToBackStack("OrdersceneFragment");
					transaction.commitAllowingStateLoss();

				}
			}
			

			break;
		case FusionCode.REQUEST_SENDRANDOM:
			EntryP entrycode = (EntryP) msg.obj;
			validate_edittext.setClickable(true);

			showTextToastUnfiltered(context, entrycode.getDescription());

			break;
		case FusionCode.REQUEST_CRBTSUBSCRIBE:
			EntryP entry = (EntryP) msg.obj;
			// "301000" repeats the success routing of reqXmlSucessed, so any change to one branch
			// must be made in both.
			if (entry.getResult().toString().equals("301000")) {
				if (RBTApp.getInstance().isRing) {
					SceneUserValidate sceneUserValidate=new SceneUserValidate(p_h);
					sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, RBTApp.getInstance().number);
				}else {
					
					if (fromPage.equals("openFragment")) {
						stopPbarU();
						OpenringsceneFragment fragment = new OpenringsceneFragment(context, num_edittext.getText().toString(),"");
						skiptoFragment(fragment, OpenringsceneFragment.TAG);


					} else {
						stopPbarU();
						OrdersceneFragment oderFragment = new OrdersceneFragment(context,number);
						// 给离开的页面携带需要的内容
						Bundle b = new Bundle();
						b.putString("key", "");
						oderFragment.setArguments(b);
						FragmentTransaction transaction = ((MainActivity) SharedContent.context).getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_frmlayout, oderFragment, "OrdersceneFragment");
						transaction.addToBackStack("OrdersceneFragment");
						transaction.commitAllowingStateLoss();
					}

				}
				
			} else {
				stopPbarU();
				showTextToastUnfiltered(context, entry.getDescription());
			}

			break;

		default:
			break;
		}

	}
	@Override
	protected void reqError(Message msg) {
		super.reqError(msg);
		stopPbarU();
		switch (msg.arg1) {
		// Only a failed send-code request shows a message here; subscribe and validation errors
		// just stop the progress bar.
		case FusionCode.REQUEST_SENDRANDOM:
		EntryP entrycode = (EntryP) msg.obj;
		validate_edittext.setClickable(true);

		showTextToastUnfiltered(context, entrycode.getDescription());

			
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget(View rootview) {
		getCode = (TextView) rootview.findViewById(R.id.openscene_getcode);
		num_edittext = (EditText) rootview.findViewById(R.id.openscene_num);
		num_edittext.setText(openNumber);
		num_edittext.setEnabled(false);
		openscene_next = (Button) rootview.findViewById(R.id.openscene_next);
		back = (LinearLayout) rootview.findViewById(R.id.openscene_back);
		validate_edittext = (EditText) rootview
				.findViewById(R.id.openscene_validate);
	}

	/**
	 * 为控件添加监听事件
	 */
	private void setClickListener() {
		Click click = new Click();
		getCode.setOnClickListener(click);
		openscene_next.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.openscene_getcode:
				// 设置EditText能编辑，显示可复制粘贴的文本编辑工具条
				validate_edittext.setFocusable(true);
				validate_edittext.setFocusableInTouchMode(true);
				// 请求获得焦点
				validate_edittext.requestFocus();
				number = num_edittext.getText().toString();
				sendrandom = new SendRandom(p_h);
				sendrandom.getsendRandom(number);
				isPressed = true;

				// The field stays unclickable until a 309 reply reaches reqXmlOtherResult or
				// reqError.
				validate_edittext.setClickable(false);
				// 120秒倒计时，验证码发送成功后开始读秒
				time = new TimeCount(120000, 1000, getCode);
				break;
			case R.id.openscene_back:
				hideInput(context);
			
				popfromFragment(OpensceneFragment.TAG, true);

				break;
			case R.id.openscene_next:
				hideInput(context);
				if (!isPressed) {
					showTextToast(context,
							getResources().getString(R.string.validatenum));
					break;
				}
				// The code must be exactly six characters; any other length gets the same prompt
				// as not having requested a code.
				if (validate_edittext.getText().toString().length() != 6) {
					showTextToast(context,
							getResources().getString(R.string.validatenum));
					break;
				}
				UtilLog.e("======num_edittext=======", num_edittext.getText()
						.toString());

				startPbarU();

				crbtsubscribe = new CrbtSubscribe(p_h);
				// Sends the account phone number, the number captured at the get-code tap and the
				// typed code; the reply is handled under REQUEST_CRBTSUBSCRIBE.
				crbtsubscribe.getcrbtSubscribe(SharedContent.ACCOUNT_PHONENUMBER, number.toString(),
						validate_edittext.getText().toString());
				break;
			default:
				break;
			}

		}

	}

}
