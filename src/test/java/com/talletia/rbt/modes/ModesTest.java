/*
 * Drives mute mode and missed-call mode end to end through MainActivity under Robolectric. setUp
 * prepares the service side through StandIn calls: a random code, a subscription, opening the
 * scene service and buying three tones. It then runs freshInstall and writes a bound local row
 * that names 810006 as the mute tone and 810007 as the missed-call tone, with the ringer set to
 * normal. Tests change the ringer, the call log and the local row through the helpers. They read
 * results from the screen, from the local row via row(), and from the set the service has in force
 * via inForce().
 */
package com.talletia.rbt.modes;

import static com.talletia.rbt.StandIn.call;
import static com.talletia.rbt.StandIn.code;
import static com.talletia.rbt.StandIn.freshInstall;
import static com.talletia.rbt.StandIn.idle;
import static com.talletia.rbt.StandIn.tapOnScreen;
import static com.talletia.rbt.StandIn.text;
import static com.talletia.rbt.StandIn.toast;
import static com.talletia.rbt.StandIn.waitFor;
import static com.talletia.rbt.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.BuySceneTone;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.QrySceneToneSet;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntryQrySceneToneSet;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.service.service.AnswerService;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.fragment.AnswerFragment;
import com.talletia.rbt.ui.fragment.BuyFragment;
import com.talletia.rbt.ui.fragment.MainFragment;
import com.talletia.rbt.ui.fragment.MuteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Mute mode and missed-call mode, through MainActivity and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	private static final String NUMBER = "13800000008";
	/**
	 * These tone names are the ones written to the local row, and the assertions compare the text
	 * on screen against them.
	 */
	private static final String MUTE_TONE = "手机静音中请稍候", MISSING_TONE = "未能及时接听请见谅";

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// A sticky broadcast also reaches receivers that register later, so the app sees a
		// connectivity state whenever its receivers start.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Registering under CallLog.AUTHORITY makes CallLog.Calls.CONTENT_URI resolve to
		// CallLogProvider's in-memory table, for both the app and newMissedCalls.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		// a scene user on the service who has bought the package and a mute and a missed-call tone
		call(h -> new SendRandom(h).getsendRandom(NUMBER));
		call(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", NUMBER, code(NUMBER)));
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", NUMBER, "2"));
		// Of the three tones bought, 810006 and 810007 become the mute and missed-call tones; each
		// purchase has its own getsendRandom call first, as the subscription does.
		for (String tone : new String[] { "000000", "810006", "810007" }) {
			call(h -> new SendRandom(h).getsendRandom(NUMBER));
			call(h -> new BuySceneTone(h).buySceneTone("1", NUMBER, tone, code(NUMBER), "", ""));
		}
		// bound here, with those tones in use for the mute and missing scenes
		freshInstall();
		DBManager db = DBManager.getInstance(app);
		ContentValues row = new ContentValues();
		row.put("phonenumber", NUMBER);
		row.put("isbunding", "1");
		row.put("mute", MUTE_TONE);
		row.put("muteid", "810006");
		row.put("missing", MISSING_TONE);
		row.put("missingid", "810007");
		db.Addbean(row);
		// Starting from a normal ringer means each test that goes silent produces a real mode
		// change.
		ringer(AudioManager.RINGER_MODE_NORMAL);
	}

	@After
	public void tearDown() {
		StandIn.stop();
		freshInstall();
	}

	// ---------------------------------------------------------------- the two modes

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)            // real text sizes, for the tap where the screen shows it
	public void muteRowStoresTheMuteToneAndSetsItWhenThePhoneIsSilent() {
		// The phone is already silent when the tone is confirmed, so the set is applied at once:
		// inForce shows 810006 right after the confirm.
		ringer(AudioManager.RINGER_MODE_SILENT);
		MainActivity main = start();
		main.findViewById(R.id.mute_all).performClick();
		// performClick only posts the fragment change; idle runs it before the check on top().
		idle();
		assertTrue(top(main) instanceof MuteFragment);
		// Spaces are stripped because the label is compared without the spacing the screen puts in
		// it.
		assertEquals("静音", text(main, R.id.main_selected_textView1).replace(" ", ""));
		assertEquals(MUTE_TONE, text(main, R.id.first_song1));
		main.findViewById(R.id.first_song1).performClick();
		idle();
		assertTrue(top(main) instanceof BuyFragment);
		// back, as the platform's Activity.onBackPressed does it (Robolectric's only finishes)
		main.getFragmentManager().popBackStackImmediate();
		assertTrue(top(main) instanceof MuteFragment);

		tapOnScreen(main.findViewById(R.id.btn_mute));
		// Confirming calls the service before the screen goes back to MainFragment, so the test
		// waits instead of checking straight away.
		waitUntil(() -> top(main) instanceof MainFragment);
		SQLiteBean row = row();
		// Joining the four fields into one string makes a single assertion show every field that
		// differs.
		assertEquals("静音|" + MUTE_TONE + "|810006|true", row.mutescene + "|" + row.mutesong + "|" + row.mutesongid + "|" + row.muteflag);
		assertEquals(inForce().getSetNo(), row.mutesetno);
		// The mute set number is kept twice, in the row and encrypted in shared preferences under
		// string_muteno, and both must agree with the service.
		assertEquals(row.mutesetno, Encrypt.decrypt(SharedContent.getSharedPreferences(app).getString("string_muteno", "")));
		assertEquals("810006", inForce().getSceneToneID());
		assertEquals("静音时自动切换静音模式", text(main, R.id.set_tv2));
		waitFor(main, R.id.first_top_tv, "静音模式");
	}

	@Test
	public void muteSwitchTurnsMuteModeOnWithTheToneAndOffBackToStandard() {
		// The tone is stored with mode off, so the first order_tv1 tap is what turns mute mode on.
		storeMuteTone("false");
		ringer(AudioManager.RINGER_MODE_SILENT);
		MainActivity main = start();
		tap(main.findViewById(R.id.order_tv1));
		waitFor(main, R.id.first_top_tv, "静音模式");
		assertEquals(MUTE_TONE, text(main, R.id.first_top_song));
		assertEquals("true", row().muteflag);
		assertEquals(inForce().getSetNo(), row().mutesetno);

		// Turning the mode off removes the set from the service: inForce is null, which the header
		// shows as 标准模式.
		tap(main.findViewById(R.id.order_tv1));
		waitFor(main, R.id.first_top_tv, "标准模式");
		assertEquals("false", row().muteflag);
		assertNull(inForce());
	}

	@Test
	public void silentPhoneGetsTheMuteToneAndRingingOneStandardWithTheHeaderFollowing() {
		// The mode is already on, so the ringer changes alone drive the switch; the app starts
		// with a normal ringer and so shows 标准模式 first.
		storeMuteTone("true");
		MainActivity main = start();
		waitFor(main, R.id.first_top_tv, "标准模式");
		ringer(AudioManager.RINGER_MODE_SILENT);
		waitFor(main, R.id.first_top_tv, "静音模式");
		assertEquals(MUTE_TONE, text(main, R.id.first_top_song));
		assertEquals("810006", inForce().getSceneToneID());

		ringer(AudioManager.RINGER_MODE_NORMAL);
		waitFor(main, R.id.first_top_tv, "标准模式");
		assertNull(inForce());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)            // real text sizes, for the tap where the screen shows it
	public void answerRowStoresTheToneAndCountAndStartsTheServiceAndItsSwitchTurnsTheModeOffAndOn() {
		MainActivity main = start();
		main.findViewById(R.id.answer_all).performClick();
		idle();
		assertTrue(top(main) instanceof AnswerFragment);
		assertEquals("漏话", text(main, R.id.answer_selected_textView).replace(" ", ""));
		assertEquals(MISSING_TONE, text(main, R.id.first_song2));
		// Child 3 of the circle switches the scene from 漏话 to 静音, and the tone shown follows the
		// scene, using the row's mute tone.
		tapChild(main.findViewById(R.id.main_circle_layout), 3);
		assertEquals("静音", text(main, R.id.answer_selected_textView).replace(" ", ""));
		assertEquals(MUTE_TONE, text(main, R.id.first_song2));
		EditText count = (EditText) main.findViewById(R.id.et_01);
		// Twelve presses of ibtn_01 end at 10, so the count is capped at 10; eight btn_02 presses
		// then take it from 10 to 2.
		for (int i = 0; i < 12; i++) {
			main.findViewById(R.id.ibtn_01).performClick();
		}
		assertEquals("10", count.getText().toString());
		for (int i = 0; i < 8; i++) {
			main.findViewById(R.id.btn_02).performClick();
		}
		assertEquals("2", count.getText().toString());
		// 11 is outside 1 to 10, so confirming is refused with a toast and the screen stays on
		// AnswerFragment.
		count.setText("11");
		main.findViewById(R.id.btn_queding).performClick();
		assertEquals("请输入1到10之间的次数", toast());
		assertTrue(top(main) instanceof AnswerFragment);

		count.setText("2");
		// A new missed call logged before confirming lets the test check that confirming marks it
		// read, giving newMissedCalls 0 afterwards.
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, true);
		// Clearing the started services first means getNextStartedService returns the service this
		// confirm starts.
		shadowOf(app).clearStartedServices();
		tapOnScreen(main.findViewById(R.id.btn_queding));
		waitUntil(() -> top(main) instanceof MainFragment);
		SQLiteBean row = row();
		assertEquals("静音|" + MUTE_TONE + "|810006|2|true",
				row.answerscene + "|" + row.answersong + "|" + row.answersongid + "|" + row.answercount + "|" + row.answerflag);
		assertEquals(AnswerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("counting starts afresh", 0, newMissedCalls());
		assertEquals("未接来电2次时自动切换静音模式", text(main, R.id.set_tv5));

		// Each order_tv4 tap flips answerflag, false then true.
		tap(main.findViewById(R.id.order_tv4));
		assertEquals("false", row().answerflag);
		tap(main.findViewById(R.id.order_tv4));
		assertEquals("true", row().answerflag);
	}

	@Test
	public void missedCallsAtTheCountSetTheAnswerToneAndNotifyAndUnlockingGoesBackToStandard() {
		storeAnswerTone("2", "true");
		start();
		// start() lets the activity start AnswerService; the service is then built from that same
		// intent and given one start command.
		Robolectric.buildService(AnswerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, true);
		// One new missed call is below the count of 2, so settle leaves time for a request that
		// must not go out, and no set appears.
		settle();
		assertNull(inForce());
		// The second new missed call reaches the count: 810007 is set on the service and one
		// notification is posted.
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, true);
		Notification n = waitForNotification();
		assertEquals("810007", inForce().getSceneToneID());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// The activity is opened from the notification's own intent, as a user tapping it would
		// open it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		waitFor(main, R.id.first_top_tv, "漏话模式");
		// ACTION_USER_PRESENT is the unlock broadcast; after it the header returns to standard, no
		// set is in force, and no new missed calls remain.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(main, R.id.first_top_tv, "标准模式");
		assertNull(inForce());
		assertEquals(0, newMissedCalls());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void confirmingAMuteSceneWithoutATonePointsToBuyingOneAndStoresNothing() {
		MainActivity main = start();
		main.findViewById(R.id.mute_all).performClick();
		idle();
		View circle = main.findViewById(R.id.main_circle_layout3);
		// Child 0 of main_circle_layout3 selects the 开车 scene, which has no tone in the row, so
		// 默认铃音 is shown instead.
		tapChild(circle, 0);
		assertEquals("开车", text(main, R.id.main_selected_textView1).replace(" ", ""));
		assertEquals("默认铃音", text(main, R.id.first_song1));
		main.findViewById(R.id.btn_mute).performClick();
		idle();
		assertEquals("请先选择铃音", toast());
		assertTrue(top(main) instanceof BuyFragment);
		// setUp's row never sets muteflag, so null here shows the refused confirm wrote nothing.
		assertNull(row().muteflag);
	}

	@Test
	public void ringerChangesLeaveTheServiceAloneWhileMuteModeIsOff() {
		storeMuteTone("false");
		ringer(AudioManager.RINGER_MODE_SILENT);
		settle();
		assertNull(inForce());
		// With the mode off the ringer change still reaches local storage: mVolume decrypts to
		// "0", the value of AudioManager.RINGER_MODE_SILENT.
		assertEquals("0", Encrypt.decrypt(SharedContent.getSharedPreferences(app).getString("mVolume", "")));
	}

	@Test
	public void turningMuteModeOffEndsAMuteToneThatTheRingerSet() {
		storeMuteTone("false");
		MainActivity main = start();
		// Turning the mode on while the ringer is normal sets nothing; only the later change to
		// silent applies the tone.
		tap(main.findViewById(R.id.order_tv1));
		assertEquals("true", row().muteflag);
		assertNull(inForce());
		ringer(AudioManager.RINGER_MODE_SILENT);
		waitFor(main, R.id.first_top_tv, "静音模式");

		tap(main.findViewById(R.id.order_tv1));
		waitFor(main, R.id.first_top_tv, "标准模式");
		assertNull(inForce());
	}

	@Test
	public void aMuteToneThatTheServiceRefusesIsToldAndTheSpinnerGoes() {
		ContentValues notBought = new ContentValues();
		notBought.put("muteid", "810001");
		// 810001 was never bought in setUp, so the service refuses it when the mute scene is
		// confirmed.
		DBManager.getInstance(app).UpdateBean(notBought, NUMBER);
		ringer(AudioManager.RINGER_MODE_SILENT);
		MainActivity main = start();
		main.findViewById(R.id.mute_all).performClick();
		idle();
		main.findViewById(R.id.btn_mute).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您还没有购买该铃声", toast());
		// Two seconds of looper time give the progress dialog time to be dismissed after the
		// refusal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void afterTheRingerComesBackTurningMuteModeOffLeavesASceneAppliedSinceAlone() {
		storeMuteTone("true");
		MainActivity main = start();
		ringer(AudioManager.RINGER_MODE_SILENT);
		waitFor(main, R.id.first_top_tv, "静音模式");
		ringer(AudioManager.RINGER_MODE_NORMAL);
		waitFor(main, R.id.first_top_tv, "标准模式");
		// 810007 is set directly on the service after the mute period has ended, so it does not
		// come from mute mode.
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810007", "1", null, null, null, 60, "1", null, null));

		// Turning mute mode off now clears only the flag; the set applied directly stays in force.
		tap(main.findViewById(R.id.order_tv1));
		settle();
		assertEquals("false", row().muteflag);
		assertEquals("810007", inForce().getSceneToneID());
	}

	@Test
	public void missedCallsBelowTheCountReadOnesOrModeOffLeaveTheToneAlone() {
		storeAnswerTone("2", "true");
		// The service is only created here, with no start command, and must still see call-log
		// changes.
		Robolectric.buildService(AnswerService.class).create();
		// One read call and one new call give a single new missed call, below the count of 2.
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, false);
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, true);
		settle();
		assertNull(inForce());
		storeAnswerTone("2", "false");
		// With the mode off, even the second new missed call sets nothing and posts no
		// notification.
		CallLogProvider.log(app, CallLog.Calls.MISSED_TYPE, true);
		settle();
		assertNull(inForce());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	// ---------------------------------------------------------------- the device and the app

	/** The ringer changes as on a device: the mode, then the system's broadcast. */
	private void ringer(int mode) {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
		// Idling runs the receivers of that broadcast before the caller goes on.
		idle();
	}

	private int newMissedCalls() {
		// Only calls that are both missed and still new are counted; the query goes through
		// CallLogProvider.
		android.database.Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.NEW + "=1", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void storeMuteTone(String flag) {
		ContentValues cv = new ContentValues();
		cv.put("mutescene", "静音");
		cv.put("mutesong", MUTE_TONE);
		cv.put("mutesongid", "810006");
		cv.put("muteflag", flag);
		// The local row is written directly, without the service, so these helpers are used only
		// for tones bought in setUp.
		DBManager.getInstance(app).UpdateBean(cv, NUMBER);
	}

	private void storeAnswerTone(String count, String flag) {
		ContentValues cv = new ContentValues();
		cv.put("answerscene", "漏话");
		cv.put("answersong", MISSING_TONE);
		cv.put("answersongid", "810007");
		cv.put("answercount", count);
		cv.put("answerflag", flag);
		DBManager.getInstance(app).UpdateBean(cv, NUMBER);
	}

	private SQLiteBean row() {
		// The row is read again on every call, which is why tests call row() after each step
		// instead of holding one result.
		return DBManager.getInstance(app).QueryBundingNumberContent();
	}

	private MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static Fragment top(MainActivity main) {
		// The fragment in main_frmlayout is how the tests tell which screen is showing.
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	/** The set in force on the service now (311), or null. */
	private static com.talletia.rbt.logic.bean.SceneSetInfo inForce() {
		// The service's reply object is cast to the entry type; a null set is what the tests read
		// as standard mode.
		return ((EntryQrySceneToneSet) call(h -> new QrySceneToneSet(h).getSceneToneSet("1", NUMBER, "1")).obj).getSceneSetInfo();
	}

	private Notification waitForNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The loop idles for up to 200 rounds until a notification appears; then exactly one is
		// required.
		for (int i = 0; i < 200 && all.isEmpty(); i++) {
			idle();
			all = shadowOf(nm).getAllNotifications();
		}
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** A finger's tap: down and up at the same point. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up have the same time and point, (2, 2) in the view's own coordinates, so the
		// view sees a tap and not a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
		idle();
	}

	private static void tapChild(View circle, int index) {
		View child = ((android.view.ViewGroup) circle).getChildAt(index);
		// getLeft and the others are relative to the circle, so this is the child's centre in the
		// circle's coordinates; the touch goes to the circle, which decides which child was hit.
		float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Ten 100 ms steps move the main looper on one second, letting delayed work from the tap
		// run.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Gives a request that should not go out the time to go out. */
	private static void settle() {
		// Tests call this before asserting that nothing changed, since waitFor and waitUntil can
		// only wait for something to appear.
		idle(20);
	}
}
