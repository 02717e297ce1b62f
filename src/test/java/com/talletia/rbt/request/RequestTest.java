/*
 * Drives SceneUserValidate and the main screen against StandIn, which is started before each test
 * and stopped after it. It checks the replies the request layer posts when the service refuses,
 * cannot be reached, or answers too late. Every reply goes to the anonymous main-looper handler,
 * which copies it into replies. validate() sends one request and polls the looper until the first
 * copy arrives.
 */
package com.talletia.rbt.request;

import static com.talletia.rbt.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.talletia.rbt.StandIn;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The request layer's outcomes besides success: a business failure, no service, a late reply. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	/**
	 * Filled only by handler on the main looper; the timeout test counts its entries to show that
	 * the late answer never arrived.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) takes a copy, because the looper recycles the original once
			// handleMessage returns; without the copy, what, arg1 and obj would not stay readable.
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void startStandIn() throws Exception {
		StandIn.start();
	}

	@After
	public void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void businessFailureReachesReqXmlSucessed2WithTheServiceDescription() {
		ContentValues row = new ContentValues();
		row.put("phonenumber", "13800000002");
		row.put("isbunding", "1");
		// Marks the number as bound in the app database before MainActivity is built, so the
		// button below acts for it.
		DBManager.getInstance(RuntimeEnvironment.getApplication()).Addbean(row);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(40);

		main.findViewById(R.id.first_starand).performClick();   // not a scene user: 400001
		// Idles one step at a time, at most 200 times, until any toast has been shown.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			idle(1);
		}
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("您还不是场景铃声用户", toast.getText().toString());
	}

	@Test
	public void stoppedServiceGivesNetworkErrorWithADescription() {
		StandIn.stop();
		Message reply = validate();
		assertEquals(FusionCode.NETWORK_ERROR, reply.what);
		assertEquals(FusionCode.REQUEST_SCENEUSERVALIDATE, reply.arg1);
		assertFalse(((EntryP) reply.obj).getDescription().isEmpty());
	}

	@Test
	public void replyAfterTheTimeoutGivesNetworkTimeoutAndNothingMore() {
		// A timeout of 1 lets the wait expire before StandIn can answer, so NETWORK_TIMEOUT is
		// posted first.
		RBTApp.getInstance().MAX_CONNECTION_TIMEOUT = 1;
		Message reply = validate();
		assertEquals(FusionCode.NETWORK_TIMEOUT, reply.what);
		assertFalse(((EntryP) reply.obj).getDescription().isEmpty());
		idle(40);                                               // the late reply is dropped
		// Only the timeout reply; a second entry would mean the late answer was also delivered to
		// handler.
		assertEquals(1, replies.size());
	}

	/**
	 * Sends one request and idles for up to 200 steps until a reply arrives; get(0) throws if none
	 * came.
	 */
	private Message validate() {
		new SceneUserValidate(handler).getSceneValidate("1", "13800000003");
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			idle(1);
		}
		return replies.get(0);
	}
}
