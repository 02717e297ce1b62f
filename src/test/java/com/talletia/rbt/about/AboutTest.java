/*
 * Robolectric tests of the pages reached from the user page, each run against a freshly started
 * server with no bound number. open() builds MainActivity, clicks the user button and a link, and
 * checks which fragment sits in main_frmlayout. The tests then type and click, and wait for toasts
 * and dialogs by polling idle(). The update tests pick the installed version name through the
 * shadow package manager, which decides whether the update panel appears.
 */
package com.talletia.rbt.about;

import static com.talletia.rbt.StandIn.freshInstall;
import static com.talletia.rbt.StandIn.idle;
import static com.talletia.rbt.StandIn.text;
import static com.talletia.rbt.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.fragment.AboutusFragment;
import com.talletia.rbt.ui.fragment.FeedBackFragment;
import com.talletia.rbt.ui.fragment.HelpFragment;
import com.talletia.rbt.ui.fragment.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the user page: feedback, help, about with its update panel. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		freshInstall();                                         // no number bound
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void feedbackIsSentWithTheBoundNumberAndTheDialogButtonClosesTheScreen() {
		// A bound row in the app's database supplies the contact number that the feedback page
		// fills in, as the next assertion checks.
		ContentValues row = new ContentValues();
		row.put("phonenumber", "13800000009");
		row.put("isbunding", "1");
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
		MainActivity main = open(R.id.tv_Feedback, FeedBackFragment.class);
		assertEquals("13800000009", text(main, R.id.et_account));

		((EditText) main.findViewById(R.id.et_content)).setText("希望增加更多情景");
		main.findViewById(R.id.ibtn_determine).performClick();
		// The dialog is matched by its button and message because other dialogs may have been
		// shown earlier.
		Dialog received = dialogWith(R.id.positiveButton, "您的意见已收到，谢谢！");
		received.findViewById(R.id.positiveButton).performClick();
		// Two idle rounds let the dismissal and the return to the user page run.
		idle(2);
		assertFalse(received.isShowing());
		assertTrue(top(main) instanceof UserFragment);
	}

	@Test
	public void anEmptyContactOrContentGetsItsToast() {
		MainActivity main = open(R.id.tv_Feedback, FeedBackFragment.class);
		((EditText) main.findViewById(R.id.et_content)).setText("内容");
		main.findViewById(R.id.ibtn_determine).performClick();
		// With only content typed, the toast asks for the contact.
		assertEquals("请输入联系方式", toast());

		((EditText) main.findViewById(R.id.et_account)).setText("13800000009");
		((EditText) main.findViewById(R.id.et_content)).setText("  ");
		main.findViewById(R.id.ibtn_determine).performClick();
		// Content of spaces only counts as empty.
		assertEquals("请输入反馈内容", toast());
	}

	@Test
	public void aRefusalShowsTheServiceDescriptionAndSubmitWorksAgain() {
		MainActivity main = open(R.id.tv_Feedback, FeedBackFragment.class);
		((EditText) main.findViewById(R.id.et_account)).setText("13800000009");
		// a full-width space passes the app's trim but is blank to the service
		((EditText) main.findViewById(R.id.et_content)).setText("\u3000");
		main.findViewById(R.id.ibtn_determine).performClick();
		// The refusal comes back from the server through a request thread, so the test idles until
		// a toast appears, for at most 200 rounds.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			idle(1);
		}
		assertEquals("建议内容不能为空", toast());

		((EditText) main.findViewById(R.id.et_content)).setText("再试一次");
		// After a refusal the same button must send again and reach the received dialog.
		main.findViewById(R.id.ibtn_determine).performClick();
		dialogWith(R.id.positiveButton, "您的意见已收到，谢谢！");
	}

	@Test
	public void helpShowsItsSections() {
		MainActivity main = open(R.id.tv_Help, HelpFragment.class);
		assertEquals("1. 怎样使用", text(main, R.id.tv_hple1));
		assertEquals("\n4. 恢复标准", text(main, R.id.tv_hple7));
		assertEquals("\n6. 妙铃秘书的漏话模式设置", text(main, R.id.tv_hple11));
		assertEquals("漏话秘书", text(main, R.id.tv_hple12));
		main.findViewById(R.id.textcalalog).performClick();
		idle(2);
		assertTrue(top(main) instanceof UserFragment);
	}

	@Test
	public void aboutShowsTheVersionAndTheUpdatePanelWhoseDialogOpensTheDownload() {
		MainActivity main = open(R.id.tv_Aboutus, AboutusFragment.class);
		// The version label shows at once, while the panel depends on the update file fetched from
		// UPDATE_URL.
		assertEquals("彩铃秘书 V1.0", text(main, R.id.tv_code));
		View panel = main.findViewById(R.id.ll_yinchang);
		// The panel is polled until it is visible, then its button must name the version to update
		// to.
		for (int i = 0; i < 200 && panel.getVisibility() != View.VISIBLE; i++) {
			idle(1);
		}
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("可更新至版本2.0", text(main, R.id.btn_show));

		main.findViewById(R.id.btn_show).performClick();
		Dialog update = dialogWith(R.id.positiveButton_pt, "新增场景铃声试用");
		update.findViewById(R.id.positiveButton_pt).performClick();
		// The update dialog's positive button must start a VIEW Intent on the download address.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/download/scene-ring-2.0.apk", view.getDataString());
	}

	@Test
	public void belowLowestThePanelNamesLatestAndFromLatestOnItStaysHidden() {
		// This version is below the lowest one that may update. The panel must still appear, with
		// its own label wording.
		version("0.5");
		MainActivity old = open(R.id.tv_Aboutus, AboutusFragment.class);
		for (int i = 0; i < 200 && old.findViewById(R.id.ll_yinchang).getVisibility() != View.VISIBLE; i++) {
			idle(1);
		}
		assertEquals("可更新至版本  2.0", text(old, R.id.btn_show));

		// At the latest version the panel stays GONE, and its hidden button opens neither a dialog
		// nor an activity.
		version("2.0");
		MainActivity current = open(R.id.tv_Aboutus, AboutusFragment.class);
		// 40 idle rounds give the update check time to answer before the test asserts the panel
		// stays hidden.
		idle(40);
		assertEquals(View.GONE, current.findViewById(R.id.ll_yinchang).getVisibility());
		// Counting the shown dialogs before the click lets the test prove that the click adds
		// none.
		int shown = ShadowDialog.getShownDialogs().size();
		current.findViewById(R.id.btn_show).performClick();
		idle(40);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(current).getNextStartedActivity());
	}

	@Test
	public void withoutTheUpdateFileTheLabelShowsAndThePanelStaysHidden() {
		// With the server stopped the update file cannot be fetched, yet the version label must
		// still show.
		StandIn.stop();
		MainActivity main = open(R.id.tv_Aboutus, AboutusFragment.class);
		idle(40);
		assertEquals("彩铃秘书 V1.0", text(main, R.id.tv_code));
		assertEquals(View.GONE, main.findViewById(R.id.ll_yinchang).getVisibility());
	}

	/** MainActivity, its user button, then the user page's link to the screen. */
	private static MainActivity open(int link, Class<? extends Fragment> screen) {
		// After each step, idle(2) runs the click handler and the fragment transaction it posts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2);
		main.findViewById(R.id.ibtn_user).performClick();
		idle(2);
		main.findViewById(link).performClick();
		idle(2);
		// The comparison is exact on the class, unlike the instanceof checks elsewhere.
		assertEquals(screen, top(main).getClass());
		return main;
	}

	private static Fragment top(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	private static void version(String name) {
		// This sets versionName in the package info that the shadow package manager keeps, which
		// is the version the About page's update check sees.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
	}

	/** Waits for a shown dialog with that button and message. */
	private static Dialog dialogWith(int button, String message) {
		// The test polls for up to 200 rounds of idle(1) before it fails with the message it was
		// waiting for.
		for (int i = 0; i < 200; i++) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// A dialog matches only while it is showing, has the given button id, and shows
				// exactly the message in R.id.message.
				if (d.isShowing() && d.findViewById(button) != null
						&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString())) {
					return d;
				}
			}
			idle(1);
		}
		throw new AssertionError("no dialog: " + message);
	}
}
