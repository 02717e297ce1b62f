/*
 * Shows a static help page: twelve text views are filled in pairs, each heading followed by its
 * body text. Ten of them use string resources directly, and the two headings for sections 5 and 6
 * join a numbered prefix to a resource title. The title view is the only clickable view, and
 * tapping it pops the fragment. onPause and onResume report page tracking to the analytics
 * library.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;

@SuppressLint("ValidFragment")
public class HelpFragment extends FragmentParent {
	
	/**
	 * Twelve views assigned in initWidget; the odd-numbered ones take headings and the
	 * even-numbered ones take bodies.
	 */
	private TextView tv_hple1,tv_hple2,tv_hple3,tv_hple4,tv_hple5,tv_hple6,tv_hple7,tv_hple8,tv_hple9
	,tv_hple10,tv_hple11,tv_hple12;
	
	private  TextView title_tv;
	
	private Context context;
	
	public HelpFragment(Context context) {
		super();
		this.context = context;
	}

	/** The system re-creates the fragment with this one; its context is then the activity. */
	public HelpFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument constructor leaves context null, so the activity is used for analytics
		// calls.
		if (context == null) {
			context = getActivity();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_help, container,
				false);
		// initWidget must run before init, since init writes text into the views it finds.
		initWidget(rootview);
		setClickListener();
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
		 MobclickAgent.onPageStart("MainScreen");
		 MobclickAgent.onResume(context);
		 super.onResume();
	 }
	
	private  void initWidget(View rootview) {
		title_tv =(TextView) rootview.findViewById(R.id.textcalalog);
		tv_hple1 =(TextView) rootview.findViewById(R.id.tv_hple1);
		tv_hple2 =(TextView) rootview.findViewById(R.id.tv_hple2);
		tv_hple3 =(TextView) rootview.findViewById(R.id.tv_hple3);
		tv_hple4 =(TextView) rootview.findViewById(R.id.tv_hple4);
		tv_hple5 =(TextView) rootview.findViewById(R.id.tv_hple5);
		tv_hple6 =(TextView) rootview.findViewById(R.id.tv_hple6);
		tv_hple7 =(TextView) rootview.findViewById(R.id.tv_hple7);
		tv_hple8 =(TextView) rootview.findViewById(R.id.tv_hple8);
		tv_hple9 =(TextView) rootview.findViewById(R.id.tv_hple9);
		tv_hple10 =(TextView) rootview.findViewById(R.id.tv_hple10);
		tv_hple11 =(TextView) rootview.findViewById(R.id.tv_hple11);
		tv_hple12 =(TextView) rootview.findViewById(R.id.tv_hple12);
		
	}
	
	
	/**
	 * Fills the views in heading and body order; views 9 and 11 are built from a string instead of
	 * a resource id.
	 */
	private void init(){
		tv_hple1.setText(R.string.hple_consumeruse);
		tv_hple2.setText(R.string.hple_consumeruse_content);
		tv_hple3.setText(R.string.hple_reservation_mode);
		tv_hple4.setText(R.string.hple_reservation_mode_content);
		tv_hple5.setText(R.string.hple_with_immediate_effect);
		tv_hple6.setText(R.string.hple_with_immediate_effect_content);
		tv_hple7.setText(R.string.hple_change_standard);
		tv_hple8.setText(R.string.hple_change_standard_content);
		
		// The leading newline puts a blank line before this heading, and the section number is
		// written inline ahead of the resource title.
		tv_hple9.setText("\n5. 妙铃秘书的"+Util.getResouceStr(R.string.mute_title));
		
		tv_hple10.setText(R.string.mute_name);
		
		tv_hple11.setText("\n6. 妙铃秘书的"+Util.getResouceStr(R.string.answer_title));
		
		tv_hple12.setText(R.string.answer_name);
	}
		
		
	private  void setClickListener() {
		Click click= new Click();
		title_tv.setOnClickListener(click);
		
	}

	/**
	 * Handles only the title view, the single view given this listener.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.textcalalog:
				popFragment(HelpFragment.this);
				break;
			
					
			default:
				break;
			}
		}

	}

}
