/*
 * Lets the user create or edit a scheduled scene ring tone. The user picks one of eight scenes on
 * a five-slot circular selector, a start and end time, the weekdays and whether it repeats. The
 * "key" argument chooses the mode: "update" fills the form from the row DBManager returns, and any
 * other value starts with the car scene. On resume, the default ring for each scene is reloaded
 * from the database so the song labels follow the selected scene. Confirming checks the form and
 * sends a SetSceneTone or ModSceneToneSet request through p_h; on success the reply arrives in
 * reqXmlSucessed, which writes the form into the database and pops the fragment.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.ModSceneToneSet;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.LookActivity;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.TimepickActivity;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form state lives in these fields and the cached rootview, so a fragment brought back from the
 * back stack keeps its selections instead of being rebuilt.
 */
@SuppressLint("ValidFragment")
public class AddsceneFragment extends FragmentParent {
	/**
	 * Inflated only once; later onCreateView calls return the same view, so initWidget,
	 * setClickListener and init run a single time per instance.
	 */
	private View rootview;
	private LinearLayout back;
	private ImageButton sure_btn, cancle_btn, look_btn;
	/**
	 * Day toggles from Monday (iv1) to Sunday (iv7); a tag of "2" means selected and "1" means not
	 * selected, and Click only toggles views whose tag is one of these two.
	 */
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7;
	private SetSceneTone setscenetone;
	private ModSceneToneSet modscenetoneset;
	/**
	 * Holds the last string built by arraytoStr; each call overwrites it.
	 */
	private String datevalue;
	private TextView strttime_tv, endtime_tv, addscene_song, addscene_songid;
	/**
	 * Each entry is "0" or "1" and index i belongs to view iv(i+1); the seven entries are joined
	 * into the stored weekvalue, such as "1010000" for Monday and Wednesday.
	 */
	private String[] weekFlags = { "0", "0", "0", "0", "0", "0", "0" };// 周一到周日状态
	private CheckBox repeat_check;
	private CircleLayout cir;
	private TextView tv;
	/**
	 * Loaded from the stored isrepeat column, where "1" means repeat; saving writes "1" or "2".
	 */
	private String repeatvalue;
	/**
	 * Set number of the stored scene, only filled in update mode; it is sent with the modify
	 * request and written back after a successful modify.
	 */
	private String ordersetno;
	private DBManager dbmanager;
	/**
	 * Value of the "key" argument; it must be non-null, because init and the confirm button call
	 * equals on it.
	 */
	private String addorupdate;
	/**
	 * Maps each scene key such as "car" to its default ring name, and "carid" to that ring's id;
	 * rebuilt on every resume.
	 */
	private Map<String, String> defaultring;

	public static final String TAG = "AddsceneFragment";
	/**
	 * The position in this array is the scene index (0 to 7) used by getSceneIndex; both icon
	 * arrays below must keep the same order.
	 */
	private int[] scenes = { R.string.car, R.string.classs, R.string.metting,R.string.mute,
	R.string.missing, R.string.gloable, R.string.foreign, R.string.holiday};

	private int[] scenes_icon = { R.drawable.car_black, R.drawable.classes_black,R.drawable.meeting_black,
			R.drawable.mute_black, R.drawable.missing_black, R.drawable.gloable_black,
			R.drawable.foreign_black, R.drawable.holiday_black };
	/**
	 * Highlighted icons, used only for the scene in the selected slot.
	 */
	private int[] scenes_hightlighticon = { R.drawable.car, R.drawable.classes,
			R.drawable.meeting, R.drawable.mute, R.drawable.missing,
			R.drawable.gloable, R.drawable.foreign, R.drawable.holiday};

	private Context context;

