/*
 * Drives the main ring-tone screen. It has a header that shows whether a standard tone, a timed
 * "now" scene or a subscribed scene is playing, plus a circular scene picker with hour and minute
 * wheels, mute and answer switches, and one subscribed-scene card that can be swiped. Startup
 * reads the bound number and the local database; onResume builds two per-second timers and a
 * connectivity receiver; when the device is online, run() is posted to p_h and sends the
 * scene-setting query. Requests go out through the action classes with p_h as callback, and
 * replies come back into reqXmlSucessed, reqXmlOtherResult or reqError, keyed by msg.arg1. Because
 * one callback serves several requests, setToneKind, modAction and onoroff record which request
 * was sent last so its reply can be read correctly.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.broadcastreceiver.MuteBroadcastRecevier;
import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.ModSceneToneSet;
import com.talletia.rbt.logic.action.QrySceneToneSet;
import com.talletia.rbt.logic.action.QryUserSceneTone;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntryQrySceneToneSet;
import com.talletia.rbt.logic.entry.EntryQryUserSceneTone;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.slipbutton.Slipbutton;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.UiService;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;
import com.talletia.rbt.wheeltime.NumericWheelAdapter;
import com.talletia.rbt.wheeltime.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is also the Runnable that gets posted to p_h. Its run() decides between the offline
 * panel, the standard-mode header for an unbound number, and a fresh scene-setting query.
 */
@SuppressLint({ "ValidFragment", "ResourceAsColor", "HandlerLeak", "SimpleDateFormat" })
public class MainFragment extends FragmentParent implements  Runnable {
	public static final String TAG = "MainFragment";
	
	// Set only by the one-argument constructor. If it is still null, onCreate falls back to the
	// application instance before reading preferences.
	private Context context;

	private View rootview;
	// Preferences where a successful user-tone query stores the number under "ch_number".
	private SharedPreferences sp;
	private AlertDialog prompt = null;

	private LinearLayout lin_order;

	private boolean b = true;
	private boolean bb = false;
	private boolean c = true;
	
	private float downX;
	// Text views of the subscribed-scene card inside lin_order. They are filled from the database
	// row by initOrderScene.
	private TextView order_tv_scene, order_tv_time, order_tv_song, order_tv_repeat;
	private TextView tv_set_mute, tv_set_answer, top_tv, first_top_time,
			first_top_song, first_rightnow;
	private RelativeLayout mute_all, answer_all;
	// main_top is made clickable, opening the Wi-Fi settings, only on the offline paths in run()
	// and the connectivity receiver. Every other path sets it back to not clickable.
	public RelativeLayout main_top, no_wifi;

	// Loading row. It is visible while a scene-setting query is pending and hidden again by each
	// reply or error.
	private LinearLayout list_more_loading_linear;

	private LinearLayout first_addscene, delete_order, first_linlayout,
			two_linlayout;
	private LinearLayout lin_addscence;
	private LinearLayout swarp;
	// iv1 to iv7 show one character each of the seven-character week string, index 0 on iv1 up to
	// index 6 on iv7. A red drawable means the character is "1".
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv_scene, top_iv,
			iv_4, iv_5;
	// first_songid holds the tone id of the selected scene. An empty id makes the first_rightnow
	// click open BuyFragment instead of sending a request.
	private TextView tv_selected, first_song, first_songid, tv_tiptime, tv_right_addscene,
			standrd;
	private ImageButton delete, delete_swrap, imbtn, setup;
	// slipbtn toggles the subscribed scene, mutebtn the mute scene and answerbtn the answer scene.
	// The Changed listener tells them apart by view id.
	private Slipbutton slipbtn, mutebtn, answerbtn;
	// Both adapters are read by the first_rightnow click through getValues() to build the duration
	// in minutes.
	private NumericWheelAdapter hour_adapter = null;
	private NumericWheelAdapter minute_adapter = null;
	// Mostly copies of database columns for the mute, answer and subscribed scenes. modAction and
	// onoroff instead record the last subscribed-scene change request, for its reply handlers.
	private String muteflag, mutescene, mutesong, mutesongid, mutesetno,
			answersong, answersongid, answerflag, answersetno,scenevalue,
			starttime, endtime, ordersong, ordersongid, ordersetno,repeatvalue,
			orderflag, number, onoroff, modAction, model, mute_as, answer_an, answer_nan, car,week,stringdlg;
	// Decrypted set number from the "string_muteno" preference. Switching mute off sends the reset
	// request only when it equals mutesetno.
	private String muteno = "";
	private CircleLayout cir;
	// Keys are scene names such as "car" paired with "carid". Rebuilt from the database row by
	// getDefaultSceneRing.
	private Map<String, String> defaultring;
	// task posts what=1 and nowTask posts what=2 to handler. Each is scheduled on its own Timer at
	// most once, guarded by flushflag and nowflushflag.
	TimerTask task;
	TimerTask nowTask;
	Timer timer;
	Timer nowTimer;
	private ModSceneToneSet modscenetoneset;
	private SQLiteBean sql;
	private DBManager dbManager;
	private SetSceneTone setscenetone;
	// Tells the set-tone reply what was requested: 1 standard, 2 now mode, 3 mute on, 5 mute off.
	// Only 2 and 3 have their own branch in reqXmlSucessed; any other value, 0 included, takes the
	// standard-mode branch.
	private int setToneKind = 0;
	// 代表第一次加载页面，本地应该开始计时
	private boolean flushflag = true;
	// 第二个Timer 是否尚未启动
	private boolean nowflushflag = true;
	// 订阅情景音是否生效 true 生效 false 未生效
	private boolean isOrderValidate = false;
	// 即时模式单次试听是否生效 true 生效 false 未生效
	private boolean isNowValidate = false;
	// 当前手机网络是否可用 0或1为不可用 3为可用
	int wifi_state = 3;
	// 即时模式 设置失败(400067)时是否跳转到订阅情景音界面
	boolean nowInvalidateorOrderScene = false;
	// Rebuilt and registered on every onResume, and unregistered in onPause, so the receiver is
	// registered only while the fragment is resumed.
	private IntentFilter wifiIntentFilter;
	// mPerferences holds the encrypted "mVolume" and "string_muteno" values. mEditor is re-created
	// from it before each write.
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;
	// Screen size from onCreate and the raw touch positions of the swipe listener. screenWidth / 4
	// is how far the card may slide.
	int downRawX, screenHeight , screenWidth;
	int lastX, lastY;
	private int left = 0;
	// Cleared as soon as the card is dragged, and set back only when the finger lifts within 10 px
	// of where it went down. The swrap click opens the edit screen only while it is true.
	boolean isClick = true;
	private float nowX;
	// Duration in minutes and start time of the last now-mode request. The success reply uses them
	// to compute the expiry shown in the header.
	private int lasttimes;
	private String nowtime;
	// Receiver for "com.talletia.rbt.SHOW_CURRENT". Registered in onCreate and unregistered in
	// onDestroy.
	private MyBroadCast mRecever = null;

	// Leaves context null; onCreate then substitutes the application instance.
	public MainFragment() {
	}

	public MainFragment(Context context) {
		this.context = context;
	}

	// Runs once per instance, before the view exists. It measures the screen, reads the bound
	// number, asks for the user's scene tones and registers the SHOW_CURRENT receiver.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		dbManager = DBManager.getInstance(context);

		// number is read from the database. It is copied into RBTApp only when
		// SharedContent.CheckTextNull accepts it.
		number = dbManager.QueryBundingNumber();
		if (SharedContent.CheckTextNull(number)) {
			RBTApp.getInstance().number = number;
		}
		if(context==null){
			context= RBTApp.getInstance();
		}

		sp = SharedContent.getSharedPreferences(context);
		sp.getString("ch_number", "");
	
		// The reply arrives in reqXmlSucessed under REQUEST_QRYUSERSCENETONE, which stores the
		// tones in the database and refreshes the default rings.
		QryUserSceneTone qryuserSceneTone = new QryUserSceneTone(p_h);
		if (!"".equals(number)) {
			qryuserSceneTone.getUserSceneTone(SharedContent.ACCOUNT_PHONENUMBER, number, "111111", 100, 0, "1");
		}

