/*
 * Drives MainActivity under Robolectric through the scene-tone flows: opening a scene's tone list
 * from the main screen, previewing a tone with the shadow MediaPlayer, ordering with a phone
 * number and SMS code, using a bought tone, and the order dialog's routing. Each test first seeds
 * StandIn with direct action requests (SendRandom, CrbtSubscribe, SceneUserOpen, BuySceneTone) and
 * seeds the phone's binding row through DBManager, and only then builds the activity. It then taps
 * views and polls with idle() until the expected fragment, text or drawable appears. The helpers
 * read the shared main field, so a test must build its activity before calling them. The install
 * and the static BUYRING_FLAG are reset both before and after every test.
 */
package com.talletia.rbt.tones;

import static com.talletia.rbt.StandIn.freshInstall;
import static com.talletia.rbt.StandIn.idle;
import static com.talletia.rbt.StandIn.request;
import static com.talletia.rbt.StandIn.text;
import static com.talletia.rbt.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.BuySceneTone;
import com.talletia.rbt.logic.action.CrbtSubscribe;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.OrderDialogActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.fragment.BuyFragment;
import com.talletia.rbt.ui.fragment.MainFragment;
import com.talletia.rbt.ui.fragment.OpensceneFragment;
import com.talletia.rbt.ui.fragment.OrderFragment;
import com.talletia.rbt.ui.fragment.OrdersceneFragment;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A scene's tones browsed, previewed, bought and used; the order dialog. */
@RunWith(RobolectricTestRunner.class)
public class TonesTest {
	/**
	 * The URL that the first row's listen button plays. Tests that expect playback register media
	 * info for exactly this data source so the shadow player can prepare it;
	 * previewThatCannotBePlayedStopsAtOnce registers none.
	 */
	private static final String PREVIEW = "http://127.0.0.1/preview/810001.mp3";
	/**
	 * Set by each test; openTones, row, top, waitFor and codeSentByApp all read views and
	 * fragments from it.
	 */
	private MainActivity main;

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
		freshInstall();
		SharedContent.BUYRING_FLAG = false;                     // a static that outlives a test too
		// The broadcast is sticky, so a receiver that the activity registers later still gets it
		// when it registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
		// The reset runs on the way out as well as on the way in.
		freshInstall();
		SharedContent.BUYRING_FLAG = false;
	}

	@Test
	public void toneLineOpensTheScenesTonesWithNameAndPrice() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View row = openTones();
		// buyscene_tv is the tone screen's header, filled with the scene that first_song belonged
		// to.
		assertEquals("开车模式", text(main, R.id.buyscene_tv));
		assertEquals("开车中请稍后再拨", text(row, R.id.buyscene_item_name));
		assertEquals("￥2.00", text(row, R.id.buyscene_item_price));
		assertEquals("订购", text(row, R.id.buy_text));
	}

	@Test
	public void listenPlaysThePreviewAndASecondTapStopsIt() {
		// 60 seconds of media lets the shadow player prepare and start instead of failing on an
		// unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A one-element array lets the lambda hand back the shadow of whichever player the app
		// creates.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		listen(openTones());
		// Preparing and starting happen in posted steps, so the test polls up to 200 idles rather
		// than checking once.
		for (int i = 0; i < 200 && (player[0] == null || player[0].getState() != ShadowMediaPlayer.State.STARTED); i++) {
			idle();
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// music_ing marks the row as playing, while listen_p is its resting icon.
		assertEquals(R.drawable.music_ing, background(row(), R.id.buyscene_item_listen));
		assertEquals(DataSource.toDataSource(PREVIEW), player[0].getDataSource());

		// listen sleeps first, so this second tap is not swallowed as a double click.
		listen(row());
		assertEquals(R.drawable.listen_p, background(row(), R.id.buyscene_item_listen));
		// END means the player was released, not just paused.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void buyWithNoNumberBoundTakesTheNumberAndCodeThenTheToneShowsUse() {
		String number = "13900000003";
		// SendRandom makes StandIn issue a code, and CrbtSubscribe then consumes it, so number is
		// a ring-back subscriber with no scene service.
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, sms(number)));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No number is bound on the phone yet, so ordering opens OrderFragment for number entry.
		tap(openTones(), R.id.buyscene_item_buy);
		assertEquals(OrderFragment.class, top().getClass());
		tap(main, R.id.order_next);
		// The empty field, then the seven-digit one, trigger the two different validation toasts.
		assertEquals("请输入手机号码", toast());
		((EditText) main.findViewById(R.id.order_num)).setText("1390000");
		tap(main, R.id.order_next);
		assertEquals("手机号码有误", toast());
		((EditText) main.findViewById(R.id.order_num)).setText(number);
		tap(main, R.id.order_next);
		waitFor(OrdersceneFragment.class);
		assertEquals("(说明：订购\"开车中请稍后再拨\"价格2.00元)", text(main, R.id.tip_tv));
		assertEquals("有效期至2030年12月31日", text(main, R.id.tip_date));

		((EditText) main.findViewById(R.id.orderscene_validate)).setText(codeSentByApp(number));
		tap(main, R.id.orderscene_finish);
		waitFor(BuyFragment.class);
		assertEquals("使用", text(row(), R.id.buy_text));
		// The purchase is stored locally as one row pairing tone 810001 with number.
		assertEquals(1, DBHepler.getInstance().count("810001", number));
		assertEquals(number, DBManager.getInstance(main).QueryBundingNumber());
		assertEquals(number, SharedContent.phoneNumber);
		EntrySceneUserValidate user = null;
		// The user record is polled up to 40 times; any reply other than NETWORK_SUCESSED leaves
		// user null and retries.
		for (int i = 0; i < 40 && user == null; i++) {
			Message reply = request(h -> new SceneUserValidate(h).getSceneValidate("1", number));
			user = reply.what == FusionCode.NETWORK_SUCESSED ? (EntrySceneUserValidate) reply.obj : null;
		}
		assertEquals("2", user.getUserType());
	}

	@Test
	public void useSetsTheScenesToneAndTheCircleShowsIt() {
		String number = "13900000004";
		// Seeds number as a scene user who has bought 810001, and binds it with no tone set, so
		// the row offers "使用" rather than "使用中".
		subscribedSceneUser(number);
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new BuySceneTone(h).buySceneTone("1", number, "810001", sms(number), "", ""));
		bind(number);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app syncs the purchase into DBHepler after start. Opening the list before that row
		// exists would show "订购".
		for (int i = 0; i < 200 && DBHepler.getInstance().count("810001", number) == 0; i++) {
			idle();
		}
		View row = openTones();
		assertEquals("使用", text(row, R.id.buy_text));
		tap(row, R.id.buyscene_item_buy);
		// Using the tone goes through a request, so the test polls until the label turns to "使用中".
		for (int i = 0; i < 200 && !"使用中".equals(text(row, R.id.buy_text)); i++) {
			idle();
		}
		assertEquals("使用中", text(row, R.id.buy_text));
		// The bound row's carid records which tone is now set for this scene.
		assertEquals("810001", DBManager.getInstance(main).QueryBundingNumberContent().carid);
		// Back on the circle, first_song now shows the name of the tone in use.
		tap(main, R.id.buyscene_back);
		assertEquals("开车中请稍后再拨", text(main, R.id.first_song));
	}

	@Test
	public void aRowsListenAndOrderActOnThatRowsToneNotOnTheRowBoundLast() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		String number = "13900000009";
		subscribedSceneUser(number);
		request(h -> new SendRandom(h).getsendRandom(number));
		// Only 810002, the second row, is bought, so the two rows differ: row 0 offers "订购" and
		// row 1 "使用".
		request(h -> new BuySceneTone(h).buySceneTone("1", number, "810002", sms(number), "", ""));
		bind(number);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 200 && DBHepler.getInstance().count("810002", number) == 0; i++) {
			idle();
		}
		assertEquals("订购", text(openTones(), R.id.buy_text));
		assertEquals("使用", text(row(1), R.id.buy_text));                // the row bound last

		// row() is row 0, so the preview that plays must be row 0's URL, even though row 1 was
		// bound last.
		listen(row());
		for (int i = 0; i < 200 && (player[0] == null || player[0].getState() != ShadowMediaPlayer.State.STARTED); i++) {
			idle();
		}
		assertEquals(DataSource.toDataSource(PREVIEW), player[0].getDataSource());
		assertEquals(R.drawable.music_ing, background(row(), R.id.buyscene_item_listen));
		// A second tap stops the preview before the order tap.
		listen(row());

		tap(row(), R.id.buyscene_item_buy);
		waitFor(OrdersceneFragment.class);
		// The tip names row 0's tone and price.
		assertEquals("(说明：订购\"开车中请稍后再拨\"价格2.00元)", text(main, R.id.tip_tv));
	}

	@Test
	public void noScenePackageLeadsToBuyingItThenTheSetGoesThrough() {
		String number = "13900000005";
		subscribedSceneUser(number);
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new BuySceneTone(h).buySceneTone("1", number, "810001", sms(number), "", ""));
		// Binds with tone 810001 already set for the 开车 scene, so first_rightnow has a tone to
		// apply.
		bind(number, "810001", "开车中请稍后再拨");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.first_rightnow);
		waitFor(OrdersceneFragment.class);
		// Without a scene package the app detours to the order screen and shows the buyring tip
		// there.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tip_buyring).getVisibility());
		assertEquals(main.getString(R.string.buyring), text(main, R.id.tip_buyring));

		((EditText) main.findViewById(R.id.orderscene_validate)).setText(codeSentByApp(number));
		tap(main, R.id.orderscene_finish);
		waitFor(MainFragment.class);
		// Finishing the package order clears the flag and returns to the main screen, so the
		// second first_rightnow tap can go through.
		assertFalse(SharedContent.BUYRING_FLAG);
		tap(main, R.id.first_rightnow);
		// Setting the tone is a request, so the test polls until the top line shows its name.
		for (int i = 0; i < 200 && !"开车中请稍后再拨".equals(text(main, R.id.first_top_song)); i++) {
			idle();
		}
		assertEquals("开车中请稍后再拨", text(main, R.id.first_top_song));
		assertEquals("开车模式", text(main, R.id.first_top_tv));
	}

	@Test
	public void orderDialogShowsItsTextSureRoutesANumberlessUserToNumberEntryAndCancelCloses() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderDialogActivity dialog = orderDialog();
		assertEquals("订购开车情景铃声？", text(dialog, R.id.orderdialog_tv));
		// No number is bound, so confirming routes to number entry and closes the dialog.
		tap(dialog, R.id.orderdialog_sure);
		assertTrue(dialog.isFinishing());
		assertEquals(OrderFragment.class, top().getClass());

		OrderDialogActivity again = orderDialog();
		// Cancel only finishes the dialog; main's fragment stays as it was.
		tap(again, R.id.orderdialog_cancle);
		assertTrue(again.isFinishing());
		assertEquals(OrderFragment.class, top().getClass());
	}

	@Test
	public void orderDialogRoutesASubscriberWithNoSceneServiceToTheOrderScreen() {
		String number = "13900000006";
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, sms(number)));
		// Bound subscriber with no scene service: confirming opens the order screen with the
		// number filled in.
		bind(number);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderDialogActivity dialog = orderDialog();
		tap(dialog, R.id.orderdialog_sure);
		waitFor(OrdersceneFragment.class);
		assertTrue(dialog.isFinishing());
		assertEquals(number, text(main, R.id.orderscene_num));
	}

	@Test
	public void orderDialogSendsANonSubscriberToSubscribeAndThenToTheOrderScreen() {
		String number = "13900000008";
		// Bound but never subscribed, so confirming first opens OpensceneFragment.
		bind(number);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(orderDialog(), R.id.orderdialog_sure);
		waitFor(OpensceneFragment.class);
		// The previous code, or "" if none, lets the loop tell when a new code has arrived.
		String before = sms(number);
		tap(main, R.id.openscene_getcode);
		for (int i = 0; i < 200 && before.equals(sms(number)); i++) {
			idle();
		}
		((EditText) main.findViewById(R.id.openscene_validate)).setText(sms(number));
		tap(main, R.id.openscene_next);
		waitFor(OrdersceneFragment.class);
		assertEquals(number, text(main, R.id.orderscene_num));
	}

	@Test
	public void orderingWantsARequestedCodeAndAWrongCodeShowsTheServicesWordAndStays() {
		String number = "13900000007";
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, sms(number)));
		bind(number);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(openTones(), R.id.buyscene_item_buy);
		waitFor(OrdersceneFragment.class);
		// With the code field empty, finishing only shows a toast and sends nothing.
		tap(main, R.id.orderscene_finish);
		assertEquals("请输入验证码", toast());

		String code = codeSentByApp(number);
		((EditText) main.findViewById(R.id.orderscene_validate)).setText(code.equals("000000") ? "000001" : "000000");
		tap(main, R.id.orderscene_finish);
		for (int i = 0; i < 200 && !"验证码错误".equals(toast()); i++) {
			idle();
		}
		assertEquals("验证码错误", toast());
		assertEquals(OrdersceneFragment.class, top().getClass());
		// A rejected code stores no purchase.
		assertEquals(0, DBHepler.getInstance().count("810001", number));
	}

	@Test
	public void previewStopsByItselfAtTheEndOfPlay() {
		// Only 3 seconds of media, so up to 10 one-second clock advances are enough to reach the
		// end of play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(3000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		listen(openTones());
		assertEquals(R.drawable.music_ing, background(row(), R.id.buyscene_item_listen));
		for (int i = 0; i < 10 && background(row(), R.id.buyscene_item_listen) != R.drawable.listen_p; i++) {
			// idleFor moves the looper clock forward, so delayed completion callbacks can fire;
			// idle then runs anything they post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle();
		}
		assertEquals(R.drawable.listen_p, background(row(), R.id.buyscene_item_listen));
	}

	@Test
	public void previewThatCannotBePlayedStopsAtOnce() {
		// PREVIEW has no media info registered here, so the shadow player cannot prepare it, and
		// the row should fall back to listen_p.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		listen(openTones());
		for (int i = 0; i < 200 && background(row(), R.id.buyscene_item_listen) != R.drawable.listen_p; i++) {
			idle();
		}
		assertEquals(R.drawable.listen_p, background(row(), R.id.buyscene_item_listen));
	}

	private OrderDialogActivity orderDialog() {
		// "key" is the question shown in orderdialog_tv. Routing after confirm lands in main's
		// fragment container, so main must already exist.
		Intent intent = new Intent(main, OrderDialogActivity.class).putExtra("temp", "开车").putExtra("key", "订购开车情景铃声？");
		return Robolectric.buildActivity(OrderDialogActivity.class, intent).setup().get();
	}

	/** Taps the tone line under the circle and waits for BuyFragment's first row. */
	private View openTones() {
		tap(main, R.id.first_song);
		assertEquals(BuyFragment.class, top().getClass());
		return row();
	}

	private View row() {
		return row(0);
	}

	private View row(int position) {
		ListView list = (ListView) main.findViewById(R.id.buyscene_listview);
		// The list fills from a request, so the loop waits up to 200 idles for a non-empty
		// adapter. populateItems then creates child views without a layout pass, and getChildAt
		// returns null for a position past the created children.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			idle();
		}
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private Fragment top() {
		// The fragment currently in main_frmlayout, the container the screens replace one another
		// in.
		return main.getFragmentManager().findFragmentById(R.id.main_frmlayout);
	}

	private void waitFor(Class<?> fragment) {
		// The loop accepts any instance, but the assert that follows needs the exact class.
		for (int i = 0; i < 200 && !fragment.isInstance(top()); i++) {
			idle();
		}
		assertEquals(fragment, top().getClass());
	}

	/** The code that the stand-in sent to number once the app asked for it (orderscene_getcode). */
	private String codeSentByApp(String number) {
		// Comparing against the code before the tap keeps a stale code from being returned. If
		// nothing new arrives within 200 idles, the old code comes back.
		String before = sms(number);
		tap(main, R.id.orderscene_getcode);
		for (int i = 0; i < 200 && before.equals(sms(number)); i++) {
			idle();
		}
		return sms(number);
	}

	/** Makes number a ring-back-tone subscriber with a scene trial on the stand-in. */
	private static void subscribedSceneUser(String number) {
		request(h -> new SendRandom(h).getsendRandom(number));
		request(h -> new CrbtSubscribe(h).getcrbtSubscribe("1", number, sms(number)));
		// The scene request depends on the subscription made just before it.
		request(h -> new SceneUserOpen(h).getSceneUserOpen("", "1", number, "2"));
	}

	/** Binds number on the phone, with the id and name of its 开车 tone if given. */
	private static void bind(String number, String... carTone) {
		// carTone is read as id then name, so passing only one value throws at carTone[1].
		ContentValues row = new ContentValues();
		row.put("phonenumber", number);
		row.put("isbunding", "1");
		if (carTone.length > 0) {
			row.put("carid", carTone[0]);
			row.put("car", carTone[1]);
		}
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
	}

	/** The latest code that the stand-in sent to number, or "" before any. */
	private static String sms(String number) {
		try {
			// An IOException reads the same as "no code yet", so the callers' polling loops just
			// keep waiting.
			return StandIn.smsCode(number);
		} catch (IOException e) {
			return "";
		}
	}

	/** Listen ignores a tap within half a second (wall clock) of the one before (Util.isFastDoubleClick). */
	private static void listen(View row) {
		try {
			// This is a real sleep because idling the looper does not move the clock that check
			// reads. An interrupt fails the test.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		tap(row, R.id.buyscene_item_listen);
	}

	private static void tap(Activity activity, int id) {
		tap(activity.findViewById(id), id);
	}

	private static void tap(View parent, int id) {
		// When the view itself has the id, it is used directly; this is what lets tap(activity,
		// id) pass in a view it has already found. The idle that follows runs work the click
		// posted.
		View view = parent.getId() == id ? parent : parent.findViewById(id);
		view.performClick();
		idle();
	}

	private static int background(View row, int id) {
		// Returns the drawable resource the background was created from, for comparing against
		// R.drawable ids.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
