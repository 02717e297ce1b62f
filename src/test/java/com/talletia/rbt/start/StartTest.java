/*
 * Covers how the app starts: SplashActivity leads to the guide on a fresh install and straight to
 * MainActivity later, the main header shows bound and unbound numbers, the update prompt appears
 * once, the login screen opens offline, and the back stack survives recreation. Before each test
 * StandIn is started and reset to a fresh install, and a connectivity broadcast is made sticky;
 * after each test it is stopped. Started intents are read from the Robolectric shadows, so each
 * next screen is built by hand from the recorded intent.
 */
package com.talletia.rbt.start;

import static com.talletia.rbt.StandIn.call;
import static com.talletia.rbt.StandIn.code;
import static com.talletia.rbt.StandIn.idle;
import static com.talletia.rbt.StandIn.text;
import static com.talletia.rbt.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.BuySceneTone;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.GuideActivity;
import com.talletia.rbt.ui.LoginActivity;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.SplashActivity;
import com.talletia.rbt.ui.fragment.AboutusFragment;
import com.talletia.rbt.ui.fragment.AddsceneFragment;
import com.talletia.rbt.ui.fragment.AnswerFragment;
import com.talletia.rbt.ui.fragment.BundlingFragment;
import com.talletia.rbt.ui.fragment.BuyFragment;
import com.talletia.rbt.ui.fragment.FeedBackFragment;
import com.talletia.rbt.ui.fragment.HelpFragment;
import com.talletia.rbt.ui.fragment.MuteFragment;
import com.talletia.rbt.ui.fragment.OpenFragment;
import com.talletia.rbt.ui.fragment.OpenringsceneFragment;
import com.talletia.rbt.ui.fragment.OpensceneFragment;
import com.talletia.rbt.ui.fragment.OrderFragment;
import com.talletia.rbt.ui.fragment.OrdersceneFragment;
import com.talletia.rbt.ui.fragment.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start through the guide, the main screen, the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		StandIn.freshInstall();
		// the system's part: the sticky broadcast of a connected network
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void firstStartShowsTheGuideWhoseStartOpensTheMainScreenAndLaterStartsSkipItKeepingTheBoundNumber() {
		// started() runs the splash's queued work, then returns the intent it started.
		Intent guide = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) guideActivity.findViewById(R.id.viewpager)).setCurrentItem(1);
		guideActivity.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guideActivity.isFinishing());

		String number = "13800000002";
		bind(number);
		// Cleared so the assertion below proves that the main screen reloaded the number from the
		// database rather than keeping the old static value.
		SharedContent.phoneNumber = "";
		Intent next = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("a later start keeps the bound number", number, DBManager.getInstance(RuntimeEnvironment.getApplication()).QueryBundingNumber());
		assertEquals(number, SharedContent.phoneNumber);
	}

	@Test
	public void mainScreenShowsTheSetInForceForABoundNumberAndStandardModeWithoutOne() throws Exception {
		// No number is bound yet, so the header is expected to show standard mode.
		MainActivity unbound = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(unbound, R.id.first_top_tv, "标准模式");
		assertEquals("当前播放为普通彩铃", text(unbound, R.id.first_top_time));
		assertTrue(unbound.findViewById(R.id.first_top_tv).isShown());

		String number = "13800000001";
		// The service is prepared through CrbtSubscribe, SceneUserOpen, purchases of 000000 and
		// 810001, and a daily schedule from 00:00 to 23:59, so the schedule is in force whenever
		// the test runs.
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, code(number)));
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", number, "2"));
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new BuySceneTone(h).buySceneTone("1", number, "000000", code(number), "", ""));
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new BuySceneTone(h).buySceneTone("1", number, "810001", code(number), "", ""));
		call(h -> new SetSceneTone(h).setSceneTone("1", number, "810001", "3", "1111111", "00:00", "23:59", 0, "1", "", ""));
		// Bound only after the service holds the schedule, so the next main screen finds it at
		// start.
		bind(number);

		MainActivity bound = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(bound, R.id.first_top_tv, "开车模式");
		assertEquals("开车中请稍后再拨", text(bound, R.id.first_top_song));
		// The header shows the schedule's end, 23:59.
		assertEquals("23:59   截止", text(bound, R.id.first_top_time));
		assertTrue(bound.findViewById(R.id.first_top_tv).isShown());
	}

	@Test
	public void updatePromptAppearsOnStartWhenTheUpdateFileNamesANewerVersionAndNotAgainThatRun() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Polls up to 200 idles for the first dialog to appear.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			idle();
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新增场景铃声试用", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
		prompt.findViewById(R.id.negativeButton).performClick();
		assertFalse(prompt.isShowing());

		// Neither pausing and resuming nor building a second MainActivity in the same run may
		// bring the prompt back, so exactly one dialog was ever shown.
		main.pause().resume();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theLoginScreenOpensWithoutTheDataErrorToast() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);            // offline: the device info needs no network type
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		// The data error text, read from resources, must not be the toast that was shown.
		assertFalse(login.getString(R.string.data_break).equals(StandIn.toast()));
		assertTrue(login.findViewById(R.id.main_frmlayout).isShown());
	}

	@Test
	public void theScreensOnTheBackStackComeBackWhenTheSystemRecreatesTheMainScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// One instance of each screen; those that need a key get it under "key" in their
		// arguments, which the framework restores along with the fragment.
		Fragment[] screens = { new AboutusFragment(main), keyed(new AddsceneFragment(main), "add"),
				new BundlingFragment(main), new FeedBackFragment(main), new MuteFragment(main), new OpenFragment(main),
				keyed(new OpensceneFragment(main, "13800000009"), "1"), keyed(new OrderFragment(main), "开车"),
				keyed(new OrdersceneFragment(main, "13800000009"), ""),
				keyed(new UserFragment(main), "1"), new HelpFragment(main), new AnswerFragment(main),
				new BuyFragment(main, "开车"), new OpenringsceneFragment(main, "13800000009", "5") };
		for (Fragment screen : screens) {
			String tag = screen.getClass().getSimpleName();
			// Each screen is pushed with its class name as both tag and back-stack name, so the
			// last one, OpenringsceneFragment, ends up on top.
			main.getFragmentManager().beginTransaction().replace(R.id.main_frmlayout, screen, tag).addToBackStack(tag).commit();
			idle(10);
		}

		controller.recreate();                                  // as after a rotation
		main = controller.get();
		idle(10);
		back(main);                                             // the main screen that the new start put on top
		// The restored screen shows the number and trial days it was built with, 13800000009 and
		// 5.
		assertEquals("13800000009", text(main, R.id.openringscene_num));
		assertEquals("(说明:当前为体验用户，剩余5天，开通妙铃秘书业务资费2元/月)", text(main, R.id.openringscene_tv_bottom));
		back(main);
		// The buy screen rebuilt for 开车 fills its item later, hence the wait.
		waitFor(main, R.id.buyscene_item_name, "开车中请稍后再拨");
		assertEquals("开车模式", text(main, R.id.buyscene_tv));
		// Index length - 3 is the screen under the buy screen, since the last two were checked
		// above; each further back must show the next screen down in push order, ending with
		// AboutusFragment at index 0.
		for (int i = screens.length - 3; i >= 0; i--) {
			back(main);
			assertEquals(screens[i].getClass(), top(main).getClass());
		}
	}

	/**
	 * Replaces any arguments the fragment had with a bundle holding only the key.
	 */
	private static Fragment keyed(Fragment fragment, String key) {
		Bundle arguments = new Bundle();
		arguments.putString("key", key);
		fragment.setArguments(arguments);
		return fragment;
	}

	private static void back(MainActivity main) {
		// Pops synchronously, then idles for the work the newly shown screen posts.
		main.getFragmentManager().popBackStackImmediate();
		idle(10);
	}

	private static Fragment top(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	/** The number bound as BundlingFragment stores a new one. */
	private static void bind(String number) {
		ContentValues row = new ContentValues();
		row.put("phonenumber", number);
		row.put("isbunding", "1");
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
	}

	private static Intent started(SplashActivity splash) {
		// Runs what the main looper has queued, then expects the splash to have finished and
		// returns the activity it started.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}
}
