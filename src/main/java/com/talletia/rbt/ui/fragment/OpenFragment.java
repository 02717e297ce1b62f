/*
 * Asks for a phone number, checks its format, then queries the server in up to two steps and opens
 * the next fragment that fits the answer. The Next button sends a scene-user check. On success,
 * user type "2" leads to OpenringsceneFragment with the returned status, and any other type stores
 * the number and opens BundlingFragment. Result codes "400001" or "301001" trigger a second check
 * whose success also opens OpenringsceneFragment, while its "301001" opens OpensceneFragment. The
 * progress bar starts when the first request is sent and stops on every final outcome.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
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

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;

@SuppressLint("ValidFragment")
public class OpenFragment extends FragmentParent {
	public static final String TAG = "OpenFragment";
	private EditText num_edittext;
	private Button open_next;
	private LinearLayout back;
	private Context context;
	private Handler handler;
	private SharedPreferences mPerferences;

	private CrtUserValidate crtUserValidate;
	private SceneUserValidate sceneUserValidate;
	private DBManager dbManager;
	private ImageButton ibtn_user;

	/**
	 * When the no-argument constructor is used, onCreate sets context and dbManager instead.
	 */
	public OpenFragment(Context context) {
		this.context = context;
		dbManager = DBManager.getInstance(context);
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public OpenFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
			dbManager = DBManager.getInstance(context);
		}
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_open, container,
				false);
		initWidget(rootview);
		setClickListener();
		return rootview;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		// 用于友盟统计
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		// 用于友盟统计
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		// 成功返回的数据直接在此处获取
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			// Progress stops in both branches before navigating. The typed number is read again
			// from the field, not from the request.
			if (entry.getUserType().equals("2")) {
				stopPbarU();
				OpenringsceneFragment fragment = new OpenringsceneFragment(
						context, num_edittext.getText().toString(),
						entry.getStatus());
				skiptoFragment(fragment, "OpenringsceneFragment");
			} else {
				stopPbarU();
				// The trimmed number is left in shared state for BundlingFragment to use.
				SharedContent.isValidate = num_edittext.getText().toString()
						.trim();
				BundlingFragment fragment = new BundlingFragment(context);
				skiptoFragment(fragment, "BundlingFragment");
			}

			break;
		case FusionCode.REQUEST_CRTUSERVALIDATE:
			stopPbarU();
			OpenringsceneFragment fragment = new OpenringsceneFragment(context,
					num_edittext.getText().toString(), "");
			skiptoFragment(fragment, "OpenringsceneFragment");

			break;
		}
	}

	// 获取数据错误时的返回
	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
			// Either code starts the second check, and the progress bar keeps running until that
			// request's own callback stops it.
			if (entry.getResult().toString().equals("400001")
					|| entry.getResult().toString().equals("301001")) {
				crtUserValidate = new CrtUserValidate(p_h);
				crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER, num_edittext
						.getText().toString());

			} else {
				stopPbarU();
				showTextToastUnfiltered(context, entry.getDescription());
			}
			break;
		case FusionCode.REQUEST_CRTUSERVALIDATE:

			EntryP toneEntry = (EntryP) msg.obj;
			// Only "301001" moves on; any other code ends the flow with the server's message.
			if (toneEntry.getResult().toString().equals("301001")) {

				stopPbarU();

				OpensceneFragment openFragment = new OpensceneFragment(context,
						num_edittext.getText().toString());
				// The "key" argument tells OpensceneFragment that it was opened from this page.
				Bundle b = new Bundle(); // 建立Bundle对象
				b.putString("key", "openFragment"); // 标明来源页面
				openFragment.setArguments(b); // b就当作了openFragment的参数
				skiptoFragment(openFragment, "OpensceneFragment");

			} else {
				stopPbarU();
				showTextToastUnfiltered(context, toneEntry.getDescription());
			}
			break;
		}
	}

	// 获取数据错误时的返回
	@Override
	protected void reqError(Message msg) {
		// The parent handles the error first, then the progress bar started by Next is stopped.
		super.reqError(msg);
		stopPbarU();
	}

	/***
	 * 初始化控件
	 * */
	private void initWidget(View rootview) {
		num_edittext = (EditText) rootview.findViewById(R.id.open_num);
		open_next = (Button) rootview.findViewById(R.id.open_next);
		back = (LinearLayout) rootview.findViewById(R.id.open_back);
		// This button lives in the activity's layout, not in this fragment's view, so context must
		// be a MainActivity here.
		ibtn_user = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.ibtn_user);
	}

	// 事件设置
	private void setClickListener() {
		Click click = new Click();
		open_next.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open_back:
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// page.
				hideInput(context);
				popfromFragment(OpenFragment.TAG, true);
				break;
			case R.id.open_next:
				String phoneNum = num_edittext.getText().toString();
				hideInput(context);
				// An empty field shows the nophonenum toast and a malformed number the
				// phonenumerror toast. Only a valid mobile number starts the progress bar and the
				// request.
				if (SharedContent.CheckTextNull(phoneNum)) {

					if (SharedContent.checkMobile(phoneNum)) {

						startPbarU();
						sceneUserValidate = new SceneUserValidate(p_h);
						sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, phoneNum);
					} else {
						showTextToastUnfiltered(context,
								getResources().getString(R.string.phonenumerror));
					}
				} else {
					showTextToastUnfiltered(context,
							getResources().getString(R.string.nophonenum));
				}

				break;
			default:
				break;
			}
		}
	}

}