	/**
	 * Keeps the caller's context; onCreate falls back to the activity when it is null.
	 */
	public AddsceneFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public AddsceneFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment re-created through the no-argument constructor has no context until here, and
		// DBManager needs one.
		if (context == null) {
			context = getActivity();
		}
		dbmanager = DBManager.getInstance(context);
		// The arguments must exist and carry "key"; without them this line throws.
		addorupdate = getArguments().getString("key");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String model = Build.MODEL;
		if (rootview == null) {
			// One specific device model gets its own layout; every other device uses
			// activity_addscene.
			if (model.contains("One_M8")) {
				UtilLog.e("======model=====1111111",model);
				rootview = inflater.inflate(R.layout.activity_addscene2,
						container, false);
			} else {
				UtilLog.e("======One_M8=====",model);
				rootview = inflater.inflate(R.layout.activity_addscene,
						container, false);
			}

			// initWidget must find the views first, because setClickListener and init use them,
			// and init also relies on tv and cir being set.
			initWidget(rootview);
			setClickListener();
			init();
		}
		return rootview;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page and session tracking for analytics, paired with the calls in onResume.
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		// getDefaultSceneRing must run before changeRingrotate, which reads defaultring; the
		// label's spaces are removed because addBlank inserted them between the letters.
		getDefaultSceneRing();
		changeRingrotate(tv.getText().toString().replaceAll(" ", "")); //反映当前情景模式 设置的铃声名称
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 match the start and end time pickers launched in Click, and only
		// result code 1 is taken; a returned time of "0" leaves the field unchanged.
		if (requestCode == 1 && resultCode == 1) {
			String time = data.getStringExtra("time");
			if (!time.equals("0")) {
				strttime_tv.setText(time);
			}
		} else if (requestCode == 2 && resultCode == 1) {
			String time = data.getStringExtra("time");
			if (!time.equals("0")) {
				endtime_tv.setText(time);
			}
		}
	}

	public void getDefaultSceneRing() {
		// A fresh map is built each time; if no row exists it stays empty, and changeRing then
		// shows the default ring name and a blank id.
		defaultring = new HashMap<String, String>(); // 得到默认scene对应的 ring
		SQLiteBean bean = dbmanager.QueryBundingNumberContent();
		if (bean != null) {
			defaultring.put("car", bean.car);
			defaultring.put("carid", bean.carid);
			defaultring.put("meeting", bean.meeting);
			defaultring.put("meetingid", bean.meetingid);
			defaultring.put("classes", bean.classes);
			defaultring.put("classesid", bean.classesid);
			defaultring.put("missing", bean.missing);
			defaultring.put("missingid", bean.missingid);
			defaultring.put("mute", bean.mute);
			defaultring.put("muteid", bean.muteid);
			defaultring.put("gloable", bean.gloable);
			defaultring.put("gloableid", bean.gloableid);
			defaultring.put("foreign", bean.foreign);
			defaultring.put("foreignid", bean.foreignid);
			defaultring.put("holiday", bean.holiday);
			defaultring.put("holidayid", bean.holidayid);
		}

	}

	// 根据情景显示对应的默认铃声名称与铃声id
	public void changeRing(String scene, String sceneid)
	{
		// When the stored name passes CheckTextNull it is shown; otherwise the generic default
		// name is used.
		if (SharedContent.CheckTextNull(defaultring.get(scene)))// 更换上面默认铃声名称
		{
			addscene_song.setText(defaultring.get(scene));// 默认铃声名称
		} else {
			addscene_song.setText(Util.getResouceStr(R.string.defaultringname));
		}
		if (SharedContent.CheckTextNull(defaultring.get(sceneid))) // 更换默认铃声id
		{
			addscene_songid.setText(defaultring.get(sceneid));// 换默认ring id
		} else {
			// A blank id makes the confirm and preview buttons send the user to BuyFragment
			// instead.
			addscene_songid.setText("");
		}
	}


	public void changeRingrotate(String name) { // 图片旋转,更换铃声与铃声id执行
		// The name must already be free of spaces to match a resource string; a name that matches
		// none leaves both labels as they are. Note that R.string.metting maps to the key
		// "meeting" and R.string.classs maps to "classes".
		if (name.equals(Util.getResouceStr(R.string.car))) 
		{
			changeRing("car", "carid");
		} else if (name.equals(Util.getResouceStr(R.string.metting))) 
		{
			changeRing("meeting", "meetingid");
		} else if (name.equals(Util.getResouceStr(R.string.mute))) 
		{
			changeRing("mute", "muteid");
		} else if (name.equals(Util.getResouceStr(R.string.missing))) 
		{
			changeRing("missing", "missingid");
		} else if (name.equals(Util.getResouceStr(R.string.foreign))) 
		{
			changeRing("foreign", "foreignid");
		} else if (name.equals(Util.getResouceStr(R.string.gloable))) 
		{
			changeRing("gloable", "gloableid");
		} else if (name.equals(Util.getResouceStr(R.string.holiday))) 
		{
			changeRing("holiday", "holidayid");
		} else if (name.equals(Util.getResouceStr(R.string.classs))) 
		{
			changeRing("classes", "classesid");
		} 

	}

	// 数组转换为字符串
	private String arraytoStr(String[] flags) {
		// Joins the flags in order; for example {"1","0","1","0","0","0","0"} becomes "1010000",
		// which is also stored in datevalue.
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < flags.length; i++) {
			temp.append(flags[i]);
		}
		datevalue = temp.toString();
		return datevalue;
	}

	private void init() 
	{
		// In update mode, if no row exists or its orderscene is empty, the form keeps the values
		// initWidget set: the current hour, the next hour and the circle's default item.
		if (addorupdate.equals("update")) 
		{
			System.out.println("--------daozhele");
			SQLiteBean bean = dbmanager.QueryBundingNumberContent();
			if (bean != null && SharedContent.CheckTextNull(bean.orderscene)) 
			{
				String scenevalue = bean.orderscene;
				String starttime = bean.starttime;
				String endtime = bean.endtime;
				String week = bean.weekvalue;
				repeatvalue = bean.isrepeat;
				ordersetno = bean.ordersetno;
				setCircleScene(cir, scenevalue); // 根据数据库保存的情景设定初始情景
				strttime_tv.setText(starttime);
				endtime_tv.setText(endtime);

				// A weekvalue that is not exactly seven characters is ignored, so weekFlags stays
				// all "0" and every day image keeps its layout state.
				if (week.length() == 7) {
					for (int i = 0; i < week.length(); i++) {
						// Copies each character into weekFlags, then marks only the selected days
						// with the red image and tag "2", so Click can later switch them off.
						weekFlags[i] = week.substring(i, i + 1);
					}
					if (week.substring(0, 1).equals("1"))
					{
						iv1.setImageResource(R.drawable.mon_red);
						iv1.setTag("2");
					}
					if (week.substring(1, 2).equals("1"))
					{
						iv2.setImageResource(R.drawable.tue_red);
						iv2.setTag("2");
					}
					if (week.substring(2, 3).equals("1"))
					{
						iv3.setImageResource(R.drawable.wed_red);
						iv3.setTag("2");
					}
					if (week.substring(3, 4).equals("1"))
					{
						iv4.setImageResource(R.drawable.thir_red);
						iv4.setTag("2");
					}
					if (week.substring(4, 5).equals("1"))
					{
						iv5.setImageResource(R.drawable.fri_red);
						iv5.setTag("2");
					}
					if (week.substring(5, 6).equals("1"))
					{
						iv6.setImageResource(R.drawable.sat_red);
						iv6.setTag("2");
					}
					if (week.substring(6, 7).equals("1"))
					{
						iv7.setImageResource(R.drawable.sun_red);
						iv7.setTag("2");
					}
				}

				// An isrepeat of "1" checks the box; any other value unchecks it.
				if (repeatvalue.equals("1")) {
					repeat_check.setChecked(true);
				} else {
					repeat_check.setChecked(false);
				}
			}

		} else 
		{
			// New schedules open on the car scene.
			setCircleScene(cir, Util.getResouceStr(R.string.car)); // 新增时默认显示car
		}
	}

	private void initWidget(View rootview) {
		addscene_song = (TextView) rootview.findViewById(R.id.addscene_song);
		addscene_songid = (TextView) rootview
				.findViewById(R.id.addscene_songid);

		back = (LinearLayout) rootview.findViewById(R.id.addscene_back);
		tv = (TextView) rootview.findViewById(R.id.main_selected_textView2);// 获取页面上面中间部分的情景选择
		iv1 = (ImageView) rootview.findViewById(R.id.mon_iv);
		iv2 = (ImageView) rootview.findViewById(R.id.tue_iv);
		iv4 = (ImageView) rootview.findViewById(R.id.thir_iv);
		iv3 = (ImageView) rootview.findViewById(R.id.wed_iv);
		iv5 = (ImageView) rootview.findViewById(R.id.fri_iv);
		iv6 = (ImageView) rootview.findViewById(R.id.sat_iv);
		iv7 = (ImageView) rootview.findViewById(R.id.sun_iv);
		strttime_tv = (TextView) rootview.findViewById(R.id.starttime_tv2);
		endtime_tv = (TextView) rootview.findViewById(R.id.starttime_tv4);
		// Both times are filled in here, so the pickers and the date check always get a value,
		// even in add mode.
		strttime_tv.setText(Util.getNowhour());
		endtime_tv.setText(Util.getAddhour());
		repeat_check = (CheckBox) rootview.findViewById(R.id.check);
		sure_btn = (ImageButton) rootview.findViewById(R.id.addscene_sure); // 确定
		cancle_btn = (ImageButton) rootview.findViewById(R.id.addscene_cancle);
		look_btn = (ImageButton) rootview.findViewById(R.id.addscene_look);
		cir = (CircleLayout) rootview.findViewById(R.id.main_circle_layout2);
		// The label starts from the circle's currently selected item, with one blank between its
		// letters.
		tv.setText(SharedContent
				.addBlank(6, ((CircleImageView) cir.getSelectedItem()).getName()));// 使文字间保持一个空格的距离
	}

	private void setClickListener() 
	{
		// One listener of each kind serves every view; Click tells the views apart by id.
		Click click = new Click();
		Selected selected = new Selected();
		back.setOnClickListener(click);
		iv1.setOnClickListener(click);
		iv2.setOnClickListener(click);
		iv3.setOnClickListener(click);
		iv4.setOnClickListener(click);
		iv5.setOnClickListener(click);
		iv6.setOnClickListener(click);
		iv7.setOnClickListener(click);
		strttime_tv.setOnClickListener(click);
		endtime_tv.setOnClickListener(click);
		sure_btn.setOnClickListener(click);
		cancle_btn.setOnClickListener(click);
		look_btn.setOnClickListener(click);
		cir.setOnItemSelectedListener(selected);
		addscene_song.setOnClickListener(click);
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		// arg1 tells which request answered.
		switch (msg.arg1) {
		case FusionCode.REQUEST_SETSCENETONE:
			// A new schedule takes the set number the server returns, while the modify branch
			// below reuses the stored ordersetno.
			EntrySetSceneTone entry = (EntrySetSceneTone) msg.obj;
			String setno = entry.getSetNo();
			ContentValues values2 = new ContentValues();
			// The scene is stored without blanks so that init can later match it against the
			// resource strings in getSceneIndex.
			values2.put("orderscene", tv.getText().toString().replaceAll(" ", "")); // 去除scene空格
			values2.put("ordersong", addscene_song.getText().toString());
			values2.put("ordersongid", addscene_songid.getText().toString());
			values2.put("starttime", strttime_tv.getText().toString());
			values2.put("endtime", endtime_tv.getText().toString());
			values2.put("weekvalue", arraytoStr(weekFlags));
			// The box is saved as "1" when checked and "2" otherwise, which init reads back
			// through repeatvalue.
			values2.put("isrepeat", repeat_check.isChecked() ? "1" : "2");
			values2.put("ordersetno", setno);
			values2.put("orderflag", "1"); // 标志位
			// Writes the form into the row for SharedContent.phoneNumber; orderflag is set to "1"
			// in both branches.
			dbmanager.UpdateBean(values2, SharedContent.phoneNumber);
			stopPbarU();
			// The fragment closes only after the save, so a failed request leaves the form open
			// for another try.
			popfromFragment("AddsceneFragment", true);
			break;
		case FusionCode.REQUEST_MODSCENETONESET: {
			ContentValues values = new ContentValues();
			values.put("orderscene", tv.getText().toString().replaceAll(" ", ""));
			values.put("ordersong", addscene_song.getText().toString());
			values.put("ordersongid", addscene_songid.getText().toString());
			values.put("starttime", strttime_tv.getText().toString());
			values.put("endtime", endtime_tv.getText().toString());
			values.put("weekvalue", arraytoStr(weekFlags));
			values.put("isrepeat", repeat_check.isChecked() ? "1" : "2");
			values.put("ordersetno", ordersetno);
			values.put("orderflag", "1"); // 标志位
			dbmanager.UpdateBean(values, SharedContent.phoneNumber);
			stopPbarU();
			popfromFragment("AddsceneFragment", true);
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		// Handles replies that are not successful; each branch stops the progress bar before
		// showing anything.
		switch (msg.arg1) {
		case FusionCode.REQUEST_SETSCENETONE:
			EntrySetSceneTone entry = (EntrySetSceneTone) msg.obj;
			stopPbarU();
			// Result code "400067" sets BUYRING_FLAG and replaces the main frame with
			// OrdersceneFragment, which is added to the back stack; any other code just shows the
			// server's description.
			if (entry.getResult().equals("400067")) {
				SharedContent.BUYRING_FLAG = true;
				/* 跳转到情景订购页面 */
				OrdersceneFragment fragment = new OrdersceneFragment(
						SharedContent.context, RBTApp.getInstance().number);
				Bundle b = new Bundle();
				b.putString("key", "");
				fragment.setArguments(b);
				// SharedContent.context must be the MainActivity here, or the cast throws.
				FragmentTransaction trans = ((MainActivity) SharedContent.context)
						.getFragmentManager().beginTransaction();
				trans.replace(R.id.main_frmlayout, fragment,
						"OrdersceneFragment");
				trans.addToBackStack("OrdersceneFragment");
				// commitAllowingStateLoss lets the transaction go through even if the activity has
				// already saved its state.
				trans.commitAllowingStateLoss();
			} else {
				showTextToastUnfiltered(context, entry.getDescription());
			}
			break;
		case FusionCode.REQUEST_MODSCENETONESET:
			EntryP toneEntry = (EntryP) msg.obj;
			stopPbarU();
			// A failed modify only shows the server's description, and the form stays open.
			showTextToastUnfiltered(context, toneEntry.getDescription());
			break;
		default:
			break;
		}
	}

	private class Selected implements CircleLayout.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(View view, int position, long id,
				String name, View last)
		{
			// After the circle turns, this refreshes the scene label, then the song labels for the
			// new scene, then the icons and names of the slots around the selection.
			SharedContent.tipCircleLayout(name, -30, 25);
			tv.setText(SharedContent.addBlank(6, name));// 使文字间保持一个空格的距离
			changeRingrotate(name);
			// position is the slot index in the circle (0 to 4), not the scene index.
			changeSceneTextAndIcon(position, name,
					(CircleImageView) view);
		}

	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.addscene_back:
				popfromFragment("AddsceneFragment", true);
				break;
			case R.id.addscene_song:// 进入铃声选择界面
				// BuyFragment gets the scene name without the blanks used for display.
				String scenedesc = tv.getText().toString().replaceAll(" ", "");
				BuyFragment buyFragment = new BuyFragment(context, scenedesc);
				skiptoFragment(buyFragment, "BuyFragment");
				break;
			case R.id.starttime_tv2:

				// isFastDoubleClick blocks a second picker from opening on a quick repeated tap;
				// request code 1 marks the start time.
				if (!Util.isFastDoubleClick()) {
					intent = new Intent(context, TimepickActivity.class);
					intent.putExtra("time", strttime_tv.getText().toString());
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.starttime_tv4:
				if (!Util.isFastDoubleClick()) {
					intent = new Intent(context, TimepickActivity.class);
					intent.putExtra("time", endtime_tv.getText().toString());
					// Request code 2 marks the end time in onActivityResult.
					startActivityForResult(intent, 2);
				}
				break;
			case R.id.mon_iv:
				// Each day toggle flips between tag "1" (plain image, flag "0") and tag "2" (red
				// image, flag "1"); for example, tapping an unselected Monday sets weekFlags[0] to
				// "1".
				if (iv1.getTag().equals("1")) {
					iv1.setImageResource(R.drawable.mon_red);
					iv1.setTag("2");
					weekFlags[0] = "1";
				} else if (iv1.getTag().equals("2")) {
					iv1.setImageResource(R.drawable.mon);
					iv1.setTag("1");
					weekFlags[0] = "0";
				}

				break;
			case R.id.tue_iv:
				if (iv2.getTag().equals("1")) {
					iv2.setImageResource(R.drawable.tue_red);
					iv2.setTag("2");
					weekFlags[1] = "1";
				} else if (iv2.getTag().equals("2")) {
					iv2.setImageResource(R.drawable.tue);
					iv2.setTag("1");
					weekFlags[1] = "0";
				}
				break;
			case R.id.wed_iv:
				if (iv3.getTag().equals("1")) {
					iv3.setImageResource(R.drawable.wed_red);
					iv3.setTag("2");
					weekFlags[2] = "1";
				} else if (iv3.getTag().equals("2")) {
					iv3.setImageResource(R.drawable.wed);
					iv3.setTag("1");
					weekFlags[2] = "0";
				}
				break;
			case R.id.thir_iv:
				if (iv4.getTag().equals("1")) {
					iv4.setImageResource(R.drawable.thir_red);
					iv4.setTag("2");
					weekFlags[3] = "1";
				} else if (iv4.getTag().equals("2")) {
					iv4.setImageResource(R.drawable.thir);
					iv4.setTag("1");
					weekFlags[3] = "0";
				}
				break;
			case R.id.fri_iv:
				if (iv5.getTag().equals("1")) {
					iv5.setImageResource(R.drawable.fri_red);
					iv5.setTag("2");
					weekFlags[4] = "1";
				} else if (iv5.getTag().equals("2")) {
					iv5.setImageResource(R.drawable.fri);
					iv5.setTag("1");
					weekFlags[4] = "0";
				}
				break;
			case R.id.sat_iv:
				if (iv6.getTag().equals("1")) {
					iv6.setImageResource(R.drawable.sat_red);
					iv6.setTag("2");
					weekFlags[5] = "1";
				} else if (iv6.getTag().equals("2")) {
					iv6.setImageResource(R.drawable.sat);
					iv6.setTag("1");
					weekFlags[5] = "0";
				}
				break;
			case R.id.sun_iv:
				if (iv7.getTag().equals("1")) {
					iv7.setImageResource(R.drawable.sun_red);
					iv7.setTag("2");
					weekFlags[6] = "1";
				} else if (iv7.getTag().equals("2")) {
					iv7.setImageResource(R.drawable.sun);
					iv7.setTag("1");
					weekFlags[6] = "0";
				}
				break;
			case R.id.addscene_cancle:
				popfromFragment("AddsceneFragment", true);
				break;
			case R.id.addscene_sure: {
				// Without a ring id the request is never sent: a toast asks for a song and the
				// user is sent to BuyFragment, and the break leaves the switch.
				if (!SharedContent.CheckTextNull(addscene_songid.getText()
						.toString())) {
					showTextToast(context,
							Util.getResouceStr(R.string.judgesongid));
					String sceneName = tv.getText().toString().trim();
					sceneName = sceneName.replace(" ", "");
					BuyFragment fragment1 = new BuyFragment(context, sceneName);

					skiptoFragment(fragment1, "BuyFragment");
					break;
				}

				try {
					// 结束时间与开始时间之间不能小于半小时
					if (SharedContent.dateCheck(
							endtime_tv.getText().toString() + ":00",
							strttime_tv.getText().toString() + ":00").equals(
							"0"))
					{
						showTextToast(context, "起始时间应小于结束时间！");
						return;
					}

					if (SharedContent.dateCheck(
							endtime_tv.getText().toString() + ":00",
							strttime_tv.getText().toString() + ":00").equals(
							"2"))
					{
						showTextToast(context, "结束时间与起始时间间隔应不小于30分钟!");
						return;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// At least one weekday must be selected.
				if ("0000000".equals(arraytoStr(weekFlags))) {
					showTextToast(context, Util.getResouceStr(R.string.judgeweek));
					return;
				}

				// The progress bar is stopped again in reqXmlSucessed, reqXmlOtherResult or
				// reqError.
				startPbarU();
				UtilLog.e("AddsceneFragment--------strttime_tv.getText().toString().trim()",strttime_tv.getText().toString().trim());
				// Both requests go out through the handler p_h, and their replies come back in
				// reqXmlSucessed, reqXmlOtherResult or reqError. Update mode sends the stored
				// ordersetno with OPTYPE_UPDATE and STATUS_ON; add mode sends a new scene tone.
				if (addorupdate.equals("update")) {
					UtilLog.e("AddsceneFragment--------------ordersetno", ordersetno);
					modscenetoneset = new ModSceneToneSet(p_h);
					modscenetoneset.getModSceneToneSet(SharedContent.ACCOUNT_PHONENUMBER,
							SharedContent.phoneNumber.toString(), ordersetno,
							SharedContent.OPTYPE_UPDATE,
							repeat_check.isChecked() ? SharedContent.SETTYPE_REPEAT : SharedContent.SETTYPE_SINGLE,
							addscene_songid.getText().toString().trim(),
							arraytoStr(weekFlags),
							strttime_tv.getText().toString().trim(),
							endtime_tv.getText().toString().trim(), SharedContent.STATUS_ON);
				} else {
					setscenetone = new SetSceneTone(p_h);
					setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER,
							SharedContent.phoneNumber.toString(),
							addscene_songid.getText().toString().trim(),
							repeat_check.isChecked() ? SharedContent.SETTYPE_REPEAT : SharedContent.SETTYPE_SINGLE,
							arraytoStr(weekFlags),
							strttime_tv.getText().toString().trim(),
							endtime_tv.getText().toString().trim(), 0,
							"1","","");
				}
			}
				break;
			// The preview runs the same checks as confirm, but uses break instead of return, and
			// opens LookActivity instead of sending a request.
			case R.id.addscene_look: {

				if (!SharedContent.CheckTextNull(addscene_songid.getText()
						.toString())) {
					String sceneName = tv.getText().toString().replaceAll(" ", "");
					BuyFragment fragment1 = new BuyFragment(context, sceneName);
					skiptoFragment(fragment1, "BuyFragment");
					showTextToast(context,
							Util.getResouceStr(R.string.judgesongid));
					break;
				}

				try {
					if (SharedContent.dateCheck(
							endtime_tv.getText().toString() + ":00",
							strttime_tv.getText().toString() + ":00").equals(
							"0")) {
						showTextToast(context, "起始时间应小于结束时间！");
						break;
					}

					if (SharedContent.dateCheck(
							endtime_tv.getText().toString() + ":00",
							strttime_tv.getText().toString() + ":00").equals(
							"2"))
					{
						showTextToast(context, "结束时间与起始时间间隔应不小于30分钟!");
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if ("0000000".equals(arraytoStr(weekFlags))) {
					showTextToast(context, Util.getResouceStr(R.string.judgeweek));
					break;
				}
				String scene = tv.getText().toString().replaceAll(" ", "");
				// Combined display string, for example "08:00——09:00".
				String time = strttime_tv.getText().toString() + "——"
						+ endtime_tv.getText().toString();
				String song = addscene_song.getText().toString();

				intent = new Intent(context, LookActivity.class);
				Bundle bun = new Bundle();
				bun.putString("scene", scene); // scene 字段为情景名称
				bun.putString("time", time);
				bun.putString("song", song);
				bun.putString("date", arraytoStr(weekFlags));
				bun.putString("starttime", strttime_tv.getText().toString());
				bun.putString("endtime", endtime_tv.getText().toString());
				if (repeat_check.isChecked()) {
					// LookActivity receives "repeat" or "norepeat" rather than the "1" or "2" used
					// in the database.
					bun.putString("repeat", "repeat");
				} else {
					bun.putString("repeat", "norepeat");
				}
				intent.putExtras(bun);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	}

	private void setCircleScene(CircleLayout circleLayout, String sname) {
		// getSceneIndex also returns 0 for a name it does not know, so an unknown name is treated
		// like car.
		int index = getSceneIndex(sname);
		// For car, only slot 0 needs its highlight. Any other scene rewrites slot 0 and its
		// neighbours for that scene, and setFirstChild(0) then makes slot 0 the selected one.
		if (index == 0) { // 如果默认显示car 则不用 改变 icon和文字设置
			circleLayout.getChildAt(index).setBackgroundResource(
					scenes_hightlighticon[index]); // 高亮
		} else {
			changeSceneTextAndIcon(0, sname, (CircleImageView) circleLayout
					.getChildAt(0));
			cir.setFirstChild(0);
		}
		tv.setText(SharedContent.addBlank(6, sname));// 使文字间保持一个空格的距离
	}

	private int getSceneIndex(String curSceneName) {
		// Starts at 0, so a name with no match gives the car index.
		int index = 0;
		Resources res = context.getResources();
		for (int i = 0; i < scenes.length; i++) {
			// The comparison is exact, so the name must not contain the blanks that addBlank adds.
			if (res.getText(scenes[i]).equals(curSceneName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 更新选中项及其两侧相邻项的图标和名称
	private void changeSceneTextAndIcon(int selectedIndex, String curSceneName,
			CircleImageView circleImageView) {
		// Scene indices wrap over the 8 scenes. For example, car (0) has prev_index 7 (holiday)
		// and next_index 1 (classs).
		int index = getSceneIndex(curSceneName);
		// prev_index and next_index are scene indices (0 to 7), while the ivLocationIndex values
		// are slot positions in the five-slot circle.
		int prev_index = index - 1;
		int next_index = index + 1;
		int ivLocationIndex_prev, ivLocationIndex_next;

		if (index == 0)
			prev_index = scenes.length - 1;
		if (index >= scenes.length - 1)
			next_index = 0;

		// Slot positions wrap at 4, so the circle is expected to have exactly five children: slot
		// 0's previous slot is 4, and slot 4's next slot is 0.
		if (selectedIndex == 0)
			ivLocationIndex_prev = 4;
		else
			ivLocationIndex_prev = selectedIndex - 1;

		if (selectedIndex == 4)
			ivLocationIndex_next = 0;
		else
			ivLocationIndex_next = selectedIndex + 1;

		circleImageView.setBackgroundResource(scenes_hightlighticon[index]); // 当前选中的作为高亮处理

		// The slots two steps away get the icons of the scenes two steps away, but their names are
		// not changed. For example, car in slot 0 puts foreign (6) in slot 3 and meeting (2) in
		// slot 2.
		cir.getChildAt(ivLocationIndex_prev == 0 ? 4
				: ivLocationIndex_prev - 1)
				.setBackgroundResource(scenes_icon[prev_index == 0 ? 7
						: prev_index - 1]);
		cir.getChildAt(ivLocationIndex_next == 4 ? 0
				: ivLocationIndex_next + 1)
				.setBackgroundResource(scenes_icon[next_index == 7 ? 0
						: next_index + 1]);
		// The adjacent slots get both icon and name; with car in slot 0, holiday goes to slot 4
		// and classs to slot 1.
		cir.getChildAt(ivLocationIndex_prev)
				.setBackgroundResource(scenes_icon[prev_index]);
		cir.getChildAt(ivLocationIndex_next)
				.setBackgroundResource(scenes_icon[next_index]);

		((CircleImageView) cir.getChildAt(ivLocationIndex_prev)).setName(
				context.getResources().getText(scenes[prev_index]).toString());
		((CircleImageView) cir.getChildAt(ivLocationIndex_next)).setName(
				context.getResources().getText(scenes[next_index]).toString());
	}

	@Override
	protected void reqError(Message msg) {
		// Stops the progress bar started before the request, so a network failure does not leave
		// it spinning.
		super.reqError(msg);
		stopPbarU();
	}
}
