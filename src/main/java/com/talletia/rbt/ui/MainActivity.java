/*
 * Hosts the app's main screen: one container whose fragments are swapped by showFragment, starting
 * with MainFragment and reaching UserFragment from the user button. create() wires widgets, starts
 * AnswerService, copies any bound number from the database into SharedContent and RBTApp, and
 * loads the shared preferences that resume() and destroy() read later. A flag stored encrypted
 * under string_pztsk, the static updateDialogAllowed and the leftByKey field together decide
 * whether UpdateCode builds its dialog on resume. A receiver for close-system-dialogs broadcasts
 * is registered on resume and unregistered on destroy. Network replies arrive through the
 * inherited handler and are shown as toasts.
 */
package com.talletia.rbt.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.UpdateCode;
import com.talletia.rbt.logic.action.QryUserSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntryQrySceneToneSet;
import com.talletia.rbt.logic.entry.EntryQryUserSceneTone;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.service.service.AnswerService;
import com.talletia.rbt.ui.fragment.MainFragment;
import com.talletia.rbt.ui.fragment.UserFragment;
import com.talletia.rbt.util.UtilLog;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class MainActivity extends UiParent {
	private ImageButton ibtn_user;
	private LinearLayout ibtn_scenering;
	private Handler mSmscHandle = null;
	private DBManager dbManager;
	private String queryBundingNumber;
	/**
	 * Built with the inherited handler p_h, so any request it sends reports back through this
	 * activity's reqXmlSucessed or reqXmlOtherResult.
	 */
	QryUserSceneTone ToneAction;
	private String flag;

	private SQLiteBean sqlitebean;

	/**
	 * Assigned only in init(), so resume() and destroy() rely on create() having run init() first.
	 */
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * Created in create(), registered in initnew() and unregistered in destroy(); its own
	 * isRegisterReceiver flag makes repeated calls of either one do nothing.
	 */
	private mHomeKeyEventReceiver mHomeKeyEventReceiver;

	private Dialog dialog;
	private String stringdlg;
	/**
	 * Static, so its value outlives this activity instance; in this class it is only set back to
	 * true by destroy(), and only when leftByKey is not 1.
	 */
	public static boolean updateDialogAllowed = true;

	/**
	 * Set to 1 by a back key in onKeyDown or by a home-key broadcast, and read in destroy(); each
	 * new instance starts at 0.
	 */
	private int leftByKey;

	@Override
	protected void create() {
		super.create();
		// Must come before setContentView, since the framework rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_rbtmain);
		dbManager = DBManager.getInstance(this);
		ToneAction = new QryUserSceneTone(p_h);
		initWidget();
		setClickListener();
		// OrderDialogActivity casts SharedContent.context to MainActivity to reach this fragment
		// manager, and Parent.error toasts through it, so it must point here before either runs.
		SharedContent.context = MainActivity.this;
		MobclickAgent.updateOnlineConfig(this);
		// Must exist before init() and resume() run, because initnew() registers it.
		mHomeKeyEventReceiver = new mHomeKeyEventReceiver();
		init();
		// Logging only; the px2dip results are not used.
		UtilLog.e("====MainActivity====", SharedContent.px2dip(this, 804)+"");
		UtilLog.e("====MainActivity====", SharedContent.px2dip(this, 801)+"");
		UtilLog.e("====SharedContent.px2dip(this, 28)====", SharedContent.px2dip(this, 25)+"");
	}

	@Override
	protected void resume(){
		initnew();
	}

	@Override
	public void onBackPressed() {
		// On any fragment other than MainFragment the default handling pops one back-stack entry
		// and BUYRING_FLAG is cleared; on MainFragment the activity closes directly rather than
		// popping the root entry and leaving the container empty.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frmlayout);
		if (!(fragment instanceof MainFragment)) {
			super.onBackPressed();
			SharedContent.BUYRING_FLAG = false;
		} else {
			finish();
		}
	}

	private void initnew() {
		try {
			// Any failure while registering is only logged, so the screen still opens without
			// home-key tracking.
			mHomeKeyEventReceiver.registerScreenActionReceiver(MainActivity.this);
			UtilLog.e("111", "-------11-11-");
		} catch (Exception e3) {
			UtilLog.e("registerReceiver", e3.getMessage());
		}

		// The stored value is encrypted, so it must be decrypted before it is compared with "1".
		// The dialog is shown only while the static updateDialogAllowed is true.
		stringdlg = Encrypt.decrypt(mPerferences.getString("string_pztsk", ""));
		if(stringdlg.equals("1")){
			UpdateCode update = new UpdateCode();
			if (updateDialogAllowed) {
				// The dialog returned is kept in the field; nothing in this class dismisses it.
				dialog = update.onCreateDialog(this);
			}	
		}
	}
	@Override
	public void destroy() {
		UtilLog.e("KEYCODE_BACK1", "KEYCODE_BACK11");
		// leftByKey is 1 after a back key or home key was seen, and then the flag is left as it is.
		// Otherwise string_pztsk is rewritten as encrypted "1" and updateDialogAllowed is reset, so
		// the next launch can show the dialog again.
		if (leftByKey == 1) {
			UtilLog.e("KEYCODE_BACK", "KEYCODE_BACK");
		} else {
			mEditor.remove("string_pztsk");
			UtilLog.e("MainActivityonDestroy", "MainActivityonDestroy");
			mEditor = mPerferences.edit();
			mEditor.putString("string_pztsk", Encrypt.encrypt("1"));
			mEditor.commit();
			leftByKey = 0;
			updateDialogAllowed = true;
		}
		// ch_number is cleared on every destroy, whatever leftByKey is.
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putString("ch_number", "");
		editor.commit();

		try {
			// Runs after the preference writes; the receiver's flag keeps this from unregistering
			// a receiver that is not registered.
			mHomeKeyEventReceiver.unRegisterScreenActionReceiver(MainActivity.this);
			UtilLog.e("111", "-------11-222-");
		} catch (Exception e3) {
			UtilLog.e("registerReceiver", e3.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK is tracked here, as the home key is not delivered to onKeyDown; home
		// presses reach leftByKey through mHomeKeyEventReceiver. The event is always passed on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilLog.e("onKeyDown", "onKeyDown");
			leftByKey = 1;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		ibtn_scenering.setVisibility(View.GONE);
		// 获取存放在本地的用户状态文件
		mPerferences = SharedContent.getSharedPreferences(MainActivity.this);
		mEditor = mPerferences.edit();
		stringdlg = mPerferences.getString("string_pztsk", "");
		// When CheckTextNull rejects the stored value, string_pztsk is seeded with encrypted "1",
		// so the first resume() decrypts it to "1" and can build the update dialog.
		if (SharedContent.CheckTextNull(stringdlg)) {
		} else {
			mEditor.putString("string_pztsk", Encrypt.encrypt("1"));
			mEditor.commit();
			UtilLog.e("stringdlg", "stringdlg");
		}
		// Started on every create; calling startService on a running service only delivers another
		// start request.
		Intent intent = new Intent(this, AnswerService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		// The bound number becomes the global phone number, which OrderDialogActivity later reads
		// through RBTApp to choose between validation and OrderFragment.
		queryBundingNumber = dbManager.QueryBundingNumber();
		if (SharedContent.CheckTextNull(queryBundingNumber)) {
			SharedContent.phoneNumber = queryBundingNumber;
			RBTApp.getInstance().number = queryBundingNumber;
		} else {
			UtilLog.e("ibtn_user", "ibtn_user");
		}
		// Committed through showFragment, so MainFragment is also the first back-stack entry,
		// named after its simple class name.
		MainFragment mainFragment=new MainFragment(this);
		findViewById(R.id.main_frmlayout);
		showFragment(mainFragment);
	}

	private void initWidget() {
		ibtn_user = (ImageButton) findViewById(R.id.ibtn_user);
		ibtn_scenering = (LinearLayout) findViewById(R.id.rbt_layout);
	}

	private void initAction() {
	}

	// 添加点击监听
	private void setClickListener() {
		Click click = new Click();
		ibtn_user.setOnClickListener(click);
		ibtn_scenering.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_user:// 用户中心
				// With n back-stack entries the loop makes n-1 passes (three entries give two),
				// each requesting a pop while the container does not hold MainFragment, so entries
				// above the root are cleared before UserFragment is pushed.
				int count = getFragmentManager().getBackStackEntryCount();
				count = count - 1;
				for (int i = count - 1; i >= 0; i--) {
					Fragment fragmen = getFragmentManager().findFragmentById(R.id.main_frmlayout);
					if (!(fragmen instanceof MainFragment)) {
						getFragmentManager().popBackStack();
					}
				}
				hideInput(MainActivity.this);
				UserFragment userFragment = new UserFragment(MainActivity.this);
				// 传递数据
				Bundle bundle = new Bundle();
				bundle.putString("key", "1");
				userFragment.setArguments(bundle);
				skiptoFragment(userFragment, "UserFragment");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Description:Frament跳转
	 * 
	 * @param fragment
	 */
	public void showFragment(Fragment fragment) {
		// replace swaps the container's content, and addToBackStack records the change under the
		// fragment's simple class name, the same name popFragment pops by. commitAllowingStateLoss
		// lets the commit run after state is saved, but the change can be lost if that state is
		// later restored.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.main_frmlayout, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commitAllowingStateLoss();
	}

	public void popFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();
			// POP_BACK_STACK_INCLUSIVE pops back to and including the matching entry named after
			// the fragment's class; a null fragment does nothing.
			fm.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		// msg.arg1 carries the request type and msg.obj the parsed entry, whose class matches that
		// type; each case casts it and toasts its fields.
		switch (msg.arg1) {
		// 点播场景
		case FusionCode.REQUEST_QRYUSERSCENETONE:
			EntryQryUserSceneTone toneEntry = (EntryQryUserSceneTone) msg.obj;
			showTextToast(this, toneEntry.getDescription() + "sun" + toneEntry.getSecordSum());
			break;
		case FusionCode.REQUEST_SETSCENETONE:
			EntrySetSceneTone setEntry = (EntrySetSceneTone) msg.obj;
			showTextToast(this, setEntry.getDescription() + setEntry.getSetNo());
			break;
		case FusionCode.REQUEST_QRYSCENETONESET:
			EntryQrySceneToneSet toneSetEntry = (EntryQrySceneToneSet) msg.obj;
			showTextToast(this, toneSetEntry.getSceneSetInfo().getSetNo());
			break;
		case FusionCode.REQUEST_MODSCENETONESET:
			EntryP modEntry = (EntryP) msg.obj;
			showTextToast(this, modEntry.description);
			break;
		case FusionCode.REQUEST_USERBINDLING:
			EntryP bindEntry = (EntryP) msg.obj;
			showTextToast(this, bindEntry.description);
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		// 点播场景
		case FusionCode.REQUEST_QRYUSERSCENETONE:
			EntryQryUserSceneTone toneEntry = (EntryQryUserSceneTone) msg.obj;
			showTextToast(this, toneEntry.getDescription() + "sun" + toneEntry.getSecordSum());
			break;
		case FusionCode.REQUEST_QRYSCENETONESET:
			EntryQrySceneToneSet toneSetEntry = (EntryQrySceneToneSet) msg.obj;
			showTextToast(this, toneSetEntry.getSceneSetInfo().getSetNo());
			break;
		case FusionCode.REQUEST_MODSCENETONESET:
			EntryP modEntry = (EntryP) msg.obj;
			showTextToast(this, modEntry.description);
			break;
		case FusionCode.REQUEST_USERBINDLING:
			EntryP bindEntry = (EntryP) msg.obj;
			showTextToast(this, bindEntry.description);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the declared fields named exception and result by reflection; the result is treated as
	 * a comma-separated string whose first part is logged as smsc. Any reflection or cast failure
	 * is caught and logged.
	 */
	private void dealSmscResult(Object asyncResult) {
		try {
			Field field = asyncResult.getClass().getDeclaredField("exception");
			Throwable throwable = (Throwable) field.get(asyncResult);
			field = asyncResult.getClass().getDeclaredField("result");
			Object result = field.get(asyncResult);
			if (result != null) {
				Log.i("HELLOWORLD", "dealSmscResult() result:" + result.toString());
				String wsResult = (String) result;
				String[] wsResults = wsResult.split(",");
				String smsc = wsResults[0];
				Log.i("HELLOWORLD", "dealSmscResult() smsc:" + smsc);
			}

			if (throwable != null) {
				Log.i("HELLOWORLD", "dealSmscResult() throwable:" + throwable.getMessage());
			}

		} catch (Exception e) {
			UtilLog.e("mainactivity", e.getMessage());
		}
	}

	/**
	 * Inner class so it can write this activity's leftByKey and preferences directly.
	 */
	private class mHomeKeyEventReceiver extends BroadcastReceiver {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only close-system-dialogs broadcasts with reason "homekey" act. They set leftByKey so
			// destroy() skips the flag reset, and they clear ch_number. "recentapps" is ignored.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键，程序到了后台
					leftByKey = 1;
					SharedPreferences.Editor editor = mPerferences.edit();
					editor.putString("ch_number", "");
					editor.commit();
					UtilLog.e("HomeonDestroy", "HomeonDestroy");

				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表
				}
			}
		}

		/**
		 * Tracks registration because unregisterReceiver throws IllegalArgumentException for a
		 * receiver that is not registered.
		 */
		private boolean isRegisterReceiver = false;

		public void registerScreenActionReceiver(Context mContext) {
			if (!isRegisterReceiver) {
				System.out.println(isRegisterReceiver + " -----2");
				isRegisterReceiver = true;
				mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		}

		public void unRegisterScreenActionReceiver(Context mContext) {
			if (isRegisterReceiver) {
				System.out.println(isRegisterReceiver + " -----111");
				isRegisterReceiver = false;
				mContext.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Builds a JSON string with mac and device_id. An empty device_id falls back first to the MAC
	 * and then to ANDROID_ID, while the mac field keeps the raw MAC. Any exception, such as a
	 * SecurityException when phone-state permission is missing, makes it return null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
