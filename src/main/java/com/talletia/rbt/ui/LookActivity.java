/*
 * Read-only view of one alarm entry, whose values arrive as intent extras. onCreate finds the
 * views, wires the confirm button, and then passes seven extras to init. init fills in the scene
 * name, time and song, a next-run tip from SharedContent.nextWorkTime, a scene image, a repeat
 * label and seven weekday icons. If the extras are missing, a key is absent or init throws, the
 * exception is printed and the rest of the screen keeps what the layout shows. The confirm button
 * only closes the screen.
 */
package com.talletia.rbt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.util.UtilLog;

/**
 * 查看闹钟
 */
public class LookActivity extends Activity {
	private static final String tag = "LookActivity";

	private ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7;
	private TextView look_tv_song,sure,look_tv_repeat,look_tv1,look_tv2,look_tv_timetip;
	private ImageView look_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look);

		// getExtras can return null when the intent carries none. That case, like a missing key,
		// fails inside the try below.
		Bundle extras = getIntent().getExtras();
		initWidget();
		setClickListener();
		try {
			// toString is called on every extra, so all seven must be present. date is logged only
			// after init succeeds.
			init(extras.get("scene").toString(), extras.get("time").toString(), extras.get("song").toString(), 
					extras.get("date").toString(), extras.get("repeat").toString(),extras.get("starttime").toString(),
					extras.get("endtime").toString());
			UtilLog.e("===look===", extras.get("date").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * 初始化值
	 * @param scene
	 * @param time
	 * @param song
	 * @param date
	 * @param repeat
	 * @param starttime 
	 * @param endtime
	 * @throws Exception 
	 */
	private void init(String scene,String time,String song,String date,String repeat,String starttime,String endtime) 
			throws Exception{
		
		// scene is the scene name, compared with the localized scene strings. If no string
		// matches, look_iv keeps its layout image.
		look_tv1.setText(scene);
		look_tv2.setText(time);
		look_tv_song.setText(song);
		// A repeat of exactly "repeat" is passed on as "1", and any other value reaches
		// nextWorkTime unchanged. This runs before the scene and day checks, so an exception here
		// leaves those unset.
		look_tv_timetip.setText(SharedContent.nextWorkTime(starttime, endtime, date, repeat.equals("repeat") ? "1" : repeat));
		//设置场景
		if(scene.equals(getApplication().getResources()
				.getString(R.string.car))){
			look_iv.setImageResource(R.drawable.car_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.missing))){
			look_iv.setImageResource(R.drawable.missing_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.metting))){
			look_iv.setImageResource(R.drawable.meeting_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.foreign))){
			look_iv.setImageResource(R.drawable.foreign_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.gloable))){
			look_iv.setImageResource(R.drawable.gloable_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.holiday))){
			look_iv.setImageResource(R.drawable.holiday_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.classs))){
			look_iv.setImageResource(R.drawable.classes_small_order);
		}else if(scene.equals(getApplication().getResources()
				.getString(R.string.mute))){
			look_iv.setImageResource(R.drawable.mute_small_order);
		}
		//是否重复
		if(repeat.equals("repeat")){
			look_tv_repeat.setText(getResources().getString(R.string.repeat));
		}
		//日期是否为红
		if(date.length() == 7){
			if(date.substring(0, 1).equals("1"))
				iv1.setImageResource(R.drawable.mon_small_red);
			else
				iv1.setImageResource(R.drawable.mon_small);
			if(date.substring(1, 2).equals("1"))
				iv2.setImageResource(R.drawable.tue_small_red);
			else
				iv2.setImageResource(R.drawable.tue_small);
			if(date.substring(2, 3).equals("1"))
				iv3.setImageResource(R.drawable.wed_small_red);
			else
				iv3.setImageResource(R.drawable.wed_small);
			if(date.substring(3, 4).equals("1"))
				iv4.setImageResource(R.drawable.thir_small_red);
			else 
				iv4.setImageResource(R.drawable.thir_small);
			if(date.substring(4, 5).equals("1"))
				iv5.setImageResource(R.drawable.fri_small_red);
			else 
				iv5.setImageResource(R.drawable.fri_small);
			if(date.substring(5, 6).equals("1"))
				iv6.setImageResource(R.drawable.sat_small_red);
			else 
				iv6.setImageResource(R.drawable.sat_small);
			if(date.substring(6, 7).equals("1"))
				iv7.setImageResource(R.drawable.sun_small_red);
			else 
				iv7.setImageResource(R.drawable.sun_small);
		}
		
	}
	
	/**
	 * Must run after setContentView, since every lookup searches activity_look. sure must be found
	 * there, or setClickListener throws.
	 */
	private void initWidget() {
		sure = (TextView) findViewById(R.id.look_sure);
		
		iv1 = (ImageView) findViewById(R.id.look_mon_iv);
		iv2 = (ImageView) findViewById(R.id.look_tue_iv);
		iv3 = (ImageView) findViewById(R.id.look_wed_iv);
		iv4 = (ImageView) findViewById(R.id.look_thir_iv);
		iv5 = (ImageView) findViewById(R.id.look_fri_iv);
		iv6 = (ImageView) findViewById(R.id.look_sat_iv);
		iv7 = (ImageView) findViewById(R.id.look_sun_iv);
		
		look_tv_song = (TextView) findViewById(R.id.look_tv_song);
		look_tv_repeat = (TextView) findViewById(R.id.look_tv_repeat);
		look_tv1 = (TextView) findViewById(R.id.look_tv1);
		look_tv2 = (TextView) findViewById(R.id.look_tv2);
		
		look_iv = (ImageView) findViewById(R.id.look_iv);
		look_tv_timetip = (TextView) findViewById(R.id.look_tv_timetip);
	}
	
	private void setClickListener() {
		Click click = new Click();
		sure.setOnClickListener(click);
	}

	
	/**
	 * Only look_sure is wired, and it finishes the activity without setting a result.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.look_sure:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
}
