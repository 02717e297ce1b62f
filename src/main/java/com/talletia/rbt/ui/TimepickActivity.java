/*
 * Lets the user pick an hour and a minute on two numeric wheels and returns the choice as a "time"
 * extra. The caller must pass "time" as "H:M". Both parts are parsed as integers and used directly
 * as wheel indices, which works because both ranges start at 0. Cancel and confirm both use result
 * code 1, so the caller tells them apart only by the extra: "0" for cancel, or "hour:minute" built
 * from the adapters' values.
 */
package com.talletia.rbt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talletia.rbt.wheeltime.NumericWheelAdapter;
import com.talletia.rbt.wheeltime.WheelView;

public class TimepickActivity extends Activity {
	private NumericWheelAdapter hour_adapter=null;
	private NumericWheelAdapter minute_adapter=null;
	private Button cancle;
	private Button sure;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepick_layout);
		// A missing extra, a string without a colon, or non-numeric parts would throw here or at
		// the parses below.
		String []time=getIntent().getStringExtra("time").split(":");
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WheelView hour = (WheelView) findViewById(R.id.hour);
		WheelView minute = (WheelView) findViewById(R.id.minute);
		hour.setLabel(getResources().getString(R.string.hour_short));
		minute.setLabel(getResources().getString(R.string.minute_short));

		hour_adapter = new NumericWheelAdapter(0, 23);
		minute_adapter = new NumericWheelAdapter(0, 59);

		hour.setAdapter(hour_adapter);
		minute.setAdapter(minute_adapter);
		// Index equals value because the wheels start at 0, so "07:30" selects item 7 and item 30.
		hour.setCurrentItem(Integer.parseInt(time[0]));
		minute.setCurrentItem(Integer.parseInt(time[1]));
		cancle=(Button) findViewById(R.id.timepick_cancle);
		sure=(Button) findViewById(R.id.timepick_sure);
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callback_intent = new Intent();
				// "0" marks a cancel, since a confirmed time always contains a colon.
				callback_intent.putExtra("time", "0");
				setResult(1, callback_intent);
				finish();
				// The transition is set right after finish so that the exit animation applies to
				// this closing activity.
				overridePendingTransition(0, R.anim.push_bttom_out);
			}
		});
		
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String hour=hour_adapter.getValues();
				String minute=minute_adapter.getValues();
				Intent callback_intent = new Intent();
				callback_intent.putExtra("time", hour+":"+minute);
				setResult(1, callback_intent);
				finish();
				overridePendingTransition(0, R.anim.push_bttom_out);
			}
		});
	}

}
