/*
 * Exercises MainActivity's scene features against StandIn: applying a circle scene for the wheel's
 * duration, going back to standard mode, and adding, previewing, editing, switching off, deleting
 * and timing a schedule. Most tests first prepare the number with user(), which runs request
 * actions through StandIn.call and stores a bound row. launch() then builds the activity and idles
 * until the main layout shows. The helpers click, tap, touch and pick drive the views directly,
 * while waitFor, toast and addScene poll the main looper. Each result is checked on screen and
 * also in the sets the service reports through sets().
 */
package com.talletia.rbt.scenes;

import static com.talletia.rbt.StandIn.call;
import static com.talletia.rbt.StandIn.code;
import static com.talletia.rbt.StandIn.idle;
import static com.talletia.rbt.StandIn.tapOnScreen;
import static com.talletia.rbt.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.circleview.CircleImageView;
import com.talletia.rbt.circleview.CircleLayout;
import com.talletia.rbt.logic.action.BuySceneTone;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.ModSceneToneSet;
import com.talletia.rbt.logic.action.QrySceneToneSet;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SceneSetInfo;
import com.talletia.rbt.logic.entry.EntryQrySceneToneSet;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.slipbutton.Slipbutton;
import com.talletia.rbt.ui.LookActivity;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.TimepickActivity;
import com.talletia.rbt.ui.fragment.AddsceneFragment;
import com.talletia.rbt.ui.fragment.BuyFragment;
import com.talletia.rbt.ui.fragment.OrdersceneFragment;
import com.talletia.rbt.wheeltime.WheelView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A scene now, back to standard, and the schedule's add, preview, edit, switch, delete, timers. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	/**
	 * The one number every test acts for, both in the DBManager row and in every service request.
	 */
	private static final String NUMBER = "13800000077";
	/**
	 * Day toggles on the add screen in Monday-first order, so index 0 is Monday and index 6 is
	 * Sunday; the preview test indexes it with yesterday's position.
	 */
	private static final int[] DAYS = { R.id.mon_iv, R.id.tue_iv, R.id.wed_iv, R.id.thir_iv, R.id.fri_iv, R.id.sat_iv, R.id.sun_iv };
	/**
	 * The preview screen's day images, in the same Monday-first order, matched by index with
	 * RED_DAYS.
	 */
	private static final int[] LOOK_DAYS = { R.id.look_mon_iv, R.id.look_tue_iv, R.id.look_wed_iv, R.id.look_thir_iv,
			R.id.look_fri_iv, R.id.look_sat_iv, R.id.look_sun_iv };
	/**
	 * The drawables a chosen day shows in the preview, in LOOK_DAYS order.
	 */
	private static final int[] RED_DAYS = { R.drawable.mon_small_red, R.drawable.tue_small_red, R.drawable.wed_small_red,
			R.drawable.thir_small_red, R.drawable.fri_small_red, R.drawable.sat_small_red, R.drawable.sun_small_red };
	/**
	 * Kept so stop() can end the activity after each test; it stays null when nothing was
	 * launched, and a test that tears the activity down itself sets it back to null.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		DBManager.getInstance(RuntimeEnvironment.getApplication()).DeleteBeans();   // the singleton outlives a test
	}

	@After
	public void stop() {
		if (controller != null) {
			// Ending the activity's lifecycle also ends its card timers, as the timer test checks.
			controller.pause().stop().destroy();
		}
		StandIn.stop();
	}

	@Test
	public void nowAppliesTheCircleSceneForTheWheelMinutesAndTheHeaderShowsItsEnd() {
		user(true);
		launch();
		// Chooses the 开会 item, whose tone in the bound row is 810004.
		pick((CircleLayout) main.findViewById(R.id.main_circle_layout), "开会");
		((WheelView) main.findViewById(R.id.hour)).setCurrentItem(1);
		((WheelView) main.findViewById(R.id.minute)).setCurrentItem(5);
		// Read just before the click; the expected end is this time plus 65 minutes, from hour
		// wheel 1 and minute wheel 5.
		long now = System.currentTimeMillis();
		click(R.id.first_rightnow);

		waitFor(R.id.first_top_tv, "开会模式");
		assertEquals("会议中稍后回电", text(R.id.first_top_song));
		String end = text(R.id.first_top_time).trim();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		// Either minute passes, because the clock may cross a minute boundary between reading now
		// and the app's own reading: at 10:59:59 plus 65 minutes the end is 12:04, but read a
		// second later it is 12:05.
		assertTrue(end, end.endsWith(hm.format(new Date(now + 65 * 60000)) + "   截止")
				|| end.endsWith(hm.format(new Date(now + 66 * 60000)) + "   截止"));
		SceneSetInfo set = sets().getSceneSetInfo();
		// Type 1 is the now-setting, with the meeting tone id and 65 minutes, that is 60 from the
		// hour wheel plus 5.
		assertEquals("1", set.getSetType());
		assertEquals("810004", set.getSceneToneID());
		assertEquals("65", set.getValidMMs());
	}

	@Test
	public void nowWithZeroMinutesSendsNothingWithoutThePackageLeadsToOrderingAndWithoutAToneToBuying() {
		// Without the package, only 810001 and 810004 are bought, and 000000 is left out.
		user(false);
		launch();
		((WheelView) main.findViewById(R.id.hour)).setCurrentItem(0);
		click(R.id.first_rightnow);
		assertEquals("持续的时间应大于0分钟！", toast());

		((WheelView) main.findViewById(R.id.minute)).setCurrentItem(30);
		click(R.id.first_rightnow);                        // 400067: no scene-ring package
		// Polls until the service's refusal has replaced the screen with the ordering fragment.
		for (int i = 0; i < 200 && !(fragment() instanceof OrdersceneFragment); i++) {
			idle();
		}
		assertTrue(fragment() instanceof OrdersceneFragment);
		// The refusal left no now-setting at the service.
		assertNull(sets().getSceneSetInfo());

		click(R.id.orderscene_back);
		// The bound row stores tones only for car and meeting, so 上课 has none and the app asks for
		// one and then opens the buy screen.
		pick((CircleLayout) main.findViewById(R.id.main_circle_layout), "上课");
		click(R.id.first_rightnow);                        // no tone chosen for this scene
		assertEquals("请先选择铃音", toast());
		idle();
		assertTrue(fragment() instanceof BuyFragment);
	}

	@Test
	public void standardEndsTheNowSettingAndAScheduleInForceAndTheHeaderShowsStandardMode() {
		user(true);
		// First a now-setting of type 1 with the car tone, then a daily repeating schedule of type
		// 3; both are in place before the main screen opens.
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "1", null, null, null, 0, null, null, null));
		LocalTime now = LocalTime.now();                   // a repeating schedule whose window holds now
		// The window runs from one minute ago to one hour ahead, so now lies inside it: at 14:20
		// it is 14:19 to 15:20.
		String from = String.format("%02d:%02d", now.minusMinutes(1).getHour(), now.minusMinutes(1).getMinute());
		String to = String.format("%02d:%02d", now.plusHours(1).getHour(), now.plusHours(1).getMinute());
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810004", "3", "1111111", from, to, 0, "1", "", ""));
		launch();
		waitFor(R.id.first_top_tv, "开车模式");

		click(R.id.first_starand);
		waitFor(R.id.first_top_tv, "标准模式");
		assertEquals("当前播放为普通彩铃", text(R.id.first_top_time));
		assertEquals(View.GONE, main.findViewById(R.id.first_starand).getVisibility());
		// The now-setting is gone from the service.
		assertNull(sets().getSceneSetInfo());
		assertEquals(from, sets().getOrderSetInfos().getStarttime());   // the schedule stays
	}

	@Test
	public void addSendsTheScheduleAndTheOrderCardShowsIt() {
		user(true);
		launch();
		// Opens the add screen; addScene waits until its fragment is on top.
		click(R.id.tv_right_addscene);
		addScene();
		// The times go through the real picker activity, 08:00 to 09:30.
		pickTime(R.id.starttime_tv2, 8, 0);
		pickTime(R.id.starttime_tv4, 9, 30);
		// Monday, Wednesday and Friday, which the service stores as 1010100, one digit per day
		// from Monday to Sunday.
		click(R.id.mon_iv);
		click(R.id.wed_iv);
		click(R.id.fri_iv);
		// The checked box makes the schedule repeat, stored as set type 3 and shown by the repeat
		// label.
		click(R.id.check);
		click(R.id.addscene_sure);

		waitFor(R.id.order_tv2, "08:00——09:30");
		assertEquals("开车", card(R.id.order_tv1));
		assertEquals("开车中请稍后再拨", card(R.id.order_tv_song));
		assertEquals(View.VISIBLE, main.findViewById(R.id.order_tv_repeat).getVisibility());
		// The add button is hidden while a schedule exists; the delete test sees it again once the
		// schedule is removed.
		assertEquals(View.GONE, main.findViewById(R.id.tv_right_addscene).getVisibility());
		// A chosen day shows its red drawable, while Thursday, not chosen, keeps the plain one.
		assertEquals(R.drawable.wed_small_red, drawn(main.findViewById(R.id.order_wed_iv)));
		assertEquals(R.drawable.thir_small, drawn(main.findViewById(R.id.order_thir_iv)));
		SceneSetInfo set = sets().getOrderSetInfos();
		assertEquals("3", set.getSetType());
		assertEquals("1010100", set.getWeek());
		assertEquals("08:00", set.getStarttime());
		assertEquals("09:30", set.getEndtime());
		assertEquals("1", set.getStatus());
	}

	@Test
	public void addRefusesAStartNotBeforeTheEndAGapUnderHalfAnHourNoDayAndNoTone() {
		user(true);
		launch();
		click(R.id.tv_right_addscene);
		AddsceneFragment add = addScene();
		// The times go straight into onActivityResult, with request 1 for the start, 2 for the end
		// and result code 1, without the picker.
		add.onActivityResult(1, 1, time("10:00"));
		add.onActivityResult(2, 1, time("09:00"));
		click(R.id.mon_iv);
		click(R.id.addscene_sure);
		// A start of 10:00 and an end of 09:00 fail the order check first.
		assertEquals("起始时间应小于结束时间！", toast());
		// 10:00 to 10:29 is 29 minutes, one short of the 30-minute gap.
		add.onActivityResult(2, 1, time("10:29"));
		click(R.id.addscene_sure);
		assertEquals("结束时间与起始时间间隔应不小于30分钟!", toast());
		// 10:30 passes, and the second click on Monday clears it, so no day is left.
		add.onActivityResult(2, 1, time("10:30"));
		click(R.id.mon_iv);
		click(R.id.addscene_sure);
		assertEquals("请至少选择一天", toast());
		idle();
		// None of the three refusals sent a schedule to the service.
		assertNull(sets().getOrderSetInfos());

		// Monday is chosen again, and then 上课 is picked on the add screen's own circle, which has
		// no stored tone.
		click(R.id.mon_iv);
		pick((CircleLayout) main.findViewById(R.id.main_circle_layout2), "上课");
		click(R.id.addscene_sure);
		assertEquals("请先选择铃音", toast());
		idle();
		assertTrue(fragment() instanceof BuyFragment);
	}

	@Test
	public void previewCountsDownToARepeatingScheduleWhoseOnlyDayHasPassedThisWeek() {
		user(true);
		launch();
		click(R.id.tv_right_addscene);
		AddsceneFragment add = addScene();
		add.onActivityResult(1, 1, time("08:00"));
		add.onActivityResult(2, 1, time("09:00"));
		// getValue runs from 1 for Monday to 7 for Sunday, so adding 5 and taking the result mod 7
		// gives yesterday's Monday-first index: Wednesday is 3, and (3 + 5) % 7 = 1, which is
		// Tuesday; Monday is 1, and (1 + 5) % 7 = 6, which is Sunday.
		int yesterday = (LocalDate.now().getDayOfWeek().getValue() + 5) % 7;   // Monday 0
		click(DAYS[yesterday]);
		click(R.id.check);
		click(R.id.addscene_look);

		// Robolectric only records the started LookActivity, so the test builds it from that
		// intent.
		Intent asked = shadowOf(main).getNextStartedActivity();
		LookActivity look = Robolectric.buildActivity(LookActivity.class, asked).setup().get();
		assertEquals("开车", ((TextView) look.findViewById(R.id.look_tv1)).getText().toString());
		assertEquals("08:00——09:00", ((TextView) look.findViewById(R.id.look_tv2)).getText().toString());
		assertEquals("开车中请稍后再拨", ((TextView) look.findViewById(R.id.look_tv_song)).getText().toString());
		assertEquals("重复", ((TextView) look.findViewById(R.id.look_tv_repeat)).getText().toString());
		assertEquals(RED_DAYS[yesterday], drawn(look.findViewById(LOOK_DAYS[yesterday])));
		LocalTime now = LocalTime.now();
		// The next start is yesterday's weekday one week on at 08:00, that is six days plus 08:00
		// minus the time of day now: at 10:15 this gives 8640 + 480 - 615 = 8505 minutes, shown as
		// 5天21小时45分.
		int minutes = 6 * 24 * 60 + 8 * 60 - (now.getHour() * 60 + now.getMinute());
		assertEquals(minutes / 1440 + "天" + minutes % 1440 / 60 + "小时" + minutes % 60 + "分后生效",
				((TextView) look.findViewById(R.id.look_tv_timetip)).getText().toString());
	}

	@Test
	public void tappingTheCardEditsTheStoredScheduleThroughModify() {
		user(true);
		// A non-repeating schedule, type 2, on Saturday and Sunday (0000011), from 08:00 to 09:00,
		// with status 1.
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "2", "0000011", "08:00", "09:00", 0, "1", "", ""));
		launch();
		waitFor(R.id.order_tv2, "08:00——09:00");

		// Tapping the card opens the add screen filled in from the stored set.
		click(R.id.swrap);
		addScene();
		assertEquals("08:00", text(R.id.starttime_tv2));
		assertEquals("09:00", text(R.id.starttime_tv4));
		assertEquals("2", main.findViewById(R.id.sat_iv).getTag());
		// Unchecked because the stored type is 2 and not the repeating 3.
		assertFalse(((CheckBox) main.findViewById(R.id.check)).isChecked());
		pickTime(R.id.starttime_tv4, 10, 0);
		click(R.id.check);
		click(R.id.addscene_sure);

		waitFor(R.id.order_tv2, "08:00——10:00");
		assertEquals(View.VISIBLE, main.findViewById(R.id.order_tv_repeat).getVisibility());
		SceneSetInfo set = sets().getOrderSetInfos();
		// Still set number 1, so the edit changed the existing set instead of adding another one.
		assertEquals("1", set.getSetNo());
		assertEquals("3", set.getSetType());
		assertEquals("10:00", set.getEndtime());
	}

	@Test
	public void theCardSwitchTurnsTheScheduleOffAndARefusalPutsItBack() {
		user(true);
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "2", "0000011", "08:00", "09:00", 0, "1", "", ""));
		launch();
		waitFor(R.id.order_tv2, "08:00——09:00");
		Slipbutton on = (Slipbutton) main.findViewById(R.id.order_slipbtn);
		// The switch starts on for a schedule stored with status 1.
		assertTrue(on.getChecked());

		tap(on);
		// Polls the service until the schedule's status reads 2.
		for (int i = 0; i < 200 && !"2".equals(sets().getOrderSetInfos().getStatus()); i++) {
			idle();
		}
		assertEquals("2", sets().getOrderSetInfos().getStatus());
		// One more idle before reading the switch state.
		idle();
		assertFalse(on.getChecked());

		call(h -> new ModSceneToneSet(h).getModSceneToneSet("1", NUMBER, "1", "1", "2", "810001", "0000011", "08:00", "09:00", "2"));
		tap(on);                                           // the set is gone: refused
		assertEquals("设置不存在", toast());
		// After the refusal the switch is off, as it was before the tap.
		assertFalse(on.getChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)            // real text sizes, for the tap where the screen shows it
	public void draggingTheCardRevealsDeleteWhichRemovesTheSchedule() {
		user(true);
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "3", "1000000", "08:00", "09:00", 0, "1", "", ""));
		launch();
		waitFor(R.id.order_tv2, "08:00——09:00");
		View card = main.findViewById(R.id.swrap);
		// Drags from x 200 to x 100, moving the card 100 px to the left so that the delete view
		// behind it is uncovered.
		touch(card, MotionEvent.ACTION_DOWN, 200);
		touch(card, MotionEvent.ACTION_MOVE, 100);
		touch(card, MotionEvent.ACTION_UP, 100);
		// A negative left edge shows the card has slid.
		assertTrue(card.getLeft() < 0);
		idle(120);                                         // the card's countdown ticks meanwhile

		tapOnScreen(main.findViewById(R.id.delete_swrap));
		// Waits for the card's container in1 to be hidden after the deletion.
		for (int i = 0; i < 200 && main.findViewById(R.id.in1).getVisibility() != View.GONE; i++) {
			idle();
		}
		assertEquals(View.GONE, main.findViewById(R.id.in1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_right_addscene).getVisibility());
		// The service no longer holds a schedule.
		assertNull(sets().getOrderSetInfos());
	}

	@Test
	public void theHeaderAsksTheServiceAgainWhenTheScheduleWindowOpensOrCloses() {
		user(true);
		LocalTime now = LocalTime.now();
		// A one-minute window whose opening (hh:mm:30) or else closing the card's timer still sees.
		LocalTime start = (now.getSecond() < 22 ? now : now.plusMinutes(1)).withSecond(0).withNano(0);
		String from = String.format("%02d:%02d", start.getHour(), start.getMinute());
		String to = String.format("%02d:%02d", start.plusMinutes(1).getHour(), start.plusMinutes(1).getMinute());
		// A daily one-minute window: at 10:15:10 it runs from 10:15 to 10:16, and at 10:15:40 from
		// 10:16 to 10:17.
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "3", "1111111", from, to, 0, "1", "", ""));
		launch();
		waitFor(R.id.order_tv2, from + "——" + to);
		// What the service has in force from now on can only reach the header by a new 311.
		call(h -> new ModSceneToneSet(h).getModSceneToneSet("1", NUMBER, "1", "2", "3", "810002", "1111111", from, to, "1"));
		// The header's tone text now; the loop waits up to 3600 idles for it to change.
		String shown = text(R.id.first_top_song);

		for (int i = 0; i < 3600 && shown.equals(text(R.id.first_top_song)); i++) {
			idle();
		}
		SceneSetInfo current = sets().getSceneSetInfo();
		// The branch depends on whether the window had already closed when the header changed:
		// with no set in force the header shows standard mode, and otherwise it shows the modified
		// set.
		if (current == null) {
			assertEquals("标准模式", text(R.id.first_top_tv));
		} else {
			assertEquals("行车途中不便接听", text(R.id.first_top_song));
			assertEquals("开车模式", text(R.id.first_top_tv));
		}
		assertFalse(shown.equals(text(R.id.first_top_song)));
	}

	@Test
	public void theCardTimersEndWithTheMainScreenAfterAVisitToTheEditScreen() {
		user(true);
		call(h -> new SetSceneTone(h).setSceneTone("1", NUMBER, "810001", "2", "0000011", "08:00", "09:00", 0, "1", "", ""));
		// Counted before the activity exists, so timer threads that were already running are not
		// blamed on this screen.
		int before = timers();
		launch();
		waitFor(R.id.order_tv2, "08:00——09:00");
		click(R.id.swrap);
		addScene();
		click(R.id.addscene_back);
		waitFor(R.id.order_tv2, "08:00——09:00");

		// The controller is set to null so that stop() does not tear the activity down a second
		// time.
		controller.pause().stop().destroy();
		controller = null;
		// Threads may take a moment to end, so the count is polled for up to 80 idles.
		for (int i = 0; i < 80 && timers() > before; i++) {
			idle();
		}
		assertTrue(timers() <= before);
	}

	/**
	 * Counts live threads whose names start with Timer-, the default name that java.util.Timer
	 * gives its thread.
	 */
	private static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.isAlive() && t.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	/** A number that can set scenes: subscribed, on trial, with the car and meeting tones bought and chosen. */
	private void user(boolean withPackage) {
		// Every CrbtSubscribe and BuySceneTone call comes after a fresh SendRandom and passes
		// code(NUMBER) with it.
		call(h -> new SendRandom(h).getsendRandom(NUMBER));
		call(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", NUMBER, code(NUMBER)));
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", NUMBER, "2"));
		// 000000 is bought only with the package; the zero-minutes test depends on it being
		// absent.
		for (String tone : withPackage ? new String[] { "000000", "810001", "810004" } : new String[] { "810001", "810004" }) {
			call(h -> new SendRandom(h).getsendRandom(NUMBER));
			call(h -> new BuySceneTone(h).buySceneTone("1", NUMBER, tone, code(NUMBER), "", ""));
		}
		// The bound row also stores the car and meeting tone names and ids that the header and
		// cards display.
		ContentValues row = new ContentValues();
		row.put("phonenumber", NUMBER);
		row.put("isbunding", "1");
		row.put("car", "开车中请稍后再拨");
		row.put("carid", "810001");
		row.put("meeting", "会议中稍后回电");
		row.put("meetingid", "810004");
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Waits up to 200 idles for first_linlayout to become visible, then runs ten more idles
		// for pending work.
		for (int i = 0; i < 200 && main.findViewById(R.id.first_linlayout).getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		for (int i = 0; i < 10; i++) {
			idle();
		}
	}

	private AddsceneFragment addScene() {
		// Idles up to 20 times for the add fragment, then returns whatever fragment is on top,
		// cast to AddsceneFragment.
		for (int i = 0; i < 20 && !(fragment() instanceof AddsceneFragment); i++) {
			idle();
		}
		return (AddsceneFragment) fragment();
	}

	/**
	 * The fragment in the main container, which screen changes replace.
	 */
	private Fragment fragment() {
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	/** Turns the circle until the item of that name is selected, by tapping it. */
	private void pick(CircleLayout circle, String name) {
		for (int i = 0; i < circle.getChildCount(); i++) {
			View item = circle.getChildAt(i);
			if (name.equals(((CircleImageView) item).getName())) {
				// The item's centre, taken from its layout bounds in the circle's coordinates.
				float x = (item.getLeft() + item.getRight()) / 2f;
				float y = (item.getTop() + item.getBottom()) / 2f;
				long t = SystemClock.uptimeMillis();
				circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				// Two seconds of looper time for the circle to settle before the selection is
				// checked.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
				assertEquals(name, ((CircleImageView) circle.getSelectedItem()).getName());
				return;
			}
		}
		// Reached only when no item on the circle has that name.
		throw new AssertionError("no " + name + " on the circle");
	}

	/** Opens the time picker from the add screen, turns its wheels and hands its answer back. */
	private void pickTime(int id, int hour, int minute) {
		sleep(600);                                        // Util.isFastDoubleClick
		click(id);
		// The click starts TimepickActivity for a result; the test builds that activity itself
		// from the recorded request.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		TimepickActivity picker = Robolectric.buildActivity(TimepickActivity.class, asked).setup().get();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(minute);
		picker.findViewById(R.id.timepick_sure).performClick();
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the main activity as the answer to that
		// request.
		shadowOf(main).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private static Intent time(String hhmm) {
		return new Intent().putExtra("time", hhmm);
	}

	private void tap(View view) {
		// Cleared first so that toast() later sees only a toast this tap produced.
		ShadowToast.reset();
		touch(view, MotionEvent.ACTION_DOWN, 5);
		touch(view, MotionEvent.ACTION_UP, 5);
		idle();
	}

	/**
	 * The coordinates are in the view's own frame, y is always 5, and the down time and event time
	 * are both now.
	 */
	private static void touch(View view, int action, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
	}

	private void click(int id) {
		// Cleared so that toast() returns only a toast from this click.
		ShadowToast.reset();
		main.findViewById(id).performClick();
		idle();
	}

	private String card(int id) {
		return ((TextView) main.findViewById(R.id.in1).findViewById(id)).getText().toString();
	}

	private static int drawn(View image) {
		// The resource id that Robolectric records for the drawable the ImageView shows.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The text of the toast shown since the last click or tap, once there is one. */
	private static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return StandIn.toast();
	}

	private void waitFor(int id, String expected) {
		// Polls up to 200 idles, then asserts, so a mismatch fails with both texts shown.
		for (int i = 0; i < 200 && !expected.equals(text(id)); i++) {
			idle();
		}
		assertEquals(expected, text(id));
	}

	private String text(int id) {
		TextView view = (TextView) main.findViewById(id);
		// Null when the view is not in the current layout, which waitFor treats as not yet
		// matching.
		return view == null ? null : view.getText().toString();
	}

	/** The sets the service holds for the number, by its own 311. */
	private static EntryQrySceneToneSet sets() {
		// Queries the sets for NUMBER with an empty third argument and casts the reply's obj.
		return (EntryQrySceneToneSet) call(h -> new QrySceneToneSet(h).getSceneToneSet("1", NUMBER, "")).obj;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt during the sleep fails the test.
			throw new AssertionError(e);
		}
	}
}
