/*
 * Shows the app's own version and compares it with version numbers fetched from a server to decide
 * whether to show an update panel. onCreateView inflates the layout, binds the widgets, attaches
 * the click listener and then calls init. init reads the local version, starts a worker thread
 * that fetches and parses the server JSON into fields, and posts back through a Handler so the
 * panel is shown or hidden on the main thread. The update button opens an update dialog only while
 * the local version is below the latest one, and a two-second countdown keeps it unclickable
 * meanwhile.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.UpdateCode;
import com.talletia.rbt.logic.action.Aboutus;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AboutusFragment extends FragmentParent {
	private Context context;
	private TextView tv_code;// 版本号
	private TextView tv_about;// 新功能介绍
	private Button btn_show;// 检查更新
	private SharedPreferences mPerferences;
	private Handler handler;
	private TimeCountButton time;
	private TextView title_tv;
	private SharedPreferences.Editor mEditor;
	private int versionCode;
	/**
	 * Stored as a double so it can be compared numerically with latest and lowest.
	 */
	private double versionName;
	private LinearLayout llgone;
	/**
	 * Written by the worker thread in init and read on the main thread; both stay 0.0 if the
	 * server data cannot be parsed, which makes every valid local version count as up to date and
	 * hides the panel.
	 */
	private double latest;
	private double lowest;
	private String storeurl;
	private String httpurl;
	private String updateinfoub;
	private String updateinfofp;

	public AboutusFragment(Context context) {
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public AboutusFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment re-created by the system through the no-argument constructor has no context
		// yet, so the hosting activity is used.
		if (context == null) {
			context = getActivity();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_aboutus, container, false);
		initWidget(rootview);
		setClickListener();
		// Must run after initWidget, because init writes to tv_code and llgone.
		init();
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
	     MobclickAgent.onPageStart("MainScreen"); //统计页面
		 MobclickAgent.onResume(context);
		super.onResume();
	}
	private void init() {
		        // Two-second countdown with one-second ticks, used to block repeated taps on the
		        // update button.
		        time = new TimeCountButton(2000, 1000);
				llgone.setVisibility(View.GONE);
		        mPerferences = SharedContent.getSharedPreferences(context);
		        // Created here on the main thread so that posts from the worker thread run on the
		        // UI thread.
		        handler = new Handler();
			try {
				versionCode = UpdateCode.getVersionCode(context);// 获取版本号（内部识别号）
				// The version name must parse as a double, e.g. "2.1" gives 2.1. If it does not,
				// versionName stays 0.0 and the version label is not set.
				versionName = Double.parseDouble(UpdateCode.getVersionName(context).trim());// 获取版本名
				tv_code
						.setText(Util.getResouceStr(R.string.cailingmishu)
								+ String.valueOf(versionName));

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The server call runs off the main thread; its results reach the UI only through
			// handler.post below.
			new Thread(new Runnable() {// 获取服务器上的版本信息
						@Override
				public void run() {
					Aboutus about = new Aboutus(p_h);
					JSONObject aboutus= about.getAboutus();
					try {
						// Each value is the first element of the array under its key. Any failure,
						// including a non-string element, stops the remaining assignments, so
						// fields set before it keep their new values and the rest keep their old
						// ones.
						latest = Double.parseDouble((String) aboutus.getJSONArray(
								"Latest").get(0));
						lowest = Double.parseDouble((String) aboutus.getJSONArray(
								"Lowest").get(0));
						storeurl = (String) aboutus.getJSONArray("StoreURL").get(
								0);
						httpurl = (String) aboutus.getJSONArray("HttpURL").get(
								0);
						updateinfoub = (String) aboutus.getJSONArray("UpdateInfo")
								.getJSONObject(0).getJSONArray("ub").get(0);
						updateinfofp=aboutus.getJSONArray("UpdateInfo")
								.getJSONObject(0).getJSONArray("fb").getString(0);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					// The posted runnable reads latest and lowest after the worker has finished
					// writing them.
					handler.post(new Runnable() {
						public void run() {
					        // Example: versionName 1.5, lowest 2.0, latest 2.3 takes the first branch. A
					        // versionName of 2.3 or above hides the panel.
					        if (versionName < lowest) {// 检查服务器建议版本和当前版本
								llgone.setVisibility(View.VISIBLE);
								tv_about.setText("");
								btn_show.setText(Util
										.getResouceStr(R.string.aboutus_until)
										+ "  " + latest);
							} else if (versionName >= lowest && versionName < latest) {
							
								tv_about.setText("");
								btn_show.setText(Util
										.getResouceStr(R.string.aboutus_until)
										+ latest);
								llgone.setVisibility(View.VISIBLE);
							} else
								llgone.setVisibility(View.GONE);
						}
					});

				}
			}).start();
	}

	private void initWidget(View rootview) {
		tv_code = (TextView) rootview.findViewById(R.id.tv_code);
		tv_about = (TextView) rootview.findViewById(R.id.tv_about);
		btn_show = (Button) rootview.findViewById(R.id.btn_show);
		title_tv = (TextView) rootview.findViewById(R.id.textcalalog);
		llgone = (LinearLayout) rootview.findViewById(R.id.ll_yinchang);
	}

	private void setClickListener() {
		Click click = new Click();
		btn_show.setOnClickListener(click);
		title_tv.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.textcalalog:
				popFragment(AboutusFragment.this);
				break;
			case R.id.btn_show:
				// Does nothing unless a newer version is known.
				if (versionName < latest) {
					time.start();
					UpdateCode c = new UpdateCode();
					c.onCreateDialogPt(context);

				}
				break;
			}
		}
	}

	// 倒计时期间禁止重复点击检查更新按钮
	class TimeCountButton extends CountDownTimer {
		public TimeCountButton(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			System.out.println();

			btn_show.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Each tick keeps the button unclickable until onFinish makes it clickable again,
			// about two seconds after start.
			btn_show.setClickable(false);
		}
	}

	

}
