/*
 * Shows a rotating circle of scene icons for picking the ring tone used while muted, and saves the
 * chosen scene and song to the local database. onCreate gets the database manager and preferences.
 * onCreateView builds the view once, wires listeners and calls init, which restores the stored
 * mute scene. onResume and each turn of the circle reload the per-scene song names and ids into
 * defaultring and refresh the two song labels. The confirm button saves the choice and may send a
 * scene-tone request, whose outcome arrives in reqXmlSucessed, reqXmlOtherResult or reqError.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MuteFragment extends FragmentParent {

	private Context context;
	private View rootview;
	private Button btn_queding;// 确定按钮
	private TextView tv;// 大圆圈中间部分文字
	private TextView title_tv;
	private TextView addscene_song;

	/**
	 * Filled by getDefaultSceneRing and read by changeRing: each scene key such as "car" holds a
	 * song name, and the same key plus "id", such as "carid", holds that song's id.
	 */
	private Map<String, String> defaultring;
	private SQLiteBean bean;
	private DBManager dbManager;
	/**
	 * Set in init from the bound-number record and only logged when a scene-tone request is sent.
	 */
	private String mutesongid;
	/**
	 * Shows the song id for the scene now on display; the confirm button treats empty text as "no
	 * song chosen".
	 */
	private TextView mute_sondid;
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;

	// 场景选择的大圆圈
	private CircleLayout cir;

	/**
	 * Keeps the caller's context so onCreate uses it instead of looking up the activity.
	 */
	public MuteFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public MuteFragment() {
	}

	// 获取数据库管理实例
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument constructor leaves context null, so the activity is used.
		if (context == null) {
			context = getActivity();
		}
		dbManager = DBManager.getInstance(context);
		mPerferences = SharedContent.getSharedPreferences(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused on later calls, so the widgets, listeners and the
		// state set by init survive; initWidget must run first because the other two calls use the
		// fields it assigns.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.activity_mute, container,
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
		// 用于友盟统计
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		// 用于友盟统计
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		// The map must be refreshed before changeRingrotate reads it. Spaces are stripped because
		// addBlank pads the name; the bare name must match the string resources.
		getDefaultSceneRing();
		changeRingrotate(tv.getText().toString().replaceAll(" ", ""));
		super.onResume();
	}

	/**
	 * 初始化数据
	 * 
	 * */
	private void init() {
		// The text shows the mute scene by default, so the circle puts item 3 (mute) first.
		tv.setText(SharedContent.addBlank(6, Util.getResouceStr(R.string.mute)));
		if (tv.getText().toString().equals(SharedContent.addBlank(6,
				Util.getResouceStr(R.string.mute)))) {
			cir.setFirstChild(3);
		}
		// Stored scenes are restored only when a phone number is bound.
		if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
			SQLiteBean bean1 = dbManager.QueryBundingNumberContent();
			mutesongid = bean1.mutesongid;
			String m_scene = bean1.mutescene;
			// Scene names map to circle items as car 0, classes 1, meeting 2, mute 3, missing 4.
			// These are the same positions Selected uses to pick drawables.
			if (SharedContent.CheckTextNull(mutesongid)) {
				if (m_scene.equals(Util.getResouceStr(R.string.car))) {
					cir.setFirstChild(0);
				} else if (m_scene.equals(Util.getResouceStr(R.string.missing))) {
					cir.setFirstChild(4);
				} else if (m_scene.equals(Util.getResouceStr(R.string.classs))) {
					cir.setFirstChild(1);
				} else if (m_scene.equals(Util.getResouceStr(R.string.mute))) {
					cir.setFirstChild(3);
				} else if (m_scene.equals(Util.getResouceStr(R.string.metting))) {
					cir.setFirstChild(2);
				}

				// With an empty stored scene the text stays "mute" and the song label falls back
				// to the default ring name.
				if (SharedContent.CheckTextNull(m_scene)) {
					tv.setText(SharedContent.addBlank(6, m_scene));
				} else {
					addscene_song
							.setText(Util.getResouceStr(R.string.defaultringname));
				}
				if (SharedContent.CheckTextNull(mutesongid)) {
					mute_sondid.setText(mutesongid);
				} else {
					mute_sondid.setText("");
				}
			}
		}
	}

	/**
	 * Copies sixteen columns (eight scenes, each with a name and an id) from the bound-number
	 * record. If there is no record the map stays empty, and changeRing then shows the default
	 * ring name and an empty id.
	 */
	public void getDefaultSceneRing() {
		defaultring = new HashMap<String, String>();
		// 获得数据库内容的实例
		bean = dbManager.QueryBundingNumberContent();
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

	/**
	 * Example: for "meeting", the label shows the stored meeting song if it is non-empty,
	 * otherwise the default ring name, and the id view shows "meetingid" or "".
	 */
	public void changeRing(String scene, String sceneid) {
		// 判断自定义铃声与默认铃声的替换关系,若有自定义铃声则显示自定义铃声,没有则显示默认铃声
		if (SharedContent.CheckTextNull(defaultring.get(scene))) {
			addscene_song.setText(defaultring.get(scene));
		} else {
			addscene_song.setText(Util
					.getResouceStr(R.string.defaultringname));
		}
		if (SharedContent.CheckTextNull(defaultring.get(sceneid))) {
			mute_sondid.setText(defaultring.get(sceneid));
		} else {
			mute_sondid.setText("");
		}
	}

	/**
	 * Expects the scene name without padding and compares it with localized resources. A name that
	 * matches none of the eight scenes leaves both labels as they are.
	 */
	public void changeRingrotate(String name) {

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

	private void initWidget(View rootview) {
		addscene_song = (TextView) rootview.findViewById(R.id.first_song1);
		btn_queding = (Button) rootview.findViewById(R.id.btn_mute);
		cir = (CircleLayout) rootview.findViewById(R.id.main_circle_layout3);
		tv = (TextView) rootview.findViewById(R.id.main_selected_textView1);
		// Temporary text taken from the circle's selected item; init overwrites it right after.
		tv.setText(SharedContent.addBlank(
				6,
				((CircleImageView) cir
						.getSelectedItem()).getName()));
		title_tv = (TextView) rootview.findViewById(R.id.textcalalog);
		mute_sondid = (TextView) rootview.findViewById(R.id.mute_sondid);
	}

	private void setClickListener() {
		Click click = new Click();
		Selected selected = new Selected();
		title_tv.setOnClickListener(click);
		btn_queding.setOnClickListener(click);
		addscene_song.setOnClickListener(click);
		cir.setOnItemSelectedListener(selected);
	}

	/**
	 * The title pops this fragment, the song label opens BuyFragment for the unpadded scene name,
	 * and the confirm button saves the choice.
	 */
	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			BuyFragment fragment = null;
			switch (v.getId()) {
			case R.id.textcalalog:
				popFragment(MuteFragment.this);
				break;
			// 选择铃声
			case R.id.first_song1:
				fragment = new BuyFragment(context, tv.getText().toString().replaceAll(" ", ""));
				skiptoFragment(fragment, "BuyFragment");
				break;
			// 确定按钮
			case R.id.btn_mute:
				// With no song id, the user gets a toast and is sent to BuyFragment to pick one.
				if (SharedContent.CheckTextNull(mute_sondid.getText()
						.toString())) {
					// 把已选择的数据保存到数据库
					if (SharedContent.CheckTextNull(SharedContent.phoneNumber)) {
						String scene = tv.getText().toString()
								.replaceAll(" ", "");
						String songid = mute_sondid.getText().toString();
						String song = addscene_song.getText().toString();
						ContentValues cv = new ContentValues();
						// These mute columns are written to the row keyed by the bound phone
						// number.
						cv.put("mutescene", scene);
						cv.put("mutesongid", songid);
						cv.put("mutesong", song);
						cv.put("muteflag", "true");

						dbManager.UpdateBean(cv, SharedContent.phoneNumber);

						// The stored value is encrypted and is decrypted only when non-empty. An
						// empty value stays "", which is not "0", so the fragment just closes.
						String mVolume = mPerferences.getString("mVolume", "");
						if (SharedContent.CheckTextNull(mVolume)) {
							mVolume = Encrypt.decrypt(mPerferences.getString(
									"mVolume", ""));
						}
						// For "0" the fragment stays open with a progress bar, and the request
						// callbacks close it.
						if (mVolume.equals("0")) {
							SetSceneTone setscene = new SetSceneTone(p_h);
							setscene.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER,
									SharedContent.phoneNumber, songid, SharedContent.SETTYPE_NOW,
									null, null, null, 0, "1", null, null);
							UtilLog.e("111111", "1111111222    " + mutesongid);
							startPbarU();
						} else {
							popFragment(MuteFragment.this);
						}
					} else {
						popFragment(MuteFragment.this);
					}
				} else {
					showTextToast(context,
							Util.getResouceStr(R.string.judgesongid));
					BuyFragment fragment1 = new BuyFragment(context, tv
							.getText().toString().replaceAll(" ", ""));
					skiptoFragment(fragment1, "BuyFragment");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 此处为转动时用到的类
	 */
	private class Selected implements CircleLayout.OnItemSelectedListener {
		@Override
		public void onItemSelected(View view, int position, long id,
				String name, View last) {
			// Updates the centre text and song labels for the new scene, then swaps backgrounds:
			// the previous item gets its _black drawable and the new item its plain one.
			SharedContent.tipCircleLayout(name, -30, 25);
			tv.setText(SharedContent.addBlank(6, name));
			changeRingrotate(name);
			// last gets the _black drawable and view the plain one, chosen by item position 0–4.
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

	/**
	 * On success the returned set number is saved twice, encrypted in preferences under
	 * "string_muteno" and in the database column "mutesetno", before the progress bar stops and
	 * the fragment closes.
	 */
	@Override
	protected void reqXmlSucessed(Message msg) {
		// 成功返回的数据直接在此处获取
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {

		case FusionCode.REQUEST_SETSCENETONE:

			EntrySetSceneTone entry = (EntrySetSceneTone) msg.obj;

			String muteno = entry.getSetNo();
			mEditor = mPerferences.edit();
			mEditor.putString("string_muteno", Encrypt.encrypt(muteno));
			mEditor.commit();
			ContentValues cv = new ContentValues();
			cv.put("mutesetno", muteno);
			UtilLog.e("mutemainfragment",muteno + "    " + "mutemainfragment");
			dbManager.UpdateBean(cv, SharedContent.phoneNumber);
			stopPbarU();
			popFragment(MuteFragment.this);
			break;
		}

	}

	/**
	 * A non-success reply stops the progress bar and shows the server's description, leaving the
	 * fragment open so the user can retry.
	 */
	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {

		case FusionCode.REQUEST_SETSCENETONE:
			EntrySetSceneTone entry = (EntrySetSceneTone) msg.obj;
			stopPbarU();
			showTextToastUnfiltered(context, entry.getDescription());
			break;

		}

	}

	// 获取数据错误时的返回
	@Override
	protected void reqError(Message msg) {
		// Stops the progress bar started by the confirm button before the parent handles the
		// error.
		stopPbarU();
		super.reqError(msg);
	}
}
