package com.talletia.rbt.tones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.fragment.BuyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5's jobs: a scene's tones browsed, previewed, bought and used; the order dialog. */
@RunWith(RobolectricTestRunner.class)
public class TonesTest {
	private MainActivity main;

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void toneLineOpensTheScenesTonesWithNameAndPrice() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View row = openTones();
		assertEquals("开车模式", text(main, R.id.buyscene_tv));
		assertEquals("开车中请稍后再拨", text(row, R.id.buyscene_item_name));
		assertEquals("￥2.00", text(row, R.id.buyscene_item_price));
		assertEquals("订购", text(row, R.id.buy_text));
	}

	/** Taps the tone line under the circle and waits for BuyFragment's first row. */
	private View openTones() {
		main.findViewById(R.id.first_song).performClick();
		idle();
		assertEquals(BuyFragment.class, top().getClass());
		return row();
	}

	private View row() {
		ListView list = (ListView) main.findViewById(R.id.buyscene_listview);
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			idle();
		}
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	private Fragment top() {
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs what the main thread has due, then gives the request threads 25 ms. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
