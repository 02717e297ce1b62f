/*
 * Collects a phone number, checks it locally, then asks the server about that number's ring-tone
 * status and moves to the next ordering or opening screen based on the answer. A click on next
 * sends two requests at once. One asks for the user's scene tones, and any list that comes back is
 * cached in preferences and the database. The other is a validation that, on success, chains into
 * a second, scene-level validation. Replies arrive through the parent's reqXmlSucessed,
 * reqXmlOtherResult and reqError callbacks, keyed by msg.arg1, and the handlers that change
 * screens or store data read the number field set by the last click.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.QryUserSceneTone;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntryQryUserSceneTone;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;

/**
 * 订购页
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends FragmentParent {

	public static final String TAG = "OrderFragment";

	// 声明变量
	private EditText num_edittext;
	private Button next;

	private Context context;

	private LinearLayout back;

	/**
	 * Set only in onResume, so the tone insert in reqXmlSucessed relies on the fragment having
	 * resumed before that reply arrives.
	 */
	private DBManager db;

	/**
	 * Holds the number from the latest next click; the response handlers read it, so a second
	 * click before replies come back makes earlier replies act on the new number.
	 */
	String number;
	private SharedPreferences sp;

	/**
	 * Read from the arguments and forwarded unchanged to OrdersceneFragment when scene validation
	 * succeeds.
	 */
	private String key;

	public OrderFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public OrderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Context is null when the no-argument constructor was used, so the hosting activity
		// stands in; the arguments read next must have been set beforehand, since getArguments()
		// is dereferenced without a check.
		if (context == null) {
			context = getActivity();
		}
		// 获取传过来的值
		key = getArguments().getString("key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_order, container,
				false);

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
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		db = DBManager.getInstance(context);
		super.onResume();
	}

	private void initWidget(View rootview) {
		sp = SharedContent.getSharedPreferences(context);
		num_edittext = (EditText) rootview.findViewById(R.id.order_num);
		next = (Button) rootview.findViewById(R.id.order_next);
		back = (LinearLayout) rootview.findViewById(R.id.order_back);
	}

	private void setClickListener() {
		Click click = new Click();
		next.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	/**
	 * UI响应
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.order_back:
				hideInput(context);
				popfromFragment("OrderFragment", true);
				break;

			case R.id.order_next:
				hideInput(context);
				number = num_edittext.getText().toString();
				// 判断号码是否为空
				if (SharedContent.CheckTextNull(number)) {
					// 验证电话号码
					if (SharedContent.checkMobile(number)) {
							// The progress bar starts before the first request and is stopped on
							// scene-validation success, on any other-result reply, or on an error,
							// so a successful basic validation leaves it running while the scene
							// validation follows.
							startPbarU();
							CrtUserValidate crtUserValidate = new CrtUserValidate(p_h);
							crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER, number);

						// The tone query goes out in parallel with the validation rather than
						// after it; its reply only fills the cache and never changes screens.
						QryUserSceneTone qryuserSceneTone = new QryUserSceneTone(
								p_h);
						qryuserSceneTone.getUserSceneTone(SharedContent.ACCOUNT_PHONENUMBER, number,
								"111111", 100, 0, "1");

					} else {
						showTextToast(context,
								getResources().getString(R.string.phonenumerror));

					}
				} else {
					showTextToast(context,
							getResources().getString(R.string.nophonenum));
				}

				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_QRYUSERSCENETONE:
			// 个性化彩铃查询
			EntryQryUserSceneTone info = (EntryQryUserSceneTone) msg.obj;

			// Only a non-null, non-empty list is cached: the number is committed as ch_number and
			// the list is written to the database against that number.
			if (info.getSceneToneInfos() != null) {
				if (info.getSceneToneInfos().size() > 0) {
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.putString("ch_number", number);
					mEditor.commit();//提交缓存
					DBHepler.getInstance().insert(info.getSceneToneInfos(),number,db);
				}
			}

			break;

		case FusionCode.REQUEST_SCENEUSERVALIDATE://个性化彩铃用户状态
			//隐藏进度条
			stopPbarU();
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			// User type "2" with status "0" opens OpenringsceneFragment with "88"; any other
			// status, or any other user type, goes to OrdersceneFragment carrying the original
			// key. For example, type "1" with status "0" lands on OrdersceneFragment.
			if ("2".equals(entry.getUserType())) {
				if ("0".equals(entry.getStatus())) {
					OpenringsceneFragment openFragment=new OpenringsceneFragment(context, number,"88" );
					skiptoFragment(openFragment, "OpenringsceneFragment");
				}else{
					OrdersceneFragment fragment=new OrdersceneFragment(SharedContent.context,number);
					Bundle b=new Bundle();
					b.putString("key", key);
					fragment.setArguments(b);
					skiptoFragment(fragment,"OrdersceneFragment");
				}
			} else {
				OrdersceneFragment fragment=new OrdersceneFragment(SharedContent.context,number);
				Bundle b=new Bundle();
				b.putString("key", key);
				fragment.setArguments(b);
				skiptoFragment(fragment,"OrdersceneFragment");
			}
			break;

		case FusionCode.REQUEST_CRTUSERVALIDATE://彩铃用户状态

			//校验号码的接口
			SceneUserValidate sceneUserValidate = new SceneUserValidate(p_h);
			// A successful basic validation does not navigate; it chains the scene validation,
			// whose reply picks the screen.
			sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, number);
			break;

		default:
			break;
		}
	}
	@Override
	protected void reqXmlOtherResult(Message msg) {
		
		//隐藏进度条
		stopPbarU();
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {

		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			// Result "400001" clears isRBT and opens OrdersceneFragment with key "1" instead of
			// the forwarded key; every other code opens OpenringsceneFragment with "0".
			if (entry.getResult().toString().equals("400001")) {
				// 彩铃未开通
				RBTApp.getInstance().isRBT = false;
				OrdersceneFragment orderFragment = new OrdersceneFragment(
						SharedContent.context, number);
				Bundle b = new Bundle();
				b.putString("key", "1");
				orderFragment.setArguments(b);
				skiptoFragment(orderFragment, "OrdersceneFragment");
			} else {
				// 彩铃已经开通
				OpenringsceneFragment openFragment=new OpenringsceneFragment(context, number,"0" );
				skiptoFragment(openFragment, "OpenringsceneFragment");
			}

			break;

			case FusionCode.REQUEST_CRTUSERVALIDATE:
				EntryP toneEntry = (EntryP) msg.obj;
				// Either of these two codes clears isRBT and opens OpensceneFragment with key "1";
				// anything else only shows the server's description and stays here, with the
				// progress bar already stopped above.
				if (toneEntry.getResult().toString().equals("301001") || toneEntry.getResult().toString().equals("400003")) {
					// 彩铃未开通
					RBTApp.getInstance().isRBT = false;
					OpensceneFragment openFragment=new OpensceneFragment(context, number);
					Bundle b=new Bundle();
					b.putString("key", "1");
					openFragment.setArguments(b);
					skiptoFragment(openFragment,"OpensceneFragment");
				} else {
					showTextToastUnfiltered(context, toneEntry.getDescription());
				}
				break;

		default:
			break;
		}

	}
	@Override
	protected void reqError(Message msg) {
		// Errors only stop the progress bar; no screen change happens.
		super.reqError(msg);
		//隐藏进度条
		stopPbarU();
	}

}
