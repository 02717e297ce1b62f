package com.talletia.rbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The service stand-in (stubs/server/SceneServer.java) as a child process on loopback, with the
 * app pointed at it: {@code start()} in a test's @Before, {@code stop()} in its @After.
 *
 * Every start is a fresh server (no state) on the port of the first one, kept in a system
 * property: the actions read SharedContent.URL once, when their class loads.
 *
 * Below, the steps that the tests share: waiting for the request threads, a request sent
 * directly, the texts that the screens show, a fresh install.
 */
public final class StandIn {
	private static final String PORT = "rbt.standin.port";
	private static Process process;

	private StandIn() {
	}

	/** Starts a fresh stand-in and points SharedContent.URL and UPDATE_URL at it. */
	public static void start() throws IOException {
		stop();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/server/SceneServer.java", System.getProperty(PORT, "0"))
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
			System.out.println("stand-in: " + line);
		}
		if (line == null) {
			stop();
			throw new IOException("the stand-in ended before LISTENING");
		}
		System.setProperty(PORT, line.substring("LISTENING ".length()).trim());
		drain(out);
		SharedContent.URL = url();
		SharedContent.UPDATE_URL = url() + "/mobileupdate.txt";
	}

	/** http://127.0.0.1:port, where the stand-in listens. */
	public static String url() {
		return "http://127.0.0.1:" + System.getProperty(PORT);
	}

	/** The latest verification code that the stand-in "sent" to number (GET /sms/number). */
	public static String smsCode(String number) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + "/sms/" + number).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			c.disconnect();
		}
	}

	public static void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}

	/** Keeps reading the server's output (its SMS lines) so that it never blocks on a full pipe. */
	private static void drain(final BufferedReader out) {
		Thread t = new Thread(() -> {
			try {
				String l;
				while ((l = out.readLine()) != null) {
					System.out.println("stand-in: " + l);
				}
			} catch (IOException ignored) {
			}
		}, "stand-in output");
		t.setDaemon(true);
		t.start();
	}

	// ---- the tests' shared steps

	/** Runs what the main thread has due, then gives the request threads 25 ms. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** idle(), n times. */
	public static void idle(int n) {
		for (int i = 0; i < n; i++) {
			idle();
		}
	}

	/** Idles until done, at most 200 times; whether it is done then. */
	public static boolean waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
		}
		return done.getAsBoolean();
	}

	/** Waits until the TextView id of activity shows expected, and asserts that it does. */
	public static void waitFor(Activity activity, int id, String expected) {
		waitUntil(() -> expected.equals(text(activity, id)));
		assertEquals(expected, text(activity, id));
	}

	/** The text of the TextView id in activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id in or at view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * A finger's tap at the middle of view where the screen shows it: scrolled into sight, it must
	 * show whole, and the touch goes through its window to whatever lies on top there.
	 */
	public static void tapOnScreen(View view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		idle();
		View window = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue("shows whole on the screen", at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight());
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			assertTrue("its text shows whole", view.getHeight() >= tv.getCompoundPaddingTop() + tv.getLineHeight() + tv.getCompoundPaddingBottom());
		}
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The text of the latest toast (its tv_toast), or null if none has been shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Sends one request through an action with a main-thread Handler; its reply, awaited, or null if none came. */
	public static Message request(Consumer<Handler> action) {
		final Message[] reply = new Message[1];
		action.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** request(action), whose reply must be NETWORK_SUCESSED (else it fails with the service's description). */
	public static Message call(Consumer<Handler> action) {
		Message reply = request(action);
		assertEquals(((EntryP) reply.obj).getDescription(), FusionCode.NETWORK_SUCESSED, reply.what);
		return reply;
	}

	/** smsCode(number), failing the test if the stand-in cannot tell it. */
	public static String code(String number) {
		try {
			return smsCode(number);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** No bound number and no stored tones, as after a fresh install: the app's database helpers outlive a test. */
	public static void freshInstall() {
		DBManager.getInstance(RuntimeEnvironment.getApplication()).DeleteBeans();
		DBHepler.getInstance().deleteTalbe();
		SharedContent.phoneNumber = "";
	}
}
