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
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4's jobs: the start through the guide, the main screen, the update prompt. */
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
		Intent guide = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) guideActivity.findViewById(R.id.viewpager)).setCurrentItem(1);
		guideActivity.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guideActivity.isFinishing());

		String number = "13800000002";
		bind(number);
		SharedContent.phoneNumber = "";
		Intent next = started(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("a later start keeps the bound number", number, DBManager.getInstance(RuntimeEnvironment.getApplication()).QueryBundingNumber());
		assertEquals(number, SharedContent.phoneNumber);
	}

	@Test
	public void mainScreenShowsTheSetInForceForABoundNumberAndStandardModeWithoutOne() throws Exception {
		MainActivity unbound = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(unbound, R.id.first_top_tv, "标准模式");
		assertEquals("当前播放为普通彩铃", text(unbound, R.id.first_top_time));
		assertTrue(unbound.findViewById(R.id.first_top_tv).isShown());

		String number = "13800000001";
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, code(number)));
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", number, "2"));
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new BuySceneTone(h).buySceneTone("1", number, "000000", code(number), "", ""));
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new BuySceneTone(h).buySceneTone("1", number, "810001", code(number), "", ""));
		call(h -> new SetSceneTone(h).setSceneTone("1", number, "810001", "3", "1111111", "00:00", "23:59", 0, "1", "", ""));
		bind(number);

		MainActivity bound = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(bound, R.id.first_top_tv, "开车模式");
		assertEquals("开车中请稍后再拨", text(bound, R.id.first_top_song));
		assertEquals("23:59   截止", text(bound, R.id.first_top_time));
		assertTrue(bound.findViewById(R.id.first_top_tv).isShown());
	}

	@Test
	public void updatePromptAppearsOnStartWhenTheUpdateFileNamesANewerVersionAndNotAgainThatRun() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			idle();
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新增场景铃声试用", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
		prompt.findViewById(R.id.negativeButton).performClick();
		assertFalse(prompt.isShowing());

		main.pause().resume();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** The number bound as BundlingFragment stores a new one. */
	private static void bind(String number) {
		ContentValues row = new ContentValues();
		row.put("phonenumber", number);
		row.put("isbunding", "1");
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
	}

	private static Intent started(SplashActivity splash) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}
}
