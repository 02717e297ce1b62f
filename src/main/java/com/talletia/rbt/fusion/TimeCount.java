package com.talletia.rbt.fusion;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a get-code view once a code has been sent: the view shows the seconds left and
 * can't be tapped; at the end it gets its label back and can be tapped again.
 */
public class TimeCount extends CountDownTimer {

	private TextView view;
	private CharSequence label;

	public TimeCount(long millisInFuture, long countDownInterval, TextView view) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		this.label = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setClickable(false);
		view.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		view.setText(label);
		view.setClickable(true);
	}
}
