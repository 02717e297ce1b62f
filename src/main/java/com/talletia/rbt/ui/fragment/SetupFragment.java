/*
 * Shows a subscribe panel or an unsubscribe panel for the phone number bound on this device, and
 * moves the user into the opening screens when needed. Each time the fragment resumes, init reads
 * the bound number from the database and sends a scene-user validation with flag set to 1, so the
 * result only switches panels. The open button sends the same request with flag 0, so the result
 * may navigate or chain a second validation instead. Results return through the p_h handler into
 * reqXmlSucessed or reqXmlOtherResult, keyed by msg.arg1, and most paths stop the progress bar
 * that startPbarU began.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.SceneUserClose;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.UtilLog;

/**
 * Keeps the Context given to its constructor and uses it for the database, toasts, dialogs and for
 * reaching views of the host MainActivity.
 */
@SuppressLint("ValidFragment")
public class SetupFragment extends FragmentParent {
	public static final String TAG = "SetupFragment";
	private ImageButton ibtn_user;
	private RelativeLayout mopen;
	private RelativeLayout mclose;
	private TextView open;
	private TextView close;
	private LinearLayout back;
	private SceneUserClose sceneUserClose;
	private SceneUserValidate sceneUserValidate;
	private CrtUserValidate crtUserValidate;
	private DBManager dbManager;
	private String bphoneNumber;
	/**
	 * 1 when the validation came from init as a status check, 0 when it came from the open button;
	 * the result handlers branch on it.
	 */
	private int flag;
	private int days;
	private boolean isSceneUser = true;
	private Context context;

	public SetupFragment(Context context) {
		super();
		this.context = context;
		// Taken here so init can read the bound number on every resume.
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_setup, container,
				false);
		// Must run before setClickListener, which attaches listeners to the fields set here.
		initWidget(rootview);
		setClickListener();
		return rootview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		// arg1 names which request finished, so one handler serves the validate, close and
		// create-validate requests.
		switch (msg.arg1) {
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySceneUserValidate sceneUserValidate = (EntrySceneUserValidate) msg.obj;
			// Status check: only userType "1" shows the unsubscribe panel; any other type leaves
			// the panels as they were.
			if (flag == 1) {
				if (sceneUserValidate.getUserType().equals("1")) {
					mclose.setVisibility(View.VISIBLE);
					mopen.setVisibility(View.GONE);
				}
				stopPbarU();
			} else {
				// Open flow: userType "2" goes to the ring-scene screen with the returned status;
				// any other type counts as opened and shows a toast.
				if (sceneUserValidate.getUserType().equals("2")) {
					stopPbarU();
					OpenringsceneFragment fragment = new OpenringsceneFragment(
							context, bphoneNumber, sceneUserValidate.getStatus());
					skiptoFragment(fragment, "OpenringsceneFragment");

				} else {
					mclose.setVisibility(View.VISIBLE);
					mopen.setVisibility(View.GONE);
					stopPbarU();
					showTextToast(context, "您已开通妙铃秘书成功！");

				}
			}
			break;

		case FusionCode.REQUEST_SCENEUSERCLOSE:
			mclose.setVisibility(View.GONE);
			mopen.setVisibility(View.VISIBLE);
			stopPbarU();
			break;
		// Reached after the chained request sent from reqXmlOtherResult; it opens the same screen
		// with an empty status.
		case FusionCode.REQUEST_CRTUSERVALIDATE:
			stopPbarU();
			OpenringsceneFragment fragment = new OpenringsceneFragment(context,
					bphoneNumber, "");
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
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySceneUserValidate sceneUserValidate = (EntrySceneUserValidate) msg.obj;
			// A failed status check shows the subscribe panel.
			if (flag == 1) {
				mopen.setVisibility(View.VISIBLE);
				mclose.setVisibility(View.GONE);
				stopPbarU();
			} else {
				// For result "400001" a CrtUserValidate request goes out on the same handler, and
				// the progress bar keeps running until its result arrives.
				if (sceneUserValidate.getResult().toString().equals("400001")) {
					crtUserValidate = new CrtUserValidate(p_h);
					crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER, bphoneNumber);
				} else {
					stopPbarU();
					showTextToastUnfiltered(context, sceneUserValidate.getDescription());
				}
			}
			break;

