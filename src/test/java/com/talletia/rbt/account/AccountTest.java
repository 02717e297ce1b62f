/*
 * Robolectric tests of the account flows on the user page: binding, unbinding, the status line,
 * opening the service and unsubscribing. Before each test, setUp starts a fresh server, resets the
 * static SharedContent fields and clears the singletons of DBManager and DBHepler, so the database
 * helpers are rebuilt. Server-side state is prepared by sending requests straight through the
 * app's action classes (subscriber, registered). Phone-side state is prepared by writing rows
 * (bind). The screens are driven with click, type and until, and reply() posts chosen validation
 * results into the shown page's Handler.
 */
package com.talletia.rbt.account;

import static com.talletia.rbt.StandIn.call;
import static com.talletia.rbt.StandIn.code;
import static com.talletia.rbt.StandIn.request;
import static com.talletia.rbt.StandIn.toast;
import static com.talletia.rbt.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.adapter.CustomDialog;
import com.talletia.rbt.fusion.CustomProgressDialog;
import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.fragment.BundlingFragment;
import com.talletia.rbt.ui.fragment.OpenFragment;
import com.talletia.rbt.ui.fragment.OpenringsceneFragment;
import com.talletia.rbt.ui.fragment.OpensceneFragment;
import com.talletia.rbt.ui.fragment.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** From the user button: bind, unbind, status, open, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The status line that the user page shows for a number that has not opened the service.
	 */
	private static final String NOT_OPENED = "注册用户可以使用所有功能,2元/月";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The sticky connectivity broadcast also reaches receivers that register after it was
		// sent.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SharedContent.phoneNumber = "";
		SharedContent.open_close_status = "";
		SharedContent.Bunding = "2";
		SharedContent.isValidate = "";
		// Every static field whose type is its own class is set to null, so the next getInstance
		// builds a new helper instead of reusing one from an earlier test.
		for (Class<?> c : new Class<?>[] {DBManager.class, DBHepler.class}) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void bindingANumberShowsItWithItsStatus() {
		String number = "13800000011";
		// The number is registered at the server first, so the bind ends with the close link
		// showing.
		registered(number);
		user();
		assertEquals("未绑定号码", text(R.id.tv_Account));
		click(R.id.btn_Binding);
		assertTrue(page() instanceof BundlingFragment);
		type(R.id.et_Number, number);
		click(R.id.tv_validation);
		// Once the code is requested the button counts down in seconds and cannot be clicked.
		until(() -> text(R.id.tv_validation).endsWith("秒"));
		assertFalse(main.findViewById(R.id.tv_validation).isClickable());
		// The code is read back from the server, as the phone would receive it.
		type(R.id.et_Verification, code(number));
		click(R.id.btn_nextstep);
		until(() -> page() instanceof UserFragment && shown(R.id.setup_close));
		assertEquals(number, text(R.id.tv_Account));
		assertEquals("解绑", text(R.id.btn_Binding));
		assertEquals(number, db().QueryBundingNumber());
		assertEquals(number, SharedContent.phoneNumber);
		// The number is also stored encrypted under string_number in the shared preferences.
		assertEquals(number, Encrypt.decrypt(SharedContent.getSharedPreferences(main).getString("string_number", "")));
	}

	@Test
	public void bindingRefusesBadNumbersAndCodesWithTheirToasts() {
		user();
		click(R.id.btn_Binding);
		click(R.id.tv_validation);
		assertEquals("请输入手机号码", toast());
		// Ten digits are refused before any request is made.
		type(R.id.et_Number, "1380000001");
		click(R.id.tv_validation);
		assertEquals("手机号码有误", toast());
		// An eleven-digit number starting with 12 is refused too, this time from the next-step
		// button.
		type(R.id.et_Number, "12800000011");
		click(R.id.btn_nextstep);
		assertEquals("手机号码有误", toast());
		type(R.id.et_Number, "13800000012");
		type(R.id.et_Verification, "123456");
		// The reset makes the next assertion see only the toast that this click causes.
		ShadowToast.reset();
		// A typed code is still refused while no code has been requested.
		click(R.id.btn_nextstep);
		assertEquals("请输入验证码", toast());
		click(R.id.tv_validation);
		until(() -> text(R.id.tv_validation).endsWith("秒"));
		// A five-digit code is refused just like a missing one.
		type(R.id.et_Verification, "12345");
		ShadowToast.reset();
		click(R.id.btn_nextstep);
		assertEquals("请输入验证码", toast());
		// Whichever of 000000 and 000001 the real code is not, so the code is certain to be wrong.
		type(R.id.et_Verification, code("13800000012").equals("000000") ? "000001" : "000000");
		click(R.id.btn_nextstep);
		until(() -> "验证码错误".equals(toast()));
		// A wrong code clears the field, keeps the bind page open and binds nothing.
		assertEquals("", text(R.id.et_Verification));
		assertTrue(page() instanceof BundlingFragment);
		assertEquals("", db().QueryBundingNumber());
	}

	@Test
	public void unbindingConfirmedInTheDialogLeavesNoNumber() {
		bind("13800000021");
		user();
		assertEquals("13800000021", text(R.id.tv_Account));
		click(R.id.btn_Binding);
		// The unbind button asks in a CustomDialog, and its positive button confirms.
		confirm();
		assertEquals("未绑定号码", text(R.id.tv_Account));
		assertEquals("绑定", text(R.id.btn_Binding));
		assertEquals("", db().QueryBundingNumber());
		assertEquals("", SharedContent.phoneNumber);
	}

	@Test
	public void statusShowsRegisteredTrialOrNotOpened() {
		String number = "13800000031";
		subscriber(number);
		// This open request has no code and 2 as its last argument, and it makes the number a
		// trial user, as the status text the test waits for shows.
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", number, "2"));
		bind(number);
		user();
		until(() -> "当前为体验用户,体验期剩余7天".equals(text(R.id.user_open)));
		assertTrue(shown(R.id.setup_open));
		assertFalse(shown(R.id.setup_close));

		registered("13800000032");
		// The other cases post validation replies straight into the page instead of reopening it.
		// A NETWORK_SUCESSED reply for a registered number shows the close link.
		reply(FusionCode.REQUEST_SCENEUSERVALIDATE, FusionCode.NETWORK_SUCESSED, validate("13800000032"));
		assertTrue(shown(R.id.setup_close));
		// The same request code with NETWORK_OTHER_SUC as what gives the not-opened line and the
		// open link.
		reply(FusionCode.REQUEST_SCENEUSERVALIDATE, FusionCode.NETWORK_OTHER_SUC, validate("13800000033"));
		assertEquals(NOT_OPENED, text(R.id.user_open));
		assertTrue(shown(R.id.setup_open));
	}

	@Test
	public void aTrialNumberGoesFromTheOpenLinkToRegisterWithItsDaysLeft() {
		String number = "13800000091";
		subscriber(number);
		call(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", number, "2"));
		bind(number);
		user();
		// idleProgress also waits until the progress dialog is gone before the link is clicked.
		until(() -> shown(R.id.setup_open) && idleProgress());
		click(R.id.setup_open_tv);
		until(() -> page() instanceof OpenringsceneFragment);
		assertTrue(text(R.id.openringscene_tv_bottom).startsWith("(说明:当前为体验用户，剩余7天，"));
		openWithCode(number);
	}

	@Test
	public void anExpiredTrialAsksToRegister() {
		bind("13800000081");
		user();
		until(AccountTest::idleProgress);
		// A hand-built validation result with returnCode 000000, userType 2 and status 0, which
		// the page must show as an expired trial.
		SoapObject expired = new SoapObject("", "r");
		expired.addProperty("returnCode", "000000");
		expired.addProperty("userType", "2");
		expired.addProperty("status", "0");
		reply(FusionCode.REQUEST_SCENEUSERVALIDATE, FusionCode.NETWORK_SUCESSED, new EntrySceneUserValidate().getEntryP(expired));
		assertEquals("体验已到期,需注册(2元/月)才能继续使用", text(R.id.user_open));
		assertTrue(shown(R.id.setup_open));
		assertEquals("4", SharedContent.open_close_status);
	}

	@Test
	public void openingABoundNumberSubscribesItFirstThenOpens() {
		String number = "13800000041";
		bind(number);
		user();
		// A bound number that has never subscribed gets the not-opened line first.
		until(() -> NOT_OPENED.equals(text(R.id.user_open)) && idleProgress());
		click(R.id.setup_open_tv);
		until(() -> page() instanceof OpensceneFragment);
		assertEquals(number, text(R.id.openscene_num));
		// This first page needs its own code before it moves on to the page that opens the
		// service.
		click(R.id.openscene_getcode);
		until(() -> text(R.id.openscene_getcode).endsWith("秒"));
		type(R.id.openscene_validate, code(number));
		click(R.id.openscene_next);
		until(() -> page() instanceof OpenringsceneFragment);
		openWithCode(number);
		assertEquals("13800000041", text(R.id.tv_Account));
		// Afterwards the server reports status 1 for the number.
		assertEquals("1", validate(number).getStatus());
	}

	@Test
	public void anUnboundSubscriberOpensThroughOpenFragmentAndCanUnsubscribeAtOnce() {
		String number = "13800000051";
		subscriber(number);
		user();
		click(R.id.setup_open_tv);
		// Without a bound number the open link leads to OpenFragment, where the number is typed.
		assertTrue(page() instanceof OpenFragment);
		type(R.id.open_num, number);
		click(R.id.open_next);
		until(() -> page() instanceof OpenringsceneFragment);
		// A subscriber who is not a trial user sees only the fee note.
		assertEquals("(说明:开通情景秘书业务资费2元/月)", text(R.id.openringscene_tv_bottom));
		openWithCode(number);
		// Opening from OpenFragment also binds the number on the phone.
		assertEquals(number, db().QueryBundingNumber());
		click(R.id.setup_close_tv);
		confirm();
		until(() -> shown(R.id.setup_open));
		// After unsubscribing, validation answers with NETWORK_OTHER_SUC.
		assertEquals(FusionCode.NETWORK_OTHER_SUC, status(number));
	}

	@Test
	public void aRegisteredNumberInOpenFragmentIsSentToBindWithTheNumberLocked() {
		registered("13800000061");
		user();
		click(R.id.setup_open_tv);
		type(R.id.open_num, "13800000061");
		click(R.id.open_next);
		until(() -> page() instanceof BundlingFragment);
		assertEquals("13800000061", text(R.id.et_Number));
		// The typed number is carried over to the bind page and cannot be edited.
		assertFalse(main.findViewById(R.id.et_Number).isEnabled());
		assertEquals("", SharedContent.isValidate);
	}

	@Test
	public void unsubscribingClearsTheStoredSceneRings() {
		String number = "13800000071";
		registered(number);
		bind(number);
		// The bound row gets a scene ring in car and carid, and a stored tone is marked in use, so
		// the test can see unsubscribing clear both.
		ContentValues car = new ContentValues();
		car.put("car", "810001");
		car.put("carid", "1");
		db().UpdateBean(car, number);
		SceneToneInfo tone = new SceneToneInfo();
		tone.setSceneToneID("810001");
		DBHepler.getInstance().insertOne(tone, number);
		DBHepler.getInstance().update("810001", number);
		user();
		until(() -> shown(R.id.setup_close) && idleProgress());
		click(R.id.setup_close_tv);
		confirm();
		until(() -> shown(R.id.setup_open));
		assertEquals(NOT_OPENED, text(R.id.user_open));
		assertEquals("", db().QueryBundingNumberContent().car);
		assertEquals(0, DBHepler.getInstance().ifuse("810001", number));
		assertEquals(FusionCode.NETWORK_OTHER_SUC, status(number));
	}

	// ---- the flows' shared steps

	private void openWithCode(String number) {
		// This step is shared by three tests. Finishing with no code first gives the code toast.
		click(R.id.openringscene_finish);
		assertEquals("请输入验证码", toast());
		// On this page the code button also has the id openscene_getcode.
		click(R.id.openscene_getcode);
		until(() -> text(R.id.openscene_getcode).endsWith("秒"));
		type(R.id.openringscene_validate, code(number));
		click(R.id.openringscene_finish);
		until(() -> page() instanceof UserFragment && shown(R.id.setup_close));
		// A successful open leaves open_close_status at 2 and phoneNumber at the number.
		assertEquals("2", SharedContent.open_close_status);
		assertEquals(number, SharedContent.phoneNumber);
	}

	private void user() {
		// Each call builds a new MainActivity, so a test sees the user page load with the state it
		// has just set up.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(R.id.ibtn_user);
		assertTrue(page() instanceof UserFragment);
	}

	private Fragment page() {
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so a dead button fails
		// the test here.
		assertTrue(main.findViewById(id).performClick());
		// Only the main looper runs here. Replies from the request threads are waited for by
		// until().
		idle();
	}

	private void type(int id, String s) {
		((TextView) main.findViewById(id)).setText(s);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void confirm() {
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The last CustomDialog among the dialogs shown is taken, so earlier dialogs such as
			// progress dialogs are passed over.
			dialog = d instanceof CustomDialog ? d : dialog;
		}
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	/** A reply posted to the shown page as the request layer posts it. */
	private void reply(int code, int what, EntryP entry) {
		try {
			// p_h is FragmentParent's private Handler. The message carries what, the request code
			// as arg1 and the entry as obj, as a real reply would.
			java.lang.reflect.Field f = FragmentParent.class.getDeclaredField("p_h");
			f.setAccessible(true);
			Message.obtain((Handler) f.get(page()), what, code, 0, entry).sendToTarget();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** True once no request of the page is pending: its progress dialog has been told to go. */
	private static boolean idleProgress() {
		// The main looper's clock is advanced by 1.3 s so that delayed dismissals run, then the
		// test looks for a CustomProgressDialog that is still showing.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1300));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	// ---- the service's and the phone's state, set up directly

	private static DBManager db() {
		return DBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void bind(String number) {
		ContentValues row = new ContentValues();
		row.put("phonenumber", number);
		row.put("isbunding", "1");
		db().Addbean(row);
	}

	private static void subscriber(String number) {
		// A subscriber: a code is sent to the number, then CrbtSubscribe runs with that code read
		// back from the server.
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, code(number)));
	}

	private static void registered(String number) {
		// Registered: a subscriber who then gets a fresh code and sends SceneUserOpen with it and
		// 1 as the last argument, where the trial path sends no code and 2.
		subscriber(number);
		call(h -> new SendRandom(h).getsendRandom(number));
		call(h -> new SceneUserOpen(h).getSceneUserOpen(code(number), "1", number, "1"));
	}

	private static EntrySceneUserValidate validate(String number) {
		// This expects the reply's obj to be an EntrySceneUserValidate.
		return (EntrySceneUserValidate) request(h -> new SceneUserValidate(h).getSceneValidate("1", number)).obj;
	}

	private static int status(String number) {
		// Only the reply's what is used, for example NETWORK_OTHER_SUC once the number has
		// unsubscribed.
		return request(h -> new SceneUserValidate(h).getSceneValidate("1", number)).what;
	}

	/** Waits as StandIn.waitUntil does, then asserts that done came. */
	private static void until(BooleanSupplier done) {
		// The wait is bounded at 200 rounds, so a condition that never comes fails the assertion.
		assertTrue(waitUntil(done));
	}

	/** Runs what the main thread has due, without waiting for the request threads. */
	private static void idle() {
		// There is no 25 ms sleep here, unlike StandIn.idle, so a single click stays fast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
