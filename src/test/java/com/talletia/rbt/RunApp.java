/*
 * Single Robolectric test that walks the app's start screens against the server whose address
 * rbt.url gives. It builds each activity from the Intent that the previous one started. Between
 * steps it idles the main looper, which also gives the request threads time. Each screen's decor
 * view is rendered into a PNG.
 */
package com.talletia.rbt;

import static com.talletia.rbt.StandIn.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.ui.GuideActivity;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run by hand against a running stand-in (see the README):
 * {@code mvn -B test -Dtest=RunApp -Drbt.url=http://127.0.0.1:<port>}. It boots from
 * SplashActivity through the guide to the main screen, doing the host's part only, and saves a
 * screenshot of each screen under target/screens/. Without rbt.url it is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String url = System.getProperty("rbt.url");
		// When the property is absent, JUnit skips the test instead of failing it.
		Assume.assumeTrue("give -Drbt.url=http://127.0.0.1:<port> of a running stand-in", url != null);
		// This is set before any activity is built so that the app's requests go to the given
		// server.
		SharedContent.URL = url;
		SharedContent.UPDATE_URL = url + "/mobileupdate.txt";
		// the system's part: the sticky broadcast of a connected network
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shot(splash.getWindow().getDecorView(), "1-splash");
		idle(1);
		// Robolectric records the start of the next activity but does not perform it, so the test
		// builds that activity from the recorded Intent.
		Intent next = shadowOf(splash).getNextStartedActivity();

		// The guide comes only when the splash chooses it. Otherwise next already points at the
		// main screen.
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			shot(guide.getWindow().getDecorView(), "2-guide");
			((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(1, false);
			idle(1);
			shot(guide.getWindow().getDecorView(), "3-guide");
			guide.findViewById(R.id.iv_start_weibo).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// 80 idles of at least 25 ms each give the main screen's requests time to answer before
		// the shot.
		idle(80);
		shot(main.getWindow().getDecorView(), "4-main");
		// The latest dialog, if it is still showing, is saved as the update prompt.
		Dialog prompt = ShadowDialog.getLatestDialog();
		if (prompt != null && prompt.isShowing()) {
			shot(prompt.getWindow().getDecorView(), "5-update");
		}
	}

	private static void shot(View view, String name) throws IOException {
		// The bitmap takes the laid-out size of the view. Native graphics mode makes draw() put
		// real pixels in it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// This creates target/screens on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
