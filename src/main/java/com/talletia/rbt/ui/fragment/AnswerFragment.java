/*
 * Lets the user pick a scene on a circular selector and a repeat count from 1 to 10, shows the
 * ring assigned to that scene, and saves the choice to the local database before starting
 * AnswerService. onCreate opens the DBManager instance and preferences, and onCreateView inflates
 * the layout once, binds the widgets and listeners, then restores the saved answer settings in
 * init. On each resume, getDefaultSceneRing loads every scene's ring name and id into defaultring,
 * and changeRingrotate shows the entry for the scene named in tv. Turning the circle updates tv,
 * the ring labels and the item backgrounds. Confirming validates the count and song id, then
 * writes to the database.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.service.service.AnswerService;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AnswerFragment extends FragmentParent {

	private Context context;

	// 界面布局
	private View rootview;
	private CircleLayout cir;// 圆环
	private TextView tv;// 中间情景文本
	private TextView addscene_song;// 右侧铃声
	private TextView answer_sondid;// 音乐ID
	private Button btn_queding;// 确定按钮
	private TextView title_tv;
	// SharedPreference
	private SharedPreferences mPerferences;
	// 中间次数
	private ImageButton bAdd; // 增加
	private ImageButton bReduce; // 减少
	private EditText mEditText; // 次数显示
	private String num; // 数字
	private int countnum; // 整型数字

	private SQLiteBean sql;

	private DBManager dbmanager;
	// ring
	private Map<String, String> defaultring = new HashMap<String, String>();
	private String count;// 录音次数

	public AnswerFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public AnswerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// 打开数据库
		dbmanager = DBManager.getInstance(context);
		sql = new SQLiteBean();
		mPerferences = SharedContent.getSharedPreferences(context);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so returning to this fragment reuses it and init runs only
		// once per instance.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.activity_answer, container,
					false);
			initWidget(rootview);
			setClickListener();
			init();
		}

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

		// The map has to be reloaded before the labels are refreshed. tv holds the scene name
		// padded by addBlank, so spaces are stripped to match the plain resource strings.
		getDefaultSceneRing();
		changeRingrotate(tv.getText().toString().replaceAll(" ", ""));
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		defaultring.clear();
		// Caps the starting count at 10, the upper limit also used by the plus/minus buttons and
		// the confirm check.
		if (Integer.parseInt(mEditText.getText().toString().trim()) > 10) {
			mEditText.setText("10");
		}
		tv.setText(SharedContent.addBlank(6,
				Util.getResouceStr(R.string.missing)));
		UtilLog.e(
				"answerFragment",
				SharedContent.addBlank(6,
						Util.getResouceStr(R.string.missing))
						+ "    111" + "  tv:" + tv.getText().toString().trim());
		if (tv.getText().toString().trim()
				.equals(SharedContent.addBlank(6, Util.getResouceStr(R.string.missing)))) {
			// Position 4 is the missing scene, the same index whose icon is set in Selected.
			cir.setFirstChild(4);
		}
		// Saved settings are restored only when a phone number is bound and a saved answer song
		// exists.
		if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
			SQLiteBean sqLiteBean = dbmanager.QueryBundingNumberContent();
			String answersong = sqLiteBean.answersong;
			if (SharedContent.CheckTextNull(answersong)) {
				String answercount = sqLiteBean.answercount;
				String answerscene = sqLiteBean.answerscene;
				String answersongid = sqLiteBean.answersongid;

				// Scene labels map to circle positions car 0, classs 1, metting 2, mute 3, missing
				// 4, matching the background switches in Selected.
				if ((answerscene.equals(Util.getResouceStr(R.string.car))))
					cir.setFirstChild(0);
				else if ((answerscene.equals(Util.getResouceStr(R.string.missing))))
					cir.setFirstChild(4);
				else if ((answerscene.equals(Util.getResouceStr(R.string.classs))))
					cir.setFirstChild(1);
				else if ((answerscene.equals(Util.getResouceStr(R.string.mute))))
					cir.setFirstChild(3);
				else if ((answerscene.equals(Util.getResouceStr(R.string.metting))))
					cir.setFirstChild(2);

				// Shows the saved count as it was stored, without re-checking the 1 to 10 range.
				mEditText.setText(answercount);
				
				// With no saved scene, tv keeps the missing label and the ring label falls back to
				// the default ring name.
				if (SharedContent.CheckTextNull(answerscene)) {
					tv.setText(SharedContent.addBlank(6, answerscene));
				} else{
					addscene_song.setText(Util
							.getResouceStr(R.string.defaultringname));
				}
				
				if (SharedContent.CheckTextNull(answersongid)) {
					answer_sondid.setText(answersongid);
				} else {
					answer_sondid.setText("");
				}
			}
		}
	}

	/**
	 * Reads the bound number's row once and copies each scene's ring name and id into defaultring.
	 * If the query returns null, the map keeps whatever it held before.
	 */
	public void getDefaultSceneRing() {
		SQLiteBean qs = dbmanager.QueryBundingNumberContent();
		if (qs != null) {
			defaultring.put("car", qs.car);
			defaultring.put("carid", qs.carid);
			defaultring.put("meeting", qs.meeting);
			defaultring.put("meetingid", qs.meetingid);
			defaultring.put("classes", qs.classes);
			defaultring.put("classesid", qs.classesid);
			defaultring.put("missing", qs.missing);
			defaultring.put("missingid", qs.missingid);
			defaultring.put("mute", qs.mute);
			defaultring.put("muteid", qs.muteid);
			defaultring.put("gloable", qs.gloable);
			defaultring.put("gloableid", qs.gloableid);
			defaultring.put("foreign", qs.foreign);
			defaultring.put("foreignid", qs.foreignid);
			defaultring.put("holiday", qs.holiday);
			defaultring.put("holidayid", qs.holidayid);
			UtilLog.e("defaultring", qs.car + "------");
			UtilLog.e("car", qs.carid + "------");
		}
	}

	/**
	 * Falls back to the default ring name and an empty id. An empty id later makes the confirm
	 * button send the user to BuyFragment instead of saving.
	 */
	public void changeRing(String scene, String sceneid) {// 侧滑时改变右侧铃声 UI
		if (SharedContent.CheckTextNull(defaultring.get(scene))) {
			addscene_song.setText(defaultring.get(scene));
		} else {
			addscene_song.setText(Util.getResouceStr(R.string.defaultringname));
		}
		if (SharedContent.CheckTextNull(defaultring.get(sceneid))) {
			answer_sondid.setText(defaultring.get(sceneid));
		} else {
			answer_sondid.setText("");
		}
	}

	/**
	 * Expects the name without padding spaces; a name matching none of the scene labels leaves
	 * both ring labels unchanged.
	 */
	public void changeRingrotate(String name) {// 侧滑时改变右侧铃声 UI的调度方法

		if (name.equals(Util.getResouceStr(R.string.car))) {
			changeRing("car", "carid");
		} else if (name.equals(Util.getResouceStr(R.string.metting))) {
			changeRing("meeting", "meetingid");
		} else if (name.equals(Util.getResouceStr(R.string.mute))) {
			changeRing("mute", "muteid");
		} else if (name.equals(Util.getResouceStr(R.string.missing))) {
			changeRing("missing", "missingid");
		} else if (name.equals(Util.getResouceStr(R.string.foreign))) {
			changeRing("foreign", "foreignid");
		} else if (name.equals(Util.getResouceStr(R.string.gloable))) {
			changeRing("gloable", "gloableid");
		} else if (name.equals(Util.getResouceStr(R.string.holiday))) {
			changeRing("holiday", "holidayid");
		} else if (name.equals(Util.getResouceStr(R.string.classs))) {
			changeRing("classes", "classesid");
		}
	}

	// 控件初始化
	private void initWidget(View rootview) {
		btn_queding = (Button) rootview.findViewById(R.id.btn_queding);
		cir = (CircleLayout) rootview.findViewById(R.id.main_circle_layout);
		title_tv = (TextView) rootview.findViewById(R.id.textcalalog);
		tv = (TextView) rootview.findViewById(R.id.answer_selected_textView);
		// The initial scene text comes from whichever circle item is selected when the layout is
		// created.
		tv.setText(SharedContent.addBlank(6,
				((CircleImageView) cir.getSelectedItem()).getName()));
		mEditText = (EditText) rootview.findViewById(R.id.et_01);
		bAdd = (ImageButton) rootview.findViewById(R.id.ibtn_01);
		bReduce = (ImageButton) rootview.findViewById(R.id.btn_02);
		addscene_song = (TextView) rootview.findViewById(R.id.first_song2);
		answer_sondid = (TextView) rootview.findViewById(R.id.answer_sondid);
	}

	// 点击监听初始化
	private void setClickListener() {
		Click click = new Click();
		Selected selected = new Selected();
		title_tv.setOnClickListener(click);
		cir.setOnItemSelectedListener(selected);
		bAdd.setOnClickListener(click);
		bReduce.setOnClickListener(click);
		btn_queding.setOnClickListener(click);
		addscene_song.setOnClickListener(click);

	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.textcalalog:
				popFragment(AnswerFragment.this);

				break;
			case R.id.first_song2:
				// The scene passed to BuyFragment is the tv text with its padding spaces removed.
				BuyFragment f = new BuyFragment(context, tv.getText()
						.toString().replaceAll(" ", ""));
				skiptoFragment(f, "BuyFragment");
				break;
			// Plus button: a blank field becomes 1, otherwise the value goes up by one and is
			// clamped to 1 to 10, with the icons updated at each limit. Example: 9 becomes 10 and
			// the plus icon turns grey; 10 would become 11 and is clamped back to 10.
			case R.id.ibtn_01:
				num = mEditText.getText().toString().trim();

				if (!(SharedContent.CheckTextNull(num))) {
					countnum = 1; // 如果空的话的运算结果
					bReduce.setImageResource(R.drawable.icon_jian);
				} else {
					countnum = Integer.valueOf(mEditText.getText().toString());// 对输入框内容进行加1
					countnum = countnum + 1;
					if (countnum >= 10) {
						countnum = 10;
						bAdd.setImageResource(R.drawable.icon_jia_hui);
					} else {
						bAdd.setImageResource(R.drawable.jia_selector);

					}
					if (countnum <= 1) {
						countnum = 1;
						bReduce.setImageResource(R.drawable.icon_jian);
					} else {
						bReduce.setImageResource(R.drawable.icon_jian1);
					}

				}
				mEditText.setText(Integer.toString(countnum)); // 把结果显示到EditText上
				break;

			// Minus button: a blank field becomes 1, otherwise the value goes down by one and is
			// clamped the same way. Example: 2 becomes 1 and the minus icon switches to its
			// end-of-range image; 1 would become 0 and stays 1.
			case R.id.btn_02:
				num = mEditText.getText().toString();
				if (!(SharedContent.CheckTextNull(num))) {
					countnum = 1; // 如果空的话的运算结果
					bReduce.setImageResource(R.drawable.icon_jian);
				} else {
					countnum = Integer.valueOf(mEditText.getText().toString());// 对输入框内容进行减1
					countnum = countnum - 1;
					if (countnum <= 1) {
						countnum = 1;
						bReduce.setImageResource(R.drawable.icon_jian);
					} else {
						bReduce.setImageResource(R.drawable.jian_selector);

					}
					if (countnum >= 10) {
						countnum = 10;
						bAdd.setImageResource(R.drawable.icon_jia_hui);
					} else {
						bAdd.setImageResource(R.drawable.icon_jia);

					}
				}
				mEditText.setText(Integer.toString(countnum)); // 把结果显示到EditText上
				break;
			// Confirm: a blank count or one outside 1 to 10 only shows a toast. A missing song id
			// opens BuyFragment for the current scene. Otherwise the choice is saved, but only
			// when a phone number is bound.
			case R.id.btn_queding:
				count = mEditText.getText().toString().trim();// 第一次的话也要进行值得取得
				String scene = tv.getText().toString().replaceAll(" ", "");

				String song = addscene_song.getText().toString();
				if (SharedContent.CheckTextNull(count)) {
					Integer c = Integer.parseInt(mEditText.getText().toString()
							.trim());
					if ((c > 10) || (c < 1)) {
						showTextToast(context,
								Util.getResouceStr(R.string.correct_number));
					} else {
						if (!(SharedContent
								.CheckTextNull(answer_sondid.getText()
										.toString()))) {
							showTextToast(context,
									Util.getResouceStr(R.string.judgesongid));
							BuyFragment fs = new BuyFragment(context, tv
									.getText().toString().replaceAll(" ", ""));
							skiptoFragment(fs, "BuyFragment");
						} else {
							if (SharedContent
									.CheckTextNull(answer_sondid.getText()
											.toString())) {

								// With no bound phone number, the click ends here without saving
								// or leaving the fragment.
								if (SharedContent
										.CheckTextNull(SharedContent.phoneNumber)) {
									count = mEditText.getText().toString()
											.trim();
									// DB中保存
									ContentValues cv = new ContentValues();
									cv.put("answerscene", scene);
									cv.put("answercount", count);
									cv.put("answersong", song);
									cv.put("answerflag", "true");
									cv.put("answersongid", answer_sondid
											.getText().toString());
									UtilLog.e("answerfragment", answer_sondid
											.getText().toString() + "    1");
									dbmanager.UpdateBean(cv,
											SharedContent.phoneNumber);
									Util.resetNewCallsFlag(context);
									// The service is started only after the database row is
									// updated.
									Intent it = new Intent(context,
											AnswerService.class);
									it.setAction("org.crazyit.service.FIRST_SERVICE");
									context.startService(it);

									popFragment(AnswerFragment.this);
								}
							} else {
								popFragment(AnswerFragment.this);
							}
						}
					}
				} else {
					showTextToast(context,
							Util.getResouceStr(R.string.correct_number));

				}
				break;
			}
		}
	}

	// 侧滑切换监听
	private class Selected implements CircleLayout.OnItemSelectedListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemSelected(View view, int position, long id,
				String name, View last) {
			SharedContent.tipCircleLayout(name, -30, 25);
			tv.setText(SharedContent.addBlank(6, name));
			changeRingrotate(name);

			// Returns the previously selected item to its black icon, then gives the new item its
			// highlighted icon; positions 0 to 4 follow the same scene order as init.
			switch (((CircleImageView) last).getPosition()) {
			case 0:
				last.setBackgroundResource(R.drawable.car_black);
				break;
			case 1:
				last.setBackgroundResource(R.drawable.classes_black);
				break;
			case 2:
				last.setBackgroundResource(R.drawable.meeting_black);
				break;
			case 3:
				last.setBackgroundResource(R.drawable.mute_black);
				break;
			case 4:
				last.setBackgroundResource(R.drawable.missing_black);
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

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		// On a successful scene validation response, shows the server's description and closes
		// this fragment.
		switch (msg.arg1) {			
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySetSceneTone toneEntry = (EntrySetSceneTone) msg.obj;
			toneEntry.getSetNo();
			showTextToastUnfiltered(context, toneEntry.getDescription());
			popFragment(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {			
		// For other results of the same request, the description is shown but the fragment stays
		// open.
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			EntrySetSceneTone toneEntry = (EntrySetSceneTone) msg.obj;
			showTextToastUnfiltered(context, toneEntry.getDescription());
			break;
		default:
			break;
		}
	}

}
