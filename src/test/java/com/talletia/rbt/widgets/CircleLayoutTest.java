package com.talletia.rbt.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;

/** The scene circle: one listener call per slot, with the item left behind as last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleLayoutTest {

	private CircleLayout cir;
	private final List<String> steps = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		cir = new CircleLayout(activity);
		for (int i = 0; i < 5; i++) {
			CircleImageView item = new CircleImageView(activity);
			item.setName("scene" + i);
			cir.addView(item, new LayoutParams(40, 40));
		}
		// Selected at once, before any layout: the screens read its name right after inflation
		assertSame(cir.getChildAt(0), cir.getSelectedItem());
		cir.setOnItemSelectedListener(new CircleLayout.OnItemSelectedListener() {
			public void onItemSelected(View view, int position, long id, String name, View last) {
				assertSame(cir.getChildAt(position), view);
				assertSame(view, cir.getSelectedItem());
				steps.add(name + "<" + ((CircleImageView) last).getPosition());
			}
		});
		activity.setContentView(cir, new LayoutParams(400, 400));
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void touch(int action, double degrees) {
		double a = Math.toRadians(degrees);
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) (200 + 150 * Math.cos(a)),
				(float) (200 + 150 * Math.sin(a)), 0);
		cir.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(int index) {
		View item = cir.getChildAt(index);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f, 0);
		MotionEvent up = MotionEvent.obtain(down);
		up.setAction(MotionEvent.ACTION_UP);
		cir.dispatchTouchEvent(down);
		cir.dispatchTouchEvent(up);
		idle();
	}

	@Test
	public void dragAndTapStepOneSlotAtATime() {
		// One big jump of 150 degrees (two slots of 72) is reported as two steps, and the release
		// snaps back to the nearer slot without a further step
		touch(MotionEvent.ACTION_DOWN, 90);
		touch(MotionEvent.ACTION_MOVE, 80);
		touch(MotionEvent.ACTION_MOVE, -60);
		touch(MotionEvent.ACTION_UP, -60);
		idle();
		assertEquals("[scene1<0, scene2<1]", steps.toString());
		assertSame(cir.getChildAt(2), cir.getSelectedItem());
		// Tapping an item two slots away turns it to the first position, the shorter way
		tap(0);
		assertEquals("[scene1<0, scene2<1, scene1<2, scene0<1]", steps.toString());
		assertSame(cir.getChildAt(0), cir.getSelectedItem());
	}

	@Test
	public void setFirstChildSelectsSilently() {
		cir.setFirstChild(3);
		idle();
		assertEquals(0, steps.size());
		assertSame(cir.getChildAt(3), cir.getSelectedItem());
		// The item it selected is the one left behind on the next step
		tap(4);
		assertEquals("[scene4<3]", steps.toString());
	}
}