		// Registered on the activity, so the matching unregister in onDestroy must go through
		// getActivity() as well.
		mRecever = new MyBroadCast();
		getActivity().registerReceiver(mRecever,
				new IntentFilter("com.talletia.rbt.SHOW_CURRENT"));
	}

	// The inflated view is cached in rootview. Later calls return it unchanged, so widgets and
	// listeners are bound only on the first call.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		String model = Build.MODEL;
		if (rootview == null) {
			// The layout is chosen by a substring of Build.MODEL. All four layouts must provide
			// the same view ids, because initWidget and initNow look them up without null checks.
			if (model.contains("One_M8")) {
				rootview = inflater.inflate(R.layout.fragment_htcmain,
						container, false);
			}
			else if (model.contains("SM-N9006")) {
				rootview = inflater.inflate(R.layout.fragment_smmain,
						container, false);
			}
			else if (model.contains("MI 2S")) {
				rootview = inflater.inflate(R.layout.fragment_mimain,
						container, false);
			}	
			else {
				rootview = inflater.inflate(R.layout.fragment_rbtmain,
						container, false);
			}
			// initNow must run before setClickListener, because it assigns cir and first_song,
			// which setClickListener dereferences.
			initWidget(rootview);
			initNow();
			
			setClickListener();
		}
		return rootview;
	}

	// Undoes the registration done in onResume. Without it, the next onResume would register the
	// same receiver a second time.
	@Override
	public void onPause() {
		super.onPause();
		RBTApp.getInstance().currentActivity.unregisterReceiver(wifiIntentReceiver);
		MobclickAgent.onPageEnd("MainScreen"); 
		MobclickAgent.onPause(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer rejects new tasks, and a TimerTask can be scheduled only once. That is
		// why the first onResume builds the Timers and tasks that live until here, and why flushflag and nowflushflag
		// are reset here so the next schedule call is allowed again.
		timer.cancel();
		flushflag = true;
		nowTimer.cancel();
		nowflushflag = true;
		// Pairs with the registration in onCreate. mRecever is cleared so the dead receiver is no
		// longer referenced.
		getActivity().unregisterReceiver(mRecever);
		mRecever = null;

	}

	// Every return to the screen hides both content panels, re-reads the bound number and the
	// database row, and refreshes the ring names. The connectivity receiver then reveals the
	// panels or starts the query.
	@Override
	public void onResume() {
		
		super.onResume();
		
		mPerferences = SharedContent.getSharedPreferences(context);
		
		// Both panels stay hidden until a connectivity result, run() or a query reply makes them
		// visible again.
		two_linlayout.setVisibility(View.GONE);
		first_linlayout.setVisibility(View.GONE);
		main_top.setClickable(false);
		main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
		// A new query object per resume. run() skips the query while this is still null.
		toneSet = new QrySceneToneSet(p_h);

		wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		RBTApp.getInstance().currentActivity.registerReceiver(wifiIntentReceiver, wifiIntentFilter);
		
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		// Re-read because the binding may have changed on another screen while this one was
		// paused.
		number = dbManager.QueryBundingNumber();
		if (SharedContent.CheckTextNull(number)) {
			RBTApp.getInstance().number = number;
		}
		// Must run before initOrderScene and any 310/311 response, because those schedule task and
		// nowTask on timer and nowTimer.
		initTimerandTask();
		initModel();

		initOrderScene();
		
		// The database row may have changed elsewhere, so the map is rebuilt before the selected
		// scene's ring is shown.
		getDefaultSceneRing();
		changeRingrotate(tv_selected.getText().toString());
	}
	 
	private void initTimerandTask() {
		// A later resume keeps the running timers, which onDestroy cancels.
		if (timer != null) return;
		timer = new Timer();
		// 第二个Timer 实现即时模式单次试听到期时间倒计时
		nowTimer = new Timer();
		// The Timer thread only posts a message. All view work then happens in handler on the main
		// thread.
		task = new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}

		};

		// Ticks every second once scheduled, but handler acts on what=2 only while first_top_time
		// holds an expiry longer than five characters.
		nowTask = new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);

			}

		};
	}

	private void initWidget(View rootview) {
		// Every lookup here goes through the view passed in. The fields stay null until
		// onCreateView's first call.
		main_top = (RelativeLayout) rootview.findViewById(R.id.main_top);
		no_wifi = (RelativeLayout) rootview.findViewById(R.id.no_wifi);
		list_more_loading_linear = (LinearLayout) rootview
				.findViewById(R.id.list_more_loading_linear);

		main_top.setClickable(false);

		lin_order = (LinearLayout) rootview.findViewById(R.id.in1);
		// order_tv1 is looked up inside lin_order here. The same id looked up from rootview below
		// gives mutebtn.
		order_tv_scene = (TextView) lin_order.findViewById(R.id.order_tv1);
		order_tv_time = (TextView) lin_order.findViewById(R.id.order_tv2);
		order_tv_song = (TextView) lin_order.findViewById(R.id.order_tv_song);
		order_tv_repeat = (TextView) lin_order.findViewById(R.id.order_tv_repeat);
		iv1 = (ImageView) lin_order.findViewById(R.id.order_mon_iv);
		iv2 = (ImageView) lin_order.findViewById(R.id.order_tue_iv);
		iv3 = (ImageView) lin_order.findViewById(R.id.order_wed_iv);
		iv4 = (ImageView) lin_order.findViewById(R.id.order_thir_iv);
		iv5 = (ImageView) lin_order.findViewById(R.id.order_fri_iv);
		iv6 = (ImageView) lin_order.findViewById(R.id.order_sat_iv);
		iv7 = (ImageView) lin_order.findViewById(R.id.order_sun_iv);
		tv_tiptime = (TextView) lin_order.findViewById(R.id.range_time_tv);
		iv_scene = (ImageView) lin_order.findViewById(R.id.order_iv);
		slipbtn = (Slipbutton) lin_order.findViewById(R.id.order_slipbtn);
		delete = (ImageButton) rootview.findViewById(R.id.delete);
		swarp = (LinearLayout) rootview.findViewById(R.id.swrap);
		tv_right_addscene = (TextView) rootview
				.findViewById(R.id.tv_right_addscene);
		first_addscene = (LinearLayout) rootview
				.findViewById(R.id.first_addscene);
		delete_order = (LinearLayout) rootview.findViewById(R.id.delete_button);
		first_linlayout = (LinearLayout) rootview
				.findViewById(R.id.first_linlayout);
		two_linlayout = (LinearLayout) rootview
				.findViewById(R.id.two_linlayout);
		first_top_time = (TextView) rootview.findViewById(R.id.first_top_time);
		first_top_song = (TextView) rootview.findViewById(R.id.first_top_song);
		first_rightnow = (TextView) rootview.findViewById(R.id.first_rightnow);
		top_iv = (ImageView) rootview.findViewById(R.id.first_top_iv);
		top_tv = (TextView) rootview.findViewById(R.id.first_top_tv);
		delete_swrap = (ImageButton) rootview.findViewById(R.id.delete_swrap);
		standrd = (TextView) rootview.findViewById(R.id.first_starand);
		// Hidden until a scene or now mode is active. Tapping it asks to switch back to the
		// standard tone.
		standrd.setVisibility(View.GONE);
		mute_all = (RelativeLayout) rootview.findViewById(R.id.mute_all);
		// Both switches start unchecked. initModel later sets them from the database flags.
		mutebtn = (Slipbutton) rootview.findViewById(R.id.order_tv1);
		mutebtn.setChecked(false);
		answer_all = (RelativeLayout) rootview.findViewById(R.id.answer_all);
		answerbtn = (Slipbutton) rootview.findViewById(R.id.order_tv4);
		answerbtn.setChecked(false);
		tv_set_mute = (TextView) rootview.findViewById(R.id.set_tv2);
		tv_set_answer = (TextView) rootview.findViewById(R.id.set_tv5);
		iv_4 = (ImageView) rootview.findViewById(R.id.imageView4);
		iv_5 = (ImageView) rootview.findViewById(R.id.imageView5);
	}

	// 控制几个图片 布局的隐藏与显现
	private void setWidgetVisible(View visible) {
		// Passing one of the four panel views makes it the only one visible among no_wifi, the
		// loading row, first_linlayout and two_linlayout. For example, setWidgetVisible(no_wifi)
		// hides the other three; any other view falls to default and changes nothing.
		switch (visible.getId()) {
		case R.id.no_wifi:
			no_wifi.setVisibility(View.VISIBLE);
			list_more_loading_linear.setVisibility(View.GONE);
			first_linlayout.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.GONE);
			break;
		// 正在获取数据
		case R.id.list_more_loading_linear:
			list_more_loading_linear.setVisibility(View.VISIBLE);
			no_wifi.setVisibility(View.GONE);
			first_linlayout.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.GONE);
			break;
		case R.id.first_linlayout:
			first_linlayout.setVisibility(View.VISIBLE);
			no_wifi.setVisibility(View.GONE);
			list_more_loading_linear.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.GONE);
			break;
		case R.id.two_linlayout:
			two_linlayout.setVisibility(View.VISIBLE);
			no_wifi.setVisibility(View.GONE);
			list_more_loading_linear.setVisibility(View.GONE);
			first_linlayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void setClickListener() {
		
		// One Click instance serves every tappable view and dispatches on the view id, so each new
		// target needs a matching case in Click.onClick.
		Click click = new Click();
		new LongClick();
		Changed changed = new Changed();
		Selected selected = new Selected();

		first_rightnow.setOnClickListener(click);
		standrd.setOnClickListener(click);
		delete.setOnClickListener(click);
		mute_all.setOnClickListener(click);
		answer_all.setOnClickListener(click);
		slipbtn.setOnChangedListener(changed);
		mutebtn.setOnChangedListener(changed);
		answerbtn.setOnChangedListener(changed);
		cir.setOnItemSelectedListener(selected);
		first_song.setOnClickListener(click);
		tv_right_addscene.setOnClickListener(click);
		delete_order.setOnClickListener(click);
		// 滑动修改闹钟
		swarp.setOnTouchListener(toucherListener);
		swarp.setOnClickListener(click);
		delete_swrap.setOnClickListener(click);
	}

	// 即时模式默认设置
	public void initNow() {
		// The hour wheel gives 0–23 and the minute wheel 0–59. With current items 1 and 0 the
		// default now-mode duration is 1 × 60 + 0 = 60 minutes.
		WheelView hour;
		WheelView minute;
		hour = (WheelView) rootview.findViewById(R.id.hour);
		minute = (WheelView) rootview.findViewById(R.id.minute);
		hour.setLabel(getResources().getString(R.string.hour));
		minute.setLabel(getResources().getString(R.string.minute));

		hour_adapter = new NumericWheelAdapter(0, 23);
		minute_adapter = new NumericWheelAdapter(0, 59);

		hour.setAdapter(hour_adapter);
		minute.setAdapter(minute_adapter);

		hour.setCurrentItem(1);
		minute.setCurrentItem(0);
		// cir and first_song are assigned here, not in initWidget, so they exist only after this
		// method has run.
		cir = (CircleLayout) rootview.findViewById(R.id.main_circle_layout);
		first_song = (TextView) rootview.findViewById(R.id.first_song);
		first_songid = (TextView) rootview.findViewById(R.id.first_sondid);

		tv_selected = (TextView) rootview.findViewById(R.id.main_selected_textView);
		// tv_selected must hold the selected scene name before changeRingrotate runs, because that name
		// picks the ring.
		tv_selected.setText(((CircleImageView) cir.getSelectedItem()).getName());

		// getDefaultSceneRing must come first, because changeRing reads defaultring, which is null
		// until built.
		getDefaultSceneRing();
		changeRingrotate(tv_selected.getText().toString());
	}

	// 设置传过来的数据
	private void initModel() {
		// Labels are built by concatenation, e.g. the answer text is answer_nan + answercount +
		// answer_an + answerscene + model. Boolean.parseBoolean turns any flag other than "true"
		// (ignoring case), null included, into an unchecked switch.
		model = getResources().getString(R.string.model);
		mute_as = getResources().getString(R.string.mute_automatic_switching);
		answer_an = getResources().getString(R.string.answer_number);
		answer_nan = getResources().getString(R.string.not_answer_number);
		car =  getResources().getString(R.string.car);
		SQLiteBean initsql = dbManager.QueryBundingNumberContent();
		
		// With no database row for the bound number, both switches are unchecked and the prompt
		// texts are shown.
		if (initsql != null) { 
			 String muteflag = initsql.muteflag;
			 String mutescene = initsql.mutescene;
			 String mutesong = initsql.mutesong;
			 String answercount = initsql.answercount;
			 String answerflag = initsql.answerflag;
			 String answerscene = initsql.answerscene;
			 String answersong = initsql.answersong;
			 SharedContent.phoneNumber = initsql.phonenumber;
			// The flag is applied only when a song is stored; otherwise the switch is forced off
			// whatever the flag holds.
			if (SharedContent.CheckTextNull(answersong)) {
				tv_set_answer.setText(answer_nan + answercount + answer_an
						+ answerscene + model);
				answerbtn.setChecked(Boolean.parseBoolean(answerflag));
			} else {
				answerbtn.setChecked(false);
				tv_set_answer.setText(Util.getResouceStr(R.string.set_answer));
			}
			// 设置静音情景初始化
			if (SharedContent.CheckTextNull(mutesong)) {
				tv_set_mute.setText(mute_as + mutescene + model);
				mutebtn.setChecked(Boolean.parseBoolean(muteflag));
			} else {
				tv_set_mute.setText(Util.getResouceStr(R.string.set_mute));
				mutebtn.setChecked(false);
			}
		} else {
			tv_set_mute.setText(Util.getResouceStr(R.string.set_mute));
			mutebtn.setChecked(false);
			answerbtn.setChecked(false);
			tv_set_answer.setText(Util.getResouceStr(R.string.set_answer));
		}
	}
	
	public void initdata() {
		// Fills the card with fixed values instead of the database row. For week "0000110",
		// indices 4 and 5 show red on iv5 and iv6, and the rest stay plain.
		scenevalue = "开车";
		starttime = "10:10";
		endtime = "11:11";
		ordersong = "开车";
		ordersongid = "";
		week = "0000110";
		repeatvalue = "1";
		ordersetno = "000000000";
		orderflag = "1";
		// Uses "------" as the separator, while initOrderScene uses "——" between the same two
		// times.
		String timevalue = starttime + "------" + endtime;
		tv_right_addscene.setVisibility(View.GONE);
		order_tv_scene.setText(scenevalue);
		order_tv_time.setText(timevalue);
		order_tv_song.setText(ordersong);
		if (repeatvalue.equals("1")) {
			order_tv_repeat.setVisibility(View.VISIBLE);
		} else {
			order_tv_repeat.setVisibility(View.INVISIBLE);
		}

		if (orderflag.equals("1")) {
			slipbtn.setChecked(true);
		} else {
			slipbtn.setChecked(false);
		}
		// Any week string that is not exactly seven characters leaves all seven day images as they
		// were.
		if (week.length() == 7) {
			if (week.substring(0, 1).equals("1")) {
				iv1.setImageResource(R.drawable.mon_small_red);
			} else {
				iv1.setImageResource(R.drawable.mon_small);
			}

			if (week.substring(1, 2).equals("1")) {
				iv2.setImageResource(R.drawable.tue_small_red);
			} else {
				iv2.setImageResource(R.drawable.tue_small);
			}

			if (week.substring(2, 3).equals("1")) {
				iv3.setImageResource(R.drawable.wed_small_red);
			} else {
				iv3.setImageResource(R.drawable.wed_small);
			}

			if (week.substring(3, 4).equals("1")) {
				iv4.setImageResource(R.drawable.thir_small_red);
			} else {
				iv4.setImageResource(R.drawable.thir_small);
			}

			if (week.substring(4, 5).equals("1")) {
				iv5.setImageResource(R.drawable.fri_small_red);
			} else {
				iv5.setImageResource(R.drawable.fri_small);
			}

			if (week.substring(5, 6).equals("1")) {
				iv6.setImageResource(R.drawable.sat_small_red);
			} else {
				iv6.setImageResource(R.drawable.sat_small);
			}

			if (week.substring(6, 7).equals("1")) {
				iv7.setImageResource(R.drawable.sun_small_red);
			} else {
				iv7.setImageResource(R.drawable.sun_small);
			}
		}
		if (scenevalue.equals("开车")) {      
			iv_scene.setImageResource(R.drawable.car_small_order);
		} else if (scenevalue.equals("漏话")) {
			iv_scene.setImageResource(R.drawable.missing_small_order);
		} else if (scenevalue.equals("开会")) {
			iv_scene.setImageResource(R.drawable.meeting_small_order);
		} else if (scenevalue.equals("出国")) {
			iv_scene.setImageResource(R.drawable.foreign_small_order);
		} else if (scenevalue.equals("漫游")) {
			iv_scene.setImageResource(R.drawable.gloable_small_order);
		} else if (scenevalue.equals("休假")) {
			iv_scene.setImageResource(R.drawable.holiday_small_order);
		} else if (scenevalue.equals("上课")) {
			iv_scene.setImageResource(R.drawable.classes_small_order);
		} else if (scenevalue.equals("静音")) {
			iv_scene.setImageResource(R.drawable.mute_small_order);
		}
		delete.setVisibility(View.GONE);
		try {
			tv_tiptime.setText(SharedContent.nextWorkTime(starttime, endtime,
					week, repeatvalue));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Schedules the per-second task only on the first call, because a TimerTask can be
		// scheduled only once.
		if (flushflag) {
			timer.schedule(task, 1000, 1 * 1000);
			flushflag = false;
		}
		lin_order.setVisibility(View.VISIBLE);
		tv_right_addscene.setVisibility(View.GONE);
		
	}
	
	public void initOrderScene() {
		// Three outcomes: no row shows the "add scene" entry and hides the card; a row with an
		// empty orderscene changes nothing; a filled row renders the card and starts the tick
		// timer once.
		SQLiteBean initsql = dbManager.QueryBundingNumberContent();
		if (initsql != null) {

			if (SharedContent.CheckTextNull(initsql.orderscene)) {// 如果数据库有值
				System.out.println("-----+++++++=------");
				scenevalue = initsql.orderscene;
				starttime = initsql.starttime;
				endtime = initsql.endtime;
				ordersong = initsql.ordersong;
				ordersongid = initsql.ordersongid;
				week = initsql.weekvalue;
				repeatvalue = initsql.isrepeat;
				ordersetno = initsql.ordersetno;
				orderflag = initsql.orderflag;
				// Start and end are shown as stored, e.g. "08:00" and "09:00" become
				// "08:00——09:00".
				String timevalue = starttime + "——" + endtime;
				tv_right_addscene.setVisibility(View.GONE);
				order_tv_scene.setText(scenevalue);
				order_tv_time.setText(timevalue);
				order_tv_song.setText(ordersong);
				UtilLog.e("MainFragment----repeatvalue", repeatvalue);
				// repeatvalue "1" shows the repeat label; any other value makes it invisible but
				// keeps its space in the layout.
				if (repeatvalue.equals("1")) {
					System.out.println("=====8888===repeatvalue" + repeatvalue);
					order_tv_repeat.setVisibility(View.VISIBLE);
				} else {
					order_tv_repeat.setVisibility(View.INVISIBLE);
				}

				// Only orderflag "1" turns the card switch on; every other value, empty included,
				// turns it off.
				if (orderflag.equals("1")) {
					slipbtn.setChecked(true);
				} else {
					slipbtn.setChecked(false);
				}
				// Each character maps to one image, e.g. "1010100" turns iv1, iv3 and iv5 red and
				// leaves iv2, iv4, iv6 and iv7 plain.
				if (week.length() == 7) {
					if (week.substring(0, 1).equals("1")) {
						iv1.setImageResource(R.drawable.mon_small_red);
					} else {
						iv1.setImageResource(R.drawable.mon_small);
					}

					if (week.substring(1, 2).equals("1")) {
						iv2.setImageResource(R.drawable.tue_small_red);
					} else {
						iv2.setImageResource(R.drawable.tue_small);
					}

					if (week.substring(2, 3).equals("1")) {
						iv3.setImageResource(R.drawable.wed_small_red);
					} else {
						iv3.setImageResource(R.drawable.wed_small);
					}

					if (week.substring(3, 4).equals("1")) {
						iv4.setImageResource(R.drawable.thir_small_red);
					} else {
						iv4.setImageResource(R.drawable.thir_small);
					}

					if (week.substring(4, 5).equals("1")) {
						iv5.setImageResource(R.drawable.fri_small_red);
					} else {
						iv5.setImageResource(R.drawable.fri_small);
					}

					if (week.substring(5, 6).equals("1")) {
						iv6.setImageResource(R.drawable.sat_small_red);
					} else {
						iv6.setImageResource(R.drawable.sat_small);
					}

					if (week.substring(6, 7).equals("1")) {
						iv7.setImageResource(R.drawable.sun_small_red);
					} else {
						iv7.setImageResource(R.drawable.sun_small);
					}
				}
				// A scene name outside these eight literals leaves iv_scene showing its previous
				// image.
				if (scenevalue.equals("开车")) {     
					iv_scene.setImageResource(R.drawable.car_small_order);
				} else if (scenevalue.equals("漏话")) {
					iv_scene.setImageResource(R.drawable.missing_small_order);
				} else if (scenevalue.equals("开会")) {
					iv_scene.setImageResource(R.drawable.meeting_small_order);
				} else if (scenevalue.equals("出国")) {
					iv_scene.setImageResource(R.drawable.foreign_small_order);
				} else if (scenevalue.equals("漫游")) {
					iv_scene.setImageResource(R.drawable.gloable_small_order);
				} else if (scenevalue.equals("休假")) {
					iv_scene.setImageResource(R.drawable.holiday_small_order);
				} else if (scenevalue.equals("上课")) {
					iv_scene.setImageResource(R.drawable.classes_small_order);
				} else if (scenevalue.equals("静音")) {
					iv_scene.setImageResource(R.drawable.mute_small_order);
				}
				delete.setVisibility(View.GONE);
				// If SharedContent.nextWorkTime throws, the exception is only printed and
				// tv_tiptime keeps its old text.
				try {
					tv_tiptime.setText(SharedContent.nextWorkTime(starttime,
							endtime, week, repeatvalue));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flushflag) {
					timer.schedule(task, 1000, 1 * 1000);
					flushflag = false;
				}
				lin_order.setVisibility(View.VISIBLE);
				tv_right_addscene.setVisibility(View.GONE);
			}

		} else {
			tv_right_addscene.setVisibility(View.VISIBLE);
			lin_order.setVisibility(View.GONE);
		}
	}

	// 从数据库获取缺省情景铃声
	public void getDefaultSceneRing() {
		// Rebuilt on each call. Without a database row the map stays empty, so changeRing falls
		// back to the default ring name and an empty id.
		defaultring = new HashMap<String, String>();
		SQLiteBean contentbean = dbManager.QueryBundingNumberContent();
		if (contentbean != null) {
			defaultring.put("car", contentbean.car);
			defaultring.put("carid", contentbean.carid);
			defaultring.put("meeting", contentbean.meeting);
			defaultring.put("meetingid", contentbean.meetingid);
			defaultring.put("classes", contentbean.classes);
			defaultring.put("classesid", contentbean.classesid);
			defaultring.put("missing", contentbean.missing);
			defaultring.put("missingid", contentbean.missingid);
			defaultring.put("mute", contentbean.mute);
			defaultring.put("muteid", contentbean.muteid);
			defaultring.put("gloable", contentbean.gloable);
			defaultring.put("gloableid", contentbean.gloableid);
			defaultring.put("foreign", contentbean.foreign);
			defaultring.put("foreignid", contentbean.foreignid);
			defaultring.put("holiday", contentbean.holiday);
			defaultring.put("holidayid", contentbean.holidayid);
		}
	}

	// 更改对应铃声
	public void changeRing(String scene, String sceneid) {
		// With an empty id, first_rightnow cannot set now mode and sends the user to BuyFragment.
		if (SharedContent.CheckTextNull(defaultring.get(scene))) {
			first_song.setText(defaultring.get(scene));
		} else {
			first_song.setText(Util.getResouceStr(R.string.defaultringname));
		}
		if (SharedContent.CheckTextNull(defaultring.get(sceneid))) {
			first_songid.setText(defaultring.get(sceneid));
		} else {
			first_songid.setText("");
		}
	}

	// 滚动更改对应铃声
	public void changeRingrotate(String name) {
		// The displayed scene name is matched against string resources. A name that matches none
		// leaves first_song and first_songid unchanged.
		if (name.equals(Util.getResouceStr(R.string.car))){			
			changeRing("car", "carid");
		} else if (name.equals(Util.getResouceStr(R.string.metting))){
			changeRing("meeting", "meetingid");
		} else if (name.equals(Util.getResouceStr(R.string.mute))){
			changeRing("mute", "muteid");
		} else if (name.equals(Util.getResouceStr(R.string.missing))){
			changeRing("missing", "missingid");
		} else if (name.equals(Util.getResouceStr(R.string.foreign))){
			changeRing("foreign", "foreignid");
		} else if (name.equals(Util.getResouceStr(R.string.gloable))){
			changeRing("gloable", "gloableid");
		} else if (name.equals(Util.getResouceStr(R.string.holiday))){
			changeRing("holiday", "holidayid");
		} else if (name.equals(Util.getResouceStr(R.string.classs))){
			changeRing("classes", "classesid");
		}
	}

	private class Changed implements Slipbutton.OnChangedListener {
		@Override
		public void OnChanged(Slipbutton slipbtn, boolean checkstate) {
			// Each switch is identified by its view id. Each branch re-reads the database row
			// before acting, so the fields reflect the latest stored state.
			switch (slipbtn.getId()) {

			// Only Slipbuttons report here, so order_tv1 is mutebtn, not the TextView with the
			// same id inside lin_order.
			case R.id.order_tv1:

				// Switching mute on: with no mute song id the user is sent to MuteFragment to pick
				// one; otherwise muteflag "true" is stored, the switch is reloaded from the
				// database, and a server request may follow.
				if (checkstate) {
					sql = dbManager.QueryBundingNumberContent();
					if (sql != null) {
						String muteflag = sql.muteflag;
						mutescene = sql.mutescene;
						String phonenumber = sql.phonenumber;
						mutesong = sql.mutesong;
						mutesetno = sql.mutesetno;
						mutesongid = sql.mutesongid; 
						UtilLog.e("111111", "1111111   "+mutesongid);
						if (!SharedContent.CheckTextNull(mutesongid)) {
							MuteFragment fragment = new MuteFragment(context);
							showFragment(fragment);
						}else{
							if(SharedContent.CheckTextNull(phonenumber)){
								sql = new SQLiteBean();
								ContentValues cv = new ContentValues();
								cv.put("muteflag", "true");
								dbManager.UpdateBean(cv,
										SharedContent.phoneNumber);
								sql = dbManager.QueryBundingNumberContent();
								muteflag = sql.muteflag;
								mutebtn.setChecked(Boolean
										.parseBoolean(muteflag));
								
								// The stored volume is decrypted only when present; an absent
								// value stays empty and never equals "0".
								String mVolume = mPerferences.getString("mVolume", ""); 
								if(SharedContent.CheckTextNull(mVolume))
								{
									mVolume = Encrypt.decrypt(mPerferences.getString("mVolume", "")); 
								}
								
								// Only a stored volume of "0" sends the now-type set request with
								// the mute song id. Otherwise only the database flag changes.
								if (mVolume.equals("0")) 
								{
									// setToneKind 3 makes the 310 reply save the returned set number
									// under string_muteno and mutesetno.
									setToneKind = 3;
									setscenetone = new SetSceneTone(p_h);
									setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, phonenumber, mutesongid, SharedContent.SETTYPE_NOW, null, null, null, 0, "1", null, null);
									MuteBroadcastRecevier.muteToneInForce = false;
									UtilLog.e("111111", "1111111222    "+mutesongid);
									startPbarU();									
								}
							}
						}
					} else {
						MuteFragment fragment = new MuteFragment(context);
						
						showFragment(fragment);
					}

				} else {
					// Switching mute off always stores muteflag "false" when a phone number is
					// known. The reset request is sent only if the decrypted "string_muteno"
					// equals the stored mutesetno.
					UtilLog.e("11111", "2222222222   "+mutesongid);
					muteno = mPerferences.getString("string_muteno", "");
					UtilLog.e("mainFragmentMuteno", muteno + "   =====   "+ mutesetno);
					sql = dbManager.QueryBundingNumberContent();
					if (sql != null) {
						muteflag = sql.muteflag;
						mutescene = sql.mutescene;
						mutesong = sql.mutesong;
						mutesetno = sql.mutesetno;
						mutesongid = sql.mutesongid;
					}
					if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
						ContentValues cv = new ContentValues();
						cv.put("muteflag", "false");
						dbManager.UpdateBean(cv,SharedContent.phoneNumber);
					}
					if (SharedContent.CheckTextNull(muteno)) {
						
							muteno = Encrypt.decrypt(mPerferences.getString(
									"string_muteno", ""));
							UtilLog.e("mainFragmentMuteno", muteno + "   =====   "+ mutesetno);
						if(muteno.equals(mutesetno)){	
							// setToneKind 5 has no branch of its own in reqXmlSucessed, so its
							// success reply switches the header to standard mode.
							setToneKind = 5;
							UtilLog.e("11111","11111111111111111");
							setscenetone = new SetSceneTone(p_h);
							setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER,SharedContent.phoneNumber, "000000", SharedContent.SETTYPE_NOW,null, null, null,0, null, null, null);
							// The stored set number is replaced by the encrypted "1". The next
							// switch-off compares "1" with mutesetno instead of the old number.
							mEditor = mPerferences.edit();  
							mEditor.putString("string_muteno", Encrypt.encrypt("1"));  
							mEditor.commit();
							mutebtn.setChecked(false);
							startPbarU();									
						}else{
							mutebtn.setChecked(false);
						}

					}else {
						mutebtn.setChecked(false);
					}
				}
				break;

			case R.id.order_tv4:
				// Switching answer on follows the mute pattern: no answer song id opens
				// AnswerFragment, otherwise answerflag "true" is stored and the switch is
				// reloaded. No server request is sent.
				if (checkstate) {
					sql = dbManager.QueryBundingNumberContent();
					if (sql != null) {
						String answerflag = sql.answerflag;
						answersong = sql.answersong;
						answersongid = sql.answersongid;
						UtilLog.e("answersongid", answersongid+"   1");
						if (!SharedContent.CheckTextNull(answersongid)) {
							AnswerFragment fragment = new AnswerFragment(
									context);
							showFragment(fragment);
						} else if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
							sql = new SQLiteBean();
							ContentValues cv = new ContentValues();
							cv.put("answerflag", "true");
							dbManager.UpdateBean(cv,
									SharedContent.phoneNumber);
							sql = dbManager.QueryBundingNumberContent();
							answerflag = sql.answerflag;
							// Util.resetNewCallsFlag is called with the context after the answer
							// flag has been stored.
							Util.resetNewCallsFlag(context);

							answerbtn
									.setChecked(Boolean.parseBoolean(answerflag));

						}
					} else {
						AnswerFragment fragment = new AnswerFragment(context);
						showFragment(fragment);
					}
				} else {
					// Switching answer off writes answerflag "false" only when an answer song id
					// exists; otherwise the switch is just turned off.
					UtilLog.e("111", "11122233445   "+answersongid);
					sql = dbManager.QueryBundingNumberContent();
					if (sql != null) {
						answersong = sql.answersong;
						answersongid = sql.answersongid;
						UtilLog.e("answersongid", answersongid+"   1");
					}
					if (SharedContent.CheckTextNull(answersongid)) {
						sql = new SQLiteBean();
						ContentValues cv = new ContentValues();
						cv.put("answerflag", "false");
						dbManager.UpdateBean(cv, number);
						sql = dbManager.QueryBundingNumberContent();
						answerflag = sql.answerflag;
						answerbtn.setChecked(Boolean.parseBoolean(answerflag));						
					} else {
						answerbtn.setChecked(false);
					}
				}				

				break;

			// 更新订阅情景音 定时生效关闭
			case R.id.order_slipbtn:
				// modAction and onoroff tell the 312 handlers this was a toggle and what state was
				// asked for, so a failure can put the switch back.
				modAction = "update";
				modscenetoneset = new ModSceneToneSet(p_h);
				UtilLog.e("MainFragment---" + ordersetno, ordersetno);
				System.out.println("----" + checkstate);
				// Both branches send the same update request with the card's stored values. They
				// differ only in STATUS_ON or STATUS_OFF and the onoroff value, and repeatvalue
				// "1" selects SETTYPE_REPEAT.
				if (checkstate) {

					// The progress indicator is stopped by whichever REQUEST_MODSCENETONESET reply
					// or error arrives.
					startPbarU();
					onoroff = "1";
					String timerepeat;
					if (repeatvalue.equals("1")) {
						timerepeat = SharedContent.SETTYPE_REPEAT;
					} else {
						timerepeat = SharedContent.SETTYPE_SINGLE;
					}
					modscenetoneset.getModSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER,
							SharedContent.phoneNumber, ordersetno, SharedContent.OPTYPE_UPDATE,
							timerepeat, ordersongid, week, starttime,
							endtime, SharedContent.STATUS_ON);

				} else {
					startPbarU();
					onoroff = "0";
					String timerepeat;
					if (repeatvalue.equals("1")) {
						timerepeat = SharedContent.SETTYPE_REPEAT;
					} else {
						timerepeat = SharedContent.SETTYPE_SINGLE;
					}
					modscenetoneset.getModSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER,
							SharedContent.phoneNumber, ordersetno, SharedContent.OPTYPE_UPDATE,
							timerepeat, ordersongid, week, starttime,
							endtime, SharedContent.STATUS_OFF);

				}
				break;
			default:
				break;
			}
		}
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new Handler();

			// Each case is keyed by the id of the view that was tapped. first_addscene falls
			// through to tv_right_addscene.
			switch (v.getId()) {
			// 打开WiFi设置
			case R.id.main_top:
				// Reached only once run() or the connectivity receiver has attached this listener
				// to main_top on its offline path.
				RBTApp.getInstance().currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			case R.id.first_starand:
				SetSceneTone setTone = new SetSceneTone(p_h);
				// setToneKind 1 makes the 310 reply switch the header back to standard mode.
				setToneKind =1;
				// Without a bound number no request is sent and a toast asks the user to bind one
				// first.
				if(!"".equals(number))
				{
					// Allows a 400067 reply to this request to open OrdersceneFragment in
					// reqXmlOtherResult.
					nowInvalidateorOrderScene=true;
					setTone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, number,"000000", SharedContent.SETTYPE_NOW, "", "", "", 0, "", "", "");
				}
				else
				{
					showTextToast(context,"切换操作之前，请绑定号码！");
				}
				break;
			case R.id.first_rightnow:
				// Set before the checks, so even a rejected tap leaves setToneKind at 2 for the
				// next set-tone reply.
				setToneKind = 2;
				if (!SharedContent
						.CheckTextNull(first_songid.getText().toString())) {
					
					BuyFragment buy = new BuyFragment(context, tv_selected.getText()
							.toString());
					skiptoFragment(buy, "BuyFragment");
					showTextToast(
							context,
							Util.getResouceStr(R.string.judgesongid));
				} else {
					if (!SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
						showTextToast(context, "请先绑定手机号码！");
					}else{                                                     //分钟的获取方式
					// Duration in minutes from the wheels, e.g. hour 1 and minute 30 give 1 × 60 +
					// 30 = 90. Zero is rejected with a toast.
					int times = Integer.parseInt(hour_adapter.getValues())*60 + Integer.parseInt(minute_adapter.getValues());
					if(times==0){
						showTextToast(context,"持续的时间应大于0分钟！");
					}else{
						lasttimes = times;
						// The start time is kept as "yyyy.MM.dd HH:mm:ss". The success reply
						// passes it with lasttimes to Util.getAddDate to show the expiry.
						SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						nowtime = df.format(curDate);

						startPbarU();
						nowInvalidateorOrderScene = true;
						setscenetone = new SetSceneTone(p_h);

						setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, SharedContent.phoneNumber,
											first_songid.getText().toString(),SharedContent.SETTYPE_NOW, 
														null, null, null,times, null, null, null);
					  }
				   }
				}
				break;
			case R.id.first_song:
				// The selected scene name is stored in RBTApp before BuyFragment opens with the
				// same name.
				RBTApp.getInstance().selected_mode = tv_selected.getText().toString();
				BuyFragment buy = new BuyFragment(context, RBTApp.getInstance().selected_mode);
			    skiptoFragment(buy,"BuyFragment");
				break;
			case R.id.mute_all:
				MuteFragment mute = new MuteFragment(context);
				
				showFragment(mute);
				break;
			case R.id.answer_all:
				AnswerFragment answer = new AnswerFragment(context);
				showFragment(answer);
				break;
			// 增加 订阅情景音
			case R.id.first_addscene:

			case R.id.tv_right_addscene:
				AddsceneFragment addSceFragment = new AddsceneFragment(context);
				Bundle options = new Bundle();
				// "add" opens AddsceneFragment for a new scene; the swrap tap passes "update" to
				// edit the existing one.
				options.putString("key", "add");
				addSceFragment.setArguments(options);
				skiptoFragment(addSceFragment,"AddsceneFragment");
				break;
			// 修改闹钟
			case R.id.swrap:
				System.out.println("--------单击事件---------");
				// isClick is false when the touch listener saw this gesture move more than 10 px,
				// so ending a swipe does not open the editor.
				if (isClick) {
					AddsceneFragment addsceFragment = new AddsceneFragment(context);
					Bundle options2 = new Bundle();
					options2.putString("key", "update");
					addsceFragment.setArguments(options2);
					skiptoFragment(addsceFragment,"AddsceneFragment");
				}

				break;

			case R.id.delete_swrap:
				// modAction "delete" makes a successful 312 reply clear the order columns and show the
				// add entry again.
				modAction = "delete";
				UtilLog.e("MainFragment---" + ordersetno, ordersetno);
				startPbarU();
				modscenetoneset = new ModSceneToneSet(p_h);
				String timerepeat;
				String ordeEnable = "";
				if (repeatvalue.equals("1")) {
					timerepeat = SharedContent.SETTYPE_REPEAT;
				} else {
					timerepeat = SharedContent.SETTYPE_SINGLE;
				}
				// The delete request repeats the card's current state: orderflag "1" maps to
				// STATUS_ON and anything else to STATUS_OFF.
				if (orderflag.equals("1")) {
					ordeEnable = SharedContent.STATUS_ON;
				} else {
					ordeEnable = SharedContent.STATUS_OFF;
				}
				modscenetoneset.getModSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER,SharedContent.phoneNumber, ordersetno, SharedContent.OPTYPE_DELETE, timerepeat,ordersongid, week, starttime,endtime, ordeEnable);
				break;

			default:
				break;
			}

		}

	}

	private class Selected implements CircleLayout.OnItemSelectedListener {

		@Override
		public void onItemSelected(View view, int position, long id,
				String name, View prevSelect) {
			// Updates the selected name, then the ring, then swaps icons: the previous item gets
			// its black drawable and the new one its coloured drawable. Positions outside 0–4 keep
			// their background.
			SharedContent.tipCircleLayout(name, -110, 150);
			tv_selected.setText(name);
			changeRingrotate(name);
			switch (((CircleImageView) prevSelect).getPosition()) {
			case 0:
				prevSelect.setBackgroundResource(R.drawable.car_black);
				break;
			case 1:
				prevSelect.setBackgroundResource(R.drawable.classes_black);
				break;
			case 2:
				prevSelect.setBackgroundResource(R.drawable.meeting_black);
				break;
			case 3:
				prevSelect.setBackgroundResource(R.drawable.mute_black);
				break;
			case 4:
				prevSelect.setBackgroundResource(R.drawable.missing_black);
				break;
			}
			switch (((CircleImageView) view).getPosition()) {
			case 0:
				view.setBackgroundResource(R.drawable.car);
				break;
			case 1:
				view.setBackgroundResource(R.drawable.classes);
				break;
			case 2:
				view.setBackgroundResource(R.drawable.meeting);
				break;
			case 3:
				view.setBackgroundResource(R.drawable.mute);
				break;
			case 4:
				view.setBackgroundResource(R.drawable.missing);
				break;
			}
		}

	}

	/**
	 * 定时生效执行铃声切换
	 */
	//每隔一秒执行跑方法！
	Handler handler = new Handler() {
		// One message per second from each timer. what 1 refreshes the next-work-time text and
		// re-queries the server when a subscribed window boundary just passed; what 2 re-queries
		// around the now-mode expiry shown in the header.
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// Both formats share one timestamp, so the HH:mm and HH:mm:ss strings describe the
			// same instant.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String time = df.format(curDate);
			String times = sdf.format(curDate);
			if(msg.what == 1){
				try {
					tv_tiptime.setText(SharedContent.nextWorkTime(starttime, endtime, week, repeatvalue));
					
					System.out.println("-------yuyue--"+SharedContent.orderValidate +"--"+ time+"--" + starttime+ "--" + endtime+" tv_tiptime"+ tv_tiptime.getText().toString().trim());
					// Fires only in the one second that equals starttime or endtime plus ":30",
					// e.g. start "08:00" at 08:00:30. It also needs SharedContent.orderValidate
					// "1" and the card switch on, and it shows the loading row before the query.
					if ("1".equals(SharedContent.orderValidate)
							&& ((starttime+":30").equals(times)||(endtime+":30").equals(times))
							&& slipbtn.getChecked()) {
						changeVisable(4);
						// 下载铃声 存入数据库更新缓存
						QrySceneToneSet toneSet = new QrySceneToneSet(p_h);
						toneSet.getSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER, SharedContent.phoneNumber, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				// An empty header time, or one of five characters or fewer, skips the check.
				// Without this, the substring below could fail on short text.
				if (!SharedContent.CheckTextNull(first_top_time.getText()
						.toString())) {
					return;
				} else if (first_top_time.getText().toString().length() <= 5) {
					return;
				}

				System.out.println("------------------////////////--------"+isNowValidate+"--"+ first_top_time.getText().toString().replace(Util.getResouceStr(R.string.troom), "").trim().substring(0, 5) +"---" + times);
				try {
					// The first five characters after removing the troom string are read as HH:mm,
					// e.g. "12:40". The query fires at 12:40:59, at 12:40:29, and at
					// SharedContent.getAddMinute("12:40", 5) plus ":00", but only while
					// isNowValidate is true.
					if (isNowValidate
							&& ((first_top_time.getText().toString().replace(Util.getResouceStr(R.string.troom), "").trim().substring(0, 5)+":59").equals(times)
							|| (first_top_time.getText().toString().replace(Util.getResouceStr(R.string.troom), "").trim().substring(0, 5)+":29").equals(times)
							|| (SharedContent.getAddMinute(first_top_time.getText().toString().replace(Util.getResouceStr(R.string.troom), "").trim().substring(0, 5), 5)+":00").equals(times))) 
					{
						changeVisable(4);
						QrySceneToneSet toneSet = new QrySceneToneSet(p_h);
						toneSet.getSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER, SharedContent.phoneNumber, "");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void run() {
		// wifi_state 0 or 1 means offline and 3 online, as set by the receiver and
		// setDefaultState.
		UtilLog.e("========wifi_state=========", wifi_state+"");
		// Offline wins over an empty number. Only an online device with a bound number reaches the
		// query.
		if ("".equals(number)||wifi_state==1 ||wifi_state==0) {
			if (wifi_state == 1||wifi_state==0) {
				Click click = new Click();

				// The offline panel is shown, and the header becomes a button that opens the Wi-Fi
				// settings.
				setWidgetVisible(no_wifi);
				main_top.setClickable(true);
				main_top.setOnClickListener(click);
			}else{
				standrd.setVisibility(View.GONE);
				top_iv.setBackgroundDrawable(null);
				two_linlayout.setVisibility(View.VISIBLE);
				first_linlayout.setVisibility(View.VISIBLE);
				no_wifi.setVisibility(View.GONE);
				main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
				main_top.setClickable(false);
				top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
				top_tv.setText("标准模式");
				first_top_time.setText("当前播放为普通彩铃");
				first_top_song.setText("");
			}
		} else {			
			// Shows the loading row until the REQUEST_QRYSCENETONESET reply or error hides it.
			// Before the first onResume toneSet is null and no query is sent.
			setWidgetVisible(list_more_loading_linear);
			if (toneSet != null) {
				toneSet.getSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER, number, "1");
			}
		}

	}

	private QrySceneToneSet toneSet;
	// Receives CONNECTIVITY_ACTION while resumed. An available active network leads to run() or
	// the standard header, depending on whether a number is bound; no network shows the offline
	// panel.
	private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Both branches below overwrite this value, so wifi_state ends as 3 or 1 after every
			// broadcast.
			wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			Click click = new Click();
			ConnectivityManager connectivityManager = (ConnectivityManager) RBTApp.getInstance().currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

			if (networkinfo != null && networkinfo.isAvailable()) {
				wifi_state = 3;
				no_wifi.setVisibility(View.GONE);

				if (!"".equals(number)) {
					// run() sees wifi_state 3 and a bound number, so it starts the scene-setting
					// query.
					p_h.post(MainFragment.this);
				} else{
					no_wifi.setVisibility(View.GONE);
					list_more_loading_linear.setVisibility(View.GONE);
					top_iv.setBackgroundDrawable(null);
					two_linlayout.setVisibility(View.VISIBLE);
					first_linlayout.setVisibility(View.VISIBLE);
					main_top.setClickable(false);
					//标准模式图片
					top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
					top_tv.setText("标准模式");
					standrd.setVisibility(View.GONE);
					first_top_time.setText("当前播放为普通彩铃");
					first_top_song.setText("");
				}
			} else {
				wifi_state = 1;
				setWidgetVisible(no_wifi);	
				main_top.setClickable(true);
				main_top.setOnClickListener(click);
			}
		}

	};

	@Override
	protected void reqXmlSucessed(Message msg) {
		
		super.reqXmlSucessed(msg);
		// msg.arg1 carries the request code, which selects how msg.obj is cast.
		switch (msg.arg1) {
         
		// 查询用户情景铃声
		case FusionCode.REQUEST_QRYUSERSCENETONE:
			EntryQryUserSceneTone userToneEntry = (EntryQryUserSceneTone) msg.obj;
			// The size test holds for any list, so only a null list skips storing. On success the
			// number is remembered, the tones are inserted, and the ring names are re-read.
			if (userToneEntry.getSceneToneInfos() != null&& userToneEntry.getSceneToneInfos().size() >= 0) {
				SharedPreferences.Editor mEditor = sp.edit();
				mEditor.putString("ch_number", number); 
				mEditor.commit();
				// 下载铃声 存入数据库更新缓存
				DBHepler.getInstance().insert(
						userToneEntry.getSceneToneInfos(), number, dbManager);
				getDefaultSceneRing();
				changeRingrotate(tv_selected.getText().toString());
			}
			break;

		// 设置情景铃声
		case FusionCode.REQUEST_SETSCENETONE:
		//设置即时模式	
			if(setToneKind ==2){
				
				// Now-mode success: the header shows the selected scene and its song, with an
				// expiry derived from nowtime and lasttimes. The expiry check on nowTimer is then
				// started once.
				standrd.setVisibility(View.VISIBLE);
				top_iv.setBackgroundDrawable(null);
				UiService.setNowMode(tv_selected.getText().toString(), top_iv,top_tv);
				first_top_song.setText(first_song.getText().toString());
				
				UtilLog.e("=========nowtime======", nowtime);
				
				first_top_time.setText(Util.getAddDate(nowtime, String	.valueOf(lasttimes))+"   截止");
				isNowValidate = true;
				if (nowflushflag) {
					// 第二个Timer 实现即时模式单次试听到期时间倒计时
					nowTimer.schedule(nowTask, 1000, 1 * 1000);
					nowflushflag = false;

				}
				// Each of the three branches ends by stopping the progress indicator started by
				// the request.
				stopPbarU();
			}
			// 设置静音情景铃声
			else if(setToneKind == 3){
				
				standrd.setVisibility(View.VISIBLE);
				top_iv.setBackgroundDrawable(null);
				UiService.setNowMode(mutescene, top_iv, top_tv);
				first_top_song.setText(mutesong);
				
				UtilLog.e("=========nowtime======", nowtime);
				first_top_time.setText("");
				// The returned set number is stored encrypted under "string_muteno" and in the
				// database column mutesetno. The mute-off path compares these two values.
				EntrySetSceneTone setToneEntry = (EntrySetSceneTone) msg.obj;
				String setNo = setToneEntry.getSetNo();
				mEditor = mPerferences.edit();  
				mEditor.putString("string_muteno", Encrypt.encrypt(setNo));  
				mEditor.commit();
				ContentValues cv = new ContentValues();
				cv.put("mutesetno", setNo);
				UtilLog.e("mutemainfragment", setNo+"    mutemainfragment");
				dbManager.UpdateBean(cv, SharedContent.phoneNumber);
				stopPbarU();
			}
			// 切换回标准模式
			else {
				// Reached for setToneKind 1, 5 and any other value except 2 and 3. It restores the
				// standard-mode header.
				standrd.setVisibility(View.GONE);
				top_iv.setBackgroundDrawable(null);
				top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources()
						.getDrawable(R.drawable.new_biaozhun));
				main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
				top_tv.setText("标准模式");
				standrd.setVisibility(View.GONE);
				first_top_time.setText("当前播放为普通彩铃");
				first_top_song.setText("");
				stopPbarU();
			}
			break;
		
		// 查询情景铃声设置
		case FusionCode.REQUEST_QRYSCENETONESET:
	
			// A successful query always reveals both content panels and hides the loading and
			// offline views, whatever the reply holds.
			list_more_loading_linear.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.VISIBLE);
			first_linlayout.setVisibility(View.VISIBLE);
			no_wifi.setVisibility(View.GONE);
			main_top.setClickable(false);
			main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
			main_top.setClickable(false);
			EntryQrySceneToneSet toneEntry = (EntryQrySceneToneSet) msg.obj;
			// 保存订阅情景音信息
			Util.insertOrderSceneValues(toneEntry.getOrderSetInfos(), dbManager);

			//显示场景和订阅信息
			initOrderScene();

			// 设置 布局
			if (toneEntry.getSceneSetInfo() != null) {
				
				int type = 0;
				String sceneType = toneEntry.getSceneSetInfo().getSceneType();
				// sceneType is parsed only when Util.isNotEmpty returns true; otherwise type stays 0
				// when passed to UiService.setMode.
				if(Util.isNotEmpty(sceneType)){
					type =Integer.parseInt(sceneType);
				}
				
				// A scene is active: UiService.setMode styles the header from the parsed type, and
				// the song name comes from the reply.
				standrd.setVisibility(View.VISIBLE);
				top_iv.setBackgroundDrawable(null);
				UiService.setMode( type, top_iv,top_tv);
				first_top_song.setText(toneEntry.getSceneSetInfo().getSceneToneName());
				
				// A non-empty end time marks a subscribed scene, and isNowValidate turns off the
				// what=2 check. Otherwise validMMs "0" gives a blank time, and any other value
				// gives a now-mode expiry from Util.getAddDate(validDate, validMMs).
				if(SharedContent.CheckTextNull(toneEntry.getSceneSetInfo().getEndtime())){
					first_top_time.setText(toneEntry.getSceneSetInfo().getEndtime()+"   截止");
					isOrderValidate = true;
					isNowValidate = false;
					
				}
				else{
					if(toneEntry.getSceneSetInfo().getValidMMs().equals("0")){
						first_top_time.setText("");
					}
					else{
						first_top_time.setText(Util.getAddDate(toneEntry.getSceneSetInfo().getValidDate(), toneEntry.getSceneSetInfo().getValidMMs()) + "   截止");
						isOrderValidate = false;
						isNowValidate = true;
						if (nowflushflag) {
							// 第二个Timer 实现即时模式单次试听到期时间倒计时
							nowTimer.schedule(nowTask, 1000, 1 * 1000);
							nowflushflag = false;
						}
					}

				}

			} else {
					
				// No active scene in the reply: standard header, with both validity flags cleared.
				top_iv.setBackgroundDrawable(null);
				top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources()
						.getDrawable(R.drawable.new_biaozhun));
				main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
				top_tv.setText("标准模式");
				standrd.setVisibility(View.GONE);
				first_top_time.setText("当前播放为普通彩铃");
				first_top_song.setText("");
				isOrderValidate = false;
				isNowValidate = false;
			}
			break;
		// 修改订阅情景音
		case FusionCode.REQUEST_MODSCENETONESET:
			// "update" stores the requested onoroff as orderflag. "delete" clears every order
			// column and shows the add entry again. Both then re-query so the header matches the
			// server.
			if (modAction.equals("update")) {
				ContentValues cv = new ContentValues();
				cv.put("orderflag", onoroff);
				dbManager.UpdateBean(cv, SharedContent.phoneNumber);
			} else if (modAction.equals("delete")) {
				 ContentValues values = new ContentValues();   //写数据库
				 values.put("orderscene", "");
				 values.put("ordersong", "");
				 values.put("ordersongid", "");
				 values.put("starttime", "");
				 values.put("endtime", "");
				 values.put("weekvalue", "");
				 values.put("isrepeat", "");
				 values.put("ordersetno", "");
				 values.put("orderflag", "");
				int state = dbManager.UpdateBean(values, SharedContent.phoneNumber);
				Log.d("MS", "State == " + state);
				tv_right_addscene.setVisibility(View.VISIBLE);
				lin_order.setVisibility(View.GONE);

				
			}
			
			QrySceneToneSet toneSet = new QrySceneToneSet(p_h);
			toneSet.getSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER, SharedContent.phoneNumber, "");
			stopPbarU();
			break;

		default:
			break;
		}

	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		
		super.reqXmlSucessed(msg);
		// Handles replies that arrived but reported a non-success result. Each case stops or
		// replaces the progress and shows the server's description.
		switch (msg.arg1) {

		// 设置情景铃声
		case FusionCode.REQUEST_SETSCENETONE:
			stopPbarU();
			EntrySetSceneTone setSceneTone = (EntrySetSceneTone) msg.obj;
			// Only result "400067" following a standard or now-mode request opens
			// OrdersceneFragment. The flag is cleared so one failed request redirects once. Mute
			// requests never set the flag, so their failures always toast.
			if ((setSceneTone.getResult().equals("400067"))&& nowInvalidateorOrderScene){
					SharedContent.BUYRING_FLAG = true;
					nowInvalidateorOrderScene = false;
					OrdersceneFragment orderscene = new OrdersceneFragment(SharedContent.context,
							RBTApp.getInstance().number);
					Bundle options = new Bundle();
					options.putString("key", "");
					orderscene.setArguments(options);
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, orderscene, "OrdersceneFragment");
					trans.addToBackStack("OrdersceneFragment");
					// commitAllowingStateLoss lets the replace go ahead even if the activity has
					// already saved its state.
					trans.commitAllowingStateLoss();
					}else {
						showTextToast(RBTApp.getInstance().currentActivity,setSceneTone.getDescription());
					}

			break;

		// 查询情景铃声设置
		case FusionCode.REQUEST_QRYSCENETONESET:

			// A failed query still renders the local card from the database, and falls back to the
			// standard header with the server's message.
			initOrderScene();
			// 隐藏 加载到底布局
			list_more_loading_linear.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.VISIBLE);
			first_linlayout.setVisibility(View.VISIBLE);
			no_wifi.setVisibility(View.GONE);
			main_top.setClickable(false);
			EntryQrySceneToneSet toneEntry = (EntryQrySceneToneSet) msg.obj;
			showTextToast(RBTApp.getInstance().currentActivity, toneEntry.getDescription());
			// 标准模式
			top_iv.setBackgroundDrawable(null);
			top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
			main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
			top_tv.setText("标准模式");
			standrd.setVisibility(View.GONE);
			first_top_time.setText("当前播放为普通彩铃");
			first_top_song.setText("");
			break;

		// 修改订阅情景音
		case FusionCode.REQUEST_MODSCENETONESET:
			EntryP mentry = (EntryP) msg.obj;
			// The switch is put back: a refused request to turn off ("0") re-checks it, and a
			// refused request to turn on unchecks it. A failed delete only shows the message.
			if (modAction.equals("update")) {
				if (onoroff.equals("0")) {
					slipbtn.setChecked(true);
				} else {
					slipbtn.setChecked(false);
				}
			} else if (modAction.equals("delete")) {

			}
			stopPbarU();
			showTextToast(RBTApp.getInstance().currentActivity,
					mentry.getDescription());

			break;
		}

	}

	/**
	 * 根据当前号码是否有值 来传不同的值
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// setDefaultState runs each time a view is created, after onCreateView has bound the
		// widgets it touches.
		super.onViewCreated(view, savedInstanceState);
		setDefaultState();
	}
	
	private void setDefaultState() {
		
		// Same online test as the connectivity receiver. It also fixes wifi_state at 3 or leaves
		// it unchanged when offline.
		ConnectivityManager connectivityManager = (ConnectivityManager) RBTApp.getInstance().currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			wifi_state = 3;
			no_wifi.setVisibility(View.GONE);
			
			// Online with a bound number posts run(), which starts the query; without a number the
			// standard header is shown directly.
			if (!"".equals(number)) {
				p_h.post(MainFragment.this);
			} else{
				top_iv.setBackgroundDrawable(null);
				two_linlayout.setVisibility(View.VISIBLE);
				first_linlayout.setVisibility(View.VISIBLE);
				main_top.setClickable(false);
				top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
				top_tv.setText("标准模式");
				standrd.setVisibility(View.GONE);
				first_top_time.setText("当前播放为普通彩铃");
				first_top_song.setText("");
			}
		} else {
				setWidgetVisible(no_wifi);	
				main_top.setClickable(true);
		}
	}
	

	// 横向滑动显示删除按钮
	View.OnTouchListener toucherListener = new View.OnTouchListener() {

		// Slides the card horizontally by the finger's movement and lays delete_order into the gap
		// on the right. With screenWidth 1080 the limit is 270, so a 400 px left drag clamps the
		// card to -270..810 and delete_order to 810..1080.
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			int height = view.getHeight();
			int width = screenWidth / 4;
			System.out.println("=---width---" + width + "---data--");
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				downRawX = lastX;
				isClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				isClick = false;
				left = view.getLeft() + dx;
				int right = view.getRight() + dx;
				if (Math.abs(left) > width) {
					left = -width;
					right = screenWidth - width;
				}
				// A rightward position is pinned to -1, so the card cannot slide past its left
				// edge.
				if (left > 0) {
					left = -1;
					right = screenWidth;
				}

				view.layout(left, 0, right, height);

				delete_order.layout((screenWidth + left), 0, screenWidth,
						height);
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// Only moves are consumed. Down and up return false, so a tap still reaches the
				// swrap click listener.
				return true;
			case MotionEvent.ACTION_UP:
				// 为点击
				if (Math.abs(event.getRawX() - downRawX) <= 10) {
					isClick = true;
				} else {
					isClick = false;
				}
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			
			return false;
		}

	};

	//这个是网络请求失败，
	@Override
	protected void reqError(Message msg) {
		
		// Transport failures land here. The progress indicator is stopped before any case runs, so
		// every request code hides it.
		stopPbarU();
		super.reqError(msg);
		switch (msg.arg1) {
		// 设置情景铃声
		case FusionCode.REQUEST_SETSCENETONE:
			
			stopPbarU();
			break;
			// 查询情景铃声设置
			case FusionCode.REQUEST_QRYSCENETONESET:

				// A failed query still shows the locally stored card and the standard header, so
				// the screen is not left on the loading row.
				initOrderScene();
				
				two_linlayout.setVisibility(View.VISIBLE);
				first_linlayout.setVisibility(View.VISIBLE);
				no_wifi.setVisibility(View.GONE);
				list_more_loading_linear.setVisibility(View.GONE);
				top_iv.setBackgroundDrawable(null);
				two_linlayout.setVisibility(View.VISIBLE);
				first_linlayout.setVisibility(View.VISIBLE);
				no_wifi.setVisibility(View.GONE);
				main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
				main_top.setClickable(false);
				top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
				top_tv.setText("标准模式");
				standrd.setVisibility(View.GONE);
				first_top_time.setText("当前播放为普通彩铃");
				first_top_song.setText("");
				stopPbarU();


			break;
			case FusionCode.REQUEST_MODSCENETONESET:
				// Same revert as in reqXmlOtherResult, with msg.obj cast to EntryP for its
				// description.
				EntryP mentry = (EntryP) msg.obj;
				if (modAction.equals("update")) {
					// Failed toggle: the switch is put back as in reqXmlOtherResult.
					if (onoroff.equals("0")) {
						slipbtn.setChecked(true);
					} else {
						slipbtn.setChecked(false);
					}
				} else if (modAction.equals("delete")) {

				}
				stopPbarU();
				showTextToast(RBTApp.getInstance().currentActivity,mentry.getDescription());
				break;
		}

	}

	public void changeVisable(int i) {

		// 1 shows only the offline panel, 2 shows the standard header with both content panels,
		// and 4 shows only the loading row. Any other value changes nothing.
		if (i == 1) {
			list_more_loading_linear.setVisibility(View.GONE);
			two_linlayout.setVisibility(View.GONE);
			first_linlayout.setVisibility(View.GONE);
			standrd.setVisibility(View.GONE);
			no_wifi.setVisibility(View.VISIBLE);
		} else if (i == 2) {
			no_wifi.setVisibility(View.GONE);
			list_more_loading_linear.setVisibility(View.GONE);
			standrd.setVisibility(View.GONE);
			top_iv.setBackgroundDrawable(null);
			top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
			top_tv.setText("标准模式");
			first_top_time.setText("当前播放为普通彩铃");
			first_top_song.setText("");
			two_linlayout.setVisibility(View.VISIBLE);
			first_linlayout.setVisibility(View.VISIBLE);
		} else if (i == 4) {
			two_linlayout.setVisibility(View.GONE);
			first_linlayout.setVisibility(View.GONE);
			standrd.setVisibility(View.GONE);
			no_wifi.setVisibility(View.GONE);
			list_more_loading_linear.setVisibility(View.VISIBLE);
		}
	}

	private class LongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

			System.out.println("--------长按事件---------");

			return false;
		}

	}

	/**
	 * 广播接受者：更改静音模式
	 */
	public class MyBroadCast extends BroadcastReceiver {

		/**
		 * Reads the "mute" extra with -1 as default. A broadcast without it is ignored; any other
		 * value goes to initMute.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilLog.e("uiParent--------","onReceive");
			int mute = intent.getIntExtra("mute", -1);
			if (mute != -1) 
				initMute(mute);
		}

	}

	@Override
	public void initMute(int mute) {
		
		// After the parent's handling: 1 re-runs the status flow through run(), 2 restores the
		// standard header, 3 shows a failure toast, and other values do nothing more.
		super.initMute(mute);
		UtilLog.e("initMute", "initMute"+mute);
		
		if(1==mute){
			p_h.post(this);
		}
		else if(2 == mute){
			no_wifi.setVisibility(View.GONE);
			list_more_loading_linear.setVisibility(View.GONE);
			top_iv.setBackgroundDrawable(null);
			two_linlayout.setVisibility(View.VISIBLE);
			first_linlayout.setVisibility(View.VISIBLE);
			top_iv.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.new_biaozhun));
			main_top.setBackgroundColor(RBTApp.getInstance().currentActivity.getResources().getColor(R.color.white));
			top_tv.setText("标准模式");
			standrd.setVisibility(View.GONE);
			first_top_time.setText("当前播放为普通彩铃");
			first_top_song.setText("");
			
		}
		else if (3 == mute) {
			showTextToast(RBTApp.getInstance().currentActivity, "静音模式设置失败!");
		}
	}
	
}
