/*
 * Two-state switch drawn from three drawables. The on or off track fills the view, and the slip
 * knob sits at one end of it, or under the finger during a drag. A move past the touch slop turns
 * a touch into a drag. On release the new state is taken from the side where the finger is, or a
 * tap inverts the state, and the listener hears only of a real change.
 */
package com.talletia.rbt.slipbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talletia.rbt.ui.R;

/**
 * On/off switch: the on or off track with the slip knob at its end. A tap flips it, a drag leaves
 * it on the side where the knob is let go. Only the user's flips reach the listener.
 */
public class Slipbutton extends View {

	private boolean checked = false;
	private boolean sliding = false;
	private float downX, nowX;
	private int touchSlop;
	private Drawable on, off, slip;
	private OnChangedListener listener;

	public interface OnChangedListener {
		public void OnChanged(Slipbutton slipbtn, boolean checkstate);
	}

	public Slipbutton(Context context) {
		this(context, null);
	}

	public Slipbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
		on = getResources().getDrawable(R.drawable.on);
		off = getResources().getDrawable(R.drawable.off);
		slip = getResources().getDrawable(R.drawable.slip);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** Shows a state without telling the listener. */
	public void setChecked(boolean checked) {
		// Clearing sliding makes onDraw place the knob from checked, even if a drag is under way.
		this.checked = checked;
		sliding = false;
		invalidate();
	}

	public boolean getChecked() {
		return checked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(on.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(on.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The knob keeps slip's aspect ratio at the view's height and is capped at the width. The
		// max(1, …) guards keep a missing intrinsic size (-1) from dividing by zero. Example: h 40
		// with slip 30×40 gives 40*30/40 = 30.
		int knob = Math.min(w, h * Math.max(1, slip.getIntrinsicWidth())
				/ Math.max(1, slip.getIntrinsicHeight()));
		int left;
		if (sliding) {
			// The knob is centred under the finger and clamped to [0, w - knob]. Example: w 100,
			// knob 30, finger at 95 gives min(70, 80) = 70.
			left = (int) Math.max(0, Math.min(w - knob, nowX - knob / 2f));
		} else {
			left = checked ? w - knob : 0;
		}
		// During a drag the track shows the side the release would pick: on once the knob's centre
		// reaches the middle.
		Drawable track = (sliding ? left + knob / 2 >= w / 2 : checked) ? on : off;
		track.setBounds(0, 0, w, h);
		track.draw(canvas);
		slip.setBounds(left, 0, left + knob, h);
		slip.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = nowX = event.getX();
			sliding = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			// Jitter within the system touch slop still counts as a tap, so a tap flips the switch
			// instead of being judged by where the finger is.
			if (Math.abs(nowX - downX) > touchSlop) {
				sliding = true;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Example: a checked switch 100 px wide that is dragged and let go at x 20 gives
			// false, while a tap gives !checked.
			boolean state = sliding ? event.getX() >= getWidth() / 2f : !checked;
			sliding = false;
			invalidate();
			if (state != checked) {
				checked = state;
				if (listener != null) {
					listener.OnChanged(this, checked);
				}
			}
			// performClick runs on every release, changed or not, so click listeners see each
			// touch.
			performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			invalidate();
			return true;
		}
		return false;
	}
}