		case FusionCode.REQUEST_SCENEUSERCLOSE:
			EntryP mentry = (EntryP) msg.obj;
			stopPbarU();
			showTextToastUnfiltered(context, mentry.getDescription());
			break;
		case FusionCode.REQUEST_CRTUSERVALIDATE:
			EntryP toneEntry = (EntryP) msg.obj;

			stopPbarU();
			// Result "301001" opens OpensceneFragment with key "openFragment" in its arguments;
			// any other result shows the server description.
			if (toneEntry.getResult().toString().equals("301001")) {
				OpensceneFragment of = new OpensceneFragment(context,
						bphoneNumber);
				Bundle bundle = new Bundle();
				bundle.putString("key", "openFragment");
				of.setArguments(bundle);
				skiptoFragment(of, "OpensceneFragment");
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
		// Errors only stop the progress bar; the panels keep their last state.
		super.reqError(msg);
		stopPbarU();
	}

	/**
	 * Runs from onResume, so the views from onCreateView already exist and the panels are
	 * refreshed on each return to this screen.
	 */
	public void init() {
		bphoneNumber = dbManager.QueryBundingNumber();
		if (SharedContent.CheckTextNull(bphoneNumber)) {
			/*
			 * 手机号不为空,查询用户是否是妙铃秘书客户
			 */
			flag = 1;
			startPbarU();
			sceneUserValidate = new SceneUserValidate(p_h);
			sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, bphoneNumber);
		} else {
			// Without a bound number no request is sent and the subscribe panel is shown.
			mopen.setVisibility(View.VISIBLE);
			mclose.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the "MainScreen" page that onResume starts in Umeng analytics.
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		init();
	}

	private void initWidget(View rootview) {
		open = (TextView) rootview.findViewById(R.id.setup_open_tv);
		close = (TextView) rootview.findViewById(R.id.setup_close_tv);
		back = (LinearLayout) rootview.findViewById(R.id.setup_back);
		mopen = (RelativeLayout) rootview.findViewById(R.id.setup_open);
		mclose = (RelativeLayout) rootview.findViewById(R.id.setup_close);
		// Casts the Context, so the fragment must be created with a MainActivity.
		ibtn_user = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.ibtn_user);

	}

	private void setClickListener() {
		Click click = new Click();
		open.setOnClickListener(click);
		close.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setup_back:// 返回按钮
				SetupFragment.this.popfromFragment("SetupFragment", true);
				break;
			case R.id.setup_open_tv:// 开通业务
				// Overwrites bphoneNumber with the shared number, so a later unsubscribe also uses
				// that number.
				bphoneNumber = SharedContent.phoneNumber;
				if (!SharedContent.CheckTextNull(bphoneNumber)) {
					// With no number, the user goes to OpenFragment first.
					OpenFragment openfragment = new OpenFragment(context);
					skiptoFragment(openfragment, "OpenFragment");
				} else {
					// Flag 0 makes the result handlers follow the open flow.
					flag = 0;
					System.out.println("bphoneNumber" + bphoneNumber);
					UtilLog.e(bphoneNumber,bphoneNumber);
					startPbarU();
					sceneUserValidate = new SceneUserValidate(p_h);
					sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, bphoneNumber);

				}
				break;
			case R.id.setup_close_tv:// 退订业务
				// Only the confirm button sends the close request; cancel just dismisses the
				// dialog.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("退订妙铃秘书业务将不能继续使用妙铃秘书功能,请确定是否退订?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startPbarU();
								sceneUserClose = new SceneUserClose(p_h);
								sceneUserClose
										.getSceneUserClose(SharedContent.ACCOUNT_PHONENUMBER, bphoneNumber);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

				break;
			}
		}
	}

}
