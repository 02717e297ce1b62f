/*
 * Exercises four widgets on the application context with no activity: Slipbutton, WheelView with
 * NumericWheelAdapter, TimeCount, and SwipeLayout. Each widget is sized by hand with measure and
 * layout and driven by synthetic MotionEvents dispatched straight to it. TimeCount runs on the
 * main looper, whose clock the test advances.
 */
package com.talletia.rbt.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.talletia.rbt.fusion.TimeCount;
import com.talletia.rbt.slipbutton.Slipbutton;
import com.talletia.rbt.swipelayout.SwipeLayout;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.wheeltime.NumericWheelAdapter;
import com.talletia.rbt.wheeltime.WheelView;

/** The switch, the number wheel, the get-code countdown and the swipe row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * One event object is reused for down, a single move and up. When x0 equals x1 and y0 equals
	 * y1, the drag is a tap.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0);
		view.dispatchTouchEvent(e);
		e.setAction(MotionEvent.ACTION_MOVE);
		e.setLocation(x1, y1);
		view.dispatchTouchEvent(e);
		e.setAction(MotionEvent.ACTION_UP);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void layout(View view) {
		// UNSPECIFIED on both axes lets the widget choose its own size, which getWidth and
		// getHeight then report.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void switchTellsOnlyTheUsersFlips() {
		final List<Boolean> heard = new ArrayList<Boolean>();
		Slipbutton btn = new Slipbutton(context);
		layout(btn);
		int w = btn.getWidth();
		btn.setOnChangedListener(new Slipbutton.OnChangedListener() {
			public void OnChanged(Slipbutton slipbtn, boolean checkstate) {
				heard.add(checkstate);
			}
		});
		// setChecked changes the state without notifying, so heard stays empty here.
		btn.setChecked(true);
		assertTrue(btn.getChecked());
		drag(btn, w / 4f, 5, w / 4f, 5); // a tap flips it
		assertFalse(btn.getChecked());
		// 0.4 of the width is short of the halfway point, so on release the switch settles back to
		// off.
		drag(btn, 2, 5, w * 0.4f, 5); // let go still on the off side: no change
		assertFalse(btn.getChecked());
		drag(btn, 2, 5, w - 2, 5);
		assertTrue(btn.getChecked());
		// Only the two drags that flipped the switch were reported.
		assertEquals("[false, true]", heard.toString());
	}

	@Test
	public void wheelValueFollowsTheItemShown() {
		WheelView wheel = new WheelView(context);
		NumericWheelAdapter adapter = new NumericWheelAdapter(0, 59);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(7);
		// NumericWheelAdapter reports the current item as a two-digit string.
		assertEquals("07", adapter.getValues());
		layout(wheel);
		// The wheel shows five rows, so one row is a fifth of its height.
		float row = wheel.getHeight() / 5f;
		// 0.4 of a row is less than half, so the wheel snaps back to 07.
		drag(wheel, 10, 3 * row, 10, 3 * row - 0.4f * row); // less than half a row
		assertEquals("07", adapter.getValues());
		drag(wheel, 10, 4 * row, 10, 2 * row); // two rows up: two items on
		assertEquals("09", adapter.getValues());
		wheel.setCurrentItem(0);
		// Dragging down from 00 goes round to the last value, 59.
		drag(wheel, 10, row, 10, 2 * row); // one row down from 00: the wheel goes round
		assertEquals("59", adapter.getValues());
	}

	@Test
	public void countdownBlocksTheViewThenGivesItBack() {
		TextView getcode = new TextView(context);
		getcode.setText("get code");
		getcode.setOnClickListener(null);
		getcode.setClickable(true);
		// A 3000 ms total with 1000 ms ticks: the first tick shows "3秒" and makes the view
		// unclickable.
		new TimeCount(3000, 1000, getcode).start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3秒", getcode.getText().toString());
		assertFalse(getcode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("2秒", getcode.getText().toString());
		// Once the count ends, the original text and clickability come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("get code", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}

	@Test
	public void swipeRowOpensByADragOverItsClickableContent() {
		final View content = new View(context);
		content.setId(R.id.swrap);
		content.setClickable(true);
		final View action = new View(context);
		SwipeLayout row = new SwipeLayout(context) {
			{
				// Children are added in the initializer and onFinishInflate is called by hand,
				// standing in for XML inflation.
				addView(content, new LinearLayout.LayoutParams(300, 50));
				addView(action, new LinearLayout.LayoutParams(100, 50)); // hidden (GONE) till dragged
				onFinishInflate();
			}
		};
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 300, 50);
		// Down near the right edge, then moves left in 40 px steps to x=40: a 240 px drag, more
		// than the 100 px action width.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 280, 25, 0);
		row.dispatchTouchEvent(e);
		e.setAction(MotionEvent.ACTION_MOVE);
		for (int x = 240; x >= 40; x -= 40) {
			e.setLocation(x, 25);
			row.dispatchTouchEvent(e);
		}
		e.recycle();
		// The content stops at minus the action view's width.
		assertEquals(-100, content.getLeft()); // as far as the action view is wide
		assertEquals(View.VISIBLE, action.getVisibility());
	}
}
