/*
 * Watches the call log for new missed calls and, once their number reaches a threshold read from
 * the local database, sends a SetSceneTone request with the stored song id. The next screen-on or
 * unlock sends a second request with a fixed id. The service owns one MissedCallContentObserver,
 * registered on the call log in onCreate and removed in onDestroy. Each change runs onChange,
 * which registers a screen receiver, counts new missed calls and may send the first request. The
 * static switchPending and the service field ifnew carry state between onChange, the screen
 * receiver and the reply handlers. CallListener and CallReceiver follow phone call states on their
 * own.
 */
package com.talletia.rbt.service.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.ContentObserverParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.ui.ServiceParent;
import com.talletia.rbt.util.UtilLog;

public class AnswerService extends ServiceParent {

	private static MissedCallContentObserver missedCallObserver;
	private DBManager dbmanager;
	/**
	 * Static, so every observer instance shares it. It is true from the moment onChange sends a
	 * switch until a failure reply or the screen receiver clears it.
	 */
	private static boolean switchPending = false;
	private static boolean answer_flag = true;
	private int count;
	boolean quit = false;
	private ContentObserver callLogObserver;
	/**
	 * Records which request a success reply belongs to: 1 after onChange sends the switch, 2 after
	 * the screen receiver sends its request. reqXmlSucessed posts a notification only for 1 and
	 * sends the SHOW_CURRENT broadcast otherwise.
	 */
	private int ifnew;
	private MissedCallContentObserver.ScreenActionReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is built on the thread running onCreate, the service's main thread, so
		// onChange is delivered on that thread.
		callLogObserver = new MissedCallContentObserver(this,
				new Handler());
		UtilLog.e("answerfragmentservice",
				"answerfragmentservice     :   " + callLogObserver);
		dbmanager = DBManager.getInstance(this);
		// registerObserver registers callLogObserver, so the observer has to be created first.
		registerObserver();
		UtilLog.e("answerfragmentservice",
				"answerfragmentservice     1:   " + missedCallObserver);
		UtilLog.e("answerservice create", screenReceiver + "    cretae");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterObserver();
		// The observer registers its screen receiver on this service, so it goes with the service.
		MissedCallContentObserver observer = (MissedCallContentObserver) callLogObserver;
		if (observer.screenReceiver != null) {
			observer.screenReceiver.unRegisterScreenActionReceiver(this);
		}
	}

	@SuppressWarnings("deprecation")
	private int readMissCall() {
		// 读取未接电话
		String[] projection = { CallLog.Calls.TYPE };

		String selection = CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW
				+ "=?";

		String[] selectionArgs = { CallLog.Calls.MISSED_TYPE + "", "1" };// 1 表示为新的未接电话

		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;

		Cursor cursor = AnswerService.this.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);

		if (cursor == null)
			return 0;

		int count = cursor.getCount();

		cursor.close();

		return count;
	}

	/**
	 * 将所有新的未接来电标记为已读
	 */
	private void resetNewCallsFlag() {
		StringBuilder where = new StringBuilder();
		where.append(CallLog.Calls.TYPE);
		where.append(" = ");
		where.append(CallLog.Calls.MISSED_TYPE);
		where.append(" AND ");
		where.append(CallLog.Calls.NEW);
		where.append(" = 1");
		// where = {type} AND {new}=1
		ContentValues values = new ContentValues(1);
		// Sets NEW to 0 on every missed row still flagged new, so the next readMissCall starts
		// again from zero.
		values.put(CallLog.Calls.NEW, "0");
		getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
				where.toString(), null);

	}

	private void registerObserver() {
		// Removing first means a repeated call cannot leave the same observer registered twice.
		unregisterObserver();

		// Passing true also reports changes to URIs below the call-log URI.
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, callLogObserver);
	}

	private synchronized void unregisterObserver() {

		// Any exception is logged and swallowed, so onDestroy still goes on to the receiver
		// cleanup.
		try {
			if (callLogObserver != null) {
				getContentResolver().unregisterContentObserver(
						callLogObserver);
			}

		} catch (Exception e) {
			Log.e("answerService unregsterObserver", "unregisterObserver fail");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int mStartMode = 1;
		return super.onStartCommand(intent, mStartMode, startId);

	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	public class MissedCallContentObserver extends ContentObserverParent {

		public MissedCallContentObserver(Handler handler) {
			super(handler);
		}

		public Object ScreenActionReceiver;
		private Context ctx;
		private int count;
		public ScreenActionReceiver screenReceiver;
		private String queryBundingNumber;
		private String answercount;
		private String answerflag;
		private String answerscene;
		private String answersetno;
		private String answersongid;
		private int threshold;

		public Object ScreenActionReceiver() {
			return null;
		}

		/**
		 * ctx serves both the call-log queries and the registration of the screen receiver.
		 */
		public MissedCallContentObserver(Context context, Handler handler) {
			super(handler);
			this.ctx = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			// 复用同一个接收者，避免重复注册后无法注销
			if (screenReceiver == null) {
				screenReceiver = new ScreenActionReceiver();
			}
			// This runs on every change, but the receiver's own flag ignores repeats. The receiver
			// stays live until the next screen-on or unlock handling removes it.
			screenReceiver.registerScreenActionReceiver(ctx);
			// DEFAULT_SORT_ORDER lists the newest calls first, so the first row is the latest
			// call.
			Cursor csr = ctx.getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
				new String[] {CallLog.Calls.NUMBER,
						CallLog.Calls.TYPE,CallLog.Calls.NEW}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);	
		
			
			UtilLog.e("parseInt", threshold + " parseInt   count " + count + "   6" + "    csr :" + csr);
			if (csr != null) {
				if (csr.moveToFirst()) {
					// 只处理最新的一条记录
					do {
						int type = csr.getInt(csr
								.getColumnIndex(CallLog.Calls.TYPE));
						UtilLog.e("parseInt", threshold + " parseInt   count " + count + "  5");
						switch (type) {
						case CallLog.Calls.MISSED_TYPE:
							int is_new = csr.getInt(csr
									.getColumnIndex(CallLog.Calls.NEW));
							if (is_new == 1) {
								// readMissCall counts all new missed calls, not just this row. For
								// example, three unread missed calls give count 3.
								count = readMissCall();
								SQLiteBean sqLiteBean = dbmanager
										.QueryBundingNumberContent();
								if (sqLiteBean != null) {
									queryBundingNumber = sqLiteBean.phonenumber;
									answercount = sqLiteBean.answercount;
									answerflag = sqLiteBean.answerflag;
									answerscene = sqLiteBean.answerscene;
									answersetno = sqLiteBean.answersetno;
									answersongid = sqLiteBean.answersongid;
									try {
										// A null or non-numeric answercount makes parseInt throw,
										// so threshold becomes 0 and any new missed call reaches
										// it.
										threshold = Integer.parseInt(answercount);
									} catch (Exception e) {
										threshold = 0;
									}
									Log.i("CountService", count + "       "
											+ answercount);
									UtilLog.e("parseInt", threshold + " parseInt   count " + count + "   4" + switchPending);
									// Example: with answercount "3", a count of 2 sends nothing,
									// and the third unread missed call gives count 3 and passes.
									if (threshold <= count) {
										UtilLog.e("parseInt", threshold + " parseInt   count" + count + "   4" + "   " + switchPending);
										// Only the exact string "true" enables the switch.
										if ("true".equals(answerflag)) {
											// The static switchPending lets only one switch request out
											// until a reply or an unlock clears it. Without it,
											// every further call-log change past the threshold
											// would send another request.
											if (!switchPending) {
												UtilLog.e("parseInt", threshold + " parseInt   count" + count + "   1" + "  " + switchPending);
												SetSceneTone set = new SetSceneTone(p_h);
												set.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, queryBundingNumber, answersongid, SharedContent.SETTYPE_NOW, null, null, null, 0, "1", null, null);
												switchPending = true;
												// Marks the next success reply as belonging to this
												// switch, so reqXmlSucessed posts the notification.
												AnswerService.this.ifnew = 1;
											}
										}
									}
								}
							}
							break;
						}
						// The inner break only leaves the switch. This break leaves the do-while,
						// so moveToNext is never reached and older rows are never read.
						break;
					} while (csr.moveToNext());
				} else {
					UtilLog.e("111111",
							"1111111111111111111111111111111111111111111");
				}
				csr.close();
			} else {
				UtilLog.e("111111",
						"1111111111111111111111111111111111111111111");
			}
		}
	

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void reqXmlSucessed(Message msg) {
			
			super.reqXmlSucessed(msg);

			switch (msg.arg1) {

			case FusionCode.REQUEST_SETSCENETONE:

				UtilLog.e("parseInt", threshold + " parseInt   count" + count + "   3    "+ switchPending);

				// 1 means the reply answers the switch sent from onChange. The request sent by the
				// screen receiver sets 2 and takes the broadcast branch.
				if (AnswerService.this.ifnew == 1) {

					// ⑴创建Notification对象
					NotificationManager mNotificationManager = (NotificationManager) ctx
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The notification id 1 used below is fixed, so a new notice replaces any
					// earlier one still shown.
					Notification notification = new Notification(R.drawable.icon,
							"我的通知栏标题", System.currentTimeMillis());
					// Auto-cancel removes the notification once the user taps it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// ⑵设置通知消息栏标题
					Context context = ctx.getApplicationContext();
					// answercount and answerscene are the values read in the last onChange that
					// found a database entry.
					CharSequence contentTitle = "未接来电累计超过[" + answercount
							+ "]次，自动切换为[" + answerscene + "模式]。";
					CharSequence contentText = "未接来电累计超过[" + answercount
							+ "]次，自动切换为[" + answerscene + "模式]。";
					Intent notificationIntent = new Intent(ctx,
							MainActivity.class);
					// Tapping the notification opens MainActivity.
					PendingIntent contentIntent = PendingIntent.getActivity(
							ctx, 0, notificationIntent, 0);
					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);

					// ⑶发出状态通知
					mNotificationManager.notify(1, notification);
				} else {

					// Sent through the activity that RBTApp records as current, with mute set to
					// 2.
					Intent it = new Intent("com.talletia.rbt.SHOW_CURRENT");
					it.putExtra("mute", 2);
					RBTApp.getInstance().currentActivity.sendBroadcast(it);
				}

				break;

			case FusionCode.REQUEST_MODSCENETONESET:

				break;
			}

		}

		@Override
		protected void reqXmlOtherResult(Message msg) {
		
			super.reqXmlSucessed(msg);

			switch (msg.arg1) {

			case FusionCode.REQUEST_SETSCENETONE:

				EntrySetSceneTone obj = (EntrySetSceneTone) msg.obj;
				showTextToast(RBTApp.getInstance().currentActivity,
						obj.description);

				// Clearing switchPending here allows a later wave of missed calls to trigger a new
				// switch.
				switchPending = false;

				break;

			case FusionCode.REQUEST_MODSCENETONESET:

				break;
			}
		}

		/**
		 * Acts on the first screen-on or unlock after a call-log change, then unregisters itself
		 * until onChange registers it again. If a switch is pending and count is still at or above
		 * the threshold, it clears the new-call flags, zeroes count and sends the request with the
		 * fixed song id. Otherwise it only clears the flags and the count.
		 */
		public class ScreenActionReceiver extends BroadcastReceiver {

			private String TAG = "ScreenActionReceiver";

			public ScreenActionReceiver() {
				super();
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				UtilLog.e(TAG, "屏幕解锁加锁广播...");
				if (Intent.ACTION_USER_PRESENT.equals(action)) { // 开屏
					UtilLog.e(TAG, "屏幕111解锁广播...");

					// threshold and count are the observer's fields from the last onChange, not
					// the service's count.
					if (MissedCallContentObserver.this.threshold <= MissedCallContentObserver.this.count) {

						if (switchPending) {
							// ifnew 2 makes the success reply send the SHOW_CURRENT broadcast
							// instead of a notification.
							MissedCallContentObserver.this.count = 0;
							AnswerService.this.ifnew = 2;
							AnswerService.this.resetNewCallsFlag();

							UtilLog.e("parseInt", MissedCallContentObserver.this.threshold
									+ " parseInt   count" + MissedCallContentObserver.this.count + "   7");
							SetSceneTone set = new SetSceneTone(
									MissedCallContentObserver.this.p_h);
							// Uses the fixed song id "000000" instead of the stored answersongid.
							set.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER,
									MissedCallContentObserver.this.queryBundingNumber, "000000",
									SharedContent.SETTYPE_NOW, null, null, null, 1, "2", null, null);
							// Cleared at once rather than on the reply, so a new wave of missed
							// calls can send another switch.
							switchPending = false;
							answer_flag = true;
						} else {
							AnswerService.this.resetNewCallsFlag();
							MissedCallContentObserver.this.count = 0;
						}
					} else {
						AnswerService.this.resetNewCallsFlag();
						MissedCallContentObserver.this.count = 0;
					}

					// Unregistering here means later screen events are ignored until the next
					// call-log change registers the receiver again.
					if (MissedCallContentObserver.this.screenReceiver != null) {
						MissedCallContentObserver.this.screenReceiver
								.unRegisterScreenActionReceiver(MissedCallContentObserver.this.ctx);
					}

				} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					UtilLog.e(TAG, "屏幕加锁广播...");

				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					UtilLog.e(TAG, "屏幕解锁广播...");

					UtilLog.e("parseInt", MissedCallContentObserver.this.threshold
							+ " parseInt   count" + MissedCallContentObserver.this.count + "   7");
					// Unlike the unlock branch, a count below the threshold leaves count and the
					// new-call flags as they are. The receiver is still unregistered below, so an
					// unlock that follows this screen-on is not seen.
					if (MissedCallContentObserver.this.threshold <= MissedCallContentObserver.this.count) {
						if (switchPending) {
							MissedCallContentObserver.this.count = 0;
							AnswerService.this.ifnew = 2;
							AnswerService.this.resetNewCallsFlag();
							UtilLog.e("answer", "flag:" + switchPending);
							SetSceneTone set = new SetSceneTone(
									MissedCallContentObserver.this.p_h);
							set.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER,
									MissedCallContentObserver.this.queryBundingNumber, "000000",
									SharedContent.SETTYPE_NOW, null, null, null, 1, "2", null, null);
							switchPending = false;
							answer_flag = true;
						} else {
							AnswerService.this.resetNewCallsFlag();
							MissedCallContentObserver.this.count = 0;
						}
					}
					if (MissedCallContentObserver.this.screenReceiver != null) {
						MissedCallContentObserver.this.screenReceiver
								.unRegisterScreenActionReceiver(MissedCallContentObserver.this.ctx);
					}
				}

			}

			private boolean isRegisterReceiver = false;

			/**
			 * 开屏、锁屏、屏解锁广播
			 * 
			 * @param mContext
			 */
			public void registerScreenActionReceiver(Context mContext) {
				// The flag makes repeated calls from onChange register only once. It also lets
				// unregistering run only while registered, since unregisterReceiver throws for a
				// receiver that is not registered.
				if (!isRegisterReceiver) {
					isRegisterReceiver = true;
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					filter.addAction(Intent.ACTION_SCREEN_ON);
					filter.addAction(Intent.ACTION_USER_PRESENT);
					UtilLog.e(TAG, "注册屏幕解锁、加锁广播接收者...");
					mContext.registerReceiver(this, filter);
				}
			}

			public void unRegisterScreenActionReceiver(Context mContext) {
				if (isRegisterReceiver) {
					isRegisterReceiver = false;
					UtilLog.e(TAG, "注销屏幕解锁、加锁广播接收者...");
					mContext.unregisterReceiver(this);
				}
			}
		}
	}

	/**
	 * Detects a missed call as a ringing state followed directly by idle. An answered call passes
	 * through the off-hook state, so it does not match.
	 */
	public class CallListener extends PhoneStateListener {

		private static final String TAG = "sms";

		private Context context;

		/**
		 * Starts idle, so the first state change cannot look like a missed call.
		 */
		private int lastetState = TelephonyManager.CALL_STATE_IDLE;

		public CallListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, final String incomingNumber) {
			Log.v(TAG, "CallListener call state changed : " + incomingNumber);

			// 未接来电

			if ((lastetState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE)) {
				sendSmgWhenMissedCall(incomingNumber);
			}
			// Stored after the check, so the next comparison sees the previous state.
			lastetState = state;
		}

		private void sendSmgWhenMissedCall(String incomingNumber) {

		}

	}

	/**
	 * Each broadcast creates a new CallListener and registers it with TelephonyManager for
	 * call-state changes, then logs the incoming number from the extras.
	 */
	public class CallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("sms", "CallReceiver Start...");

			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A fresh listener starts with lastetState idle, so it does not know about any earlier
			// ringing.
			CallListener customPhoneListener = new CallListener(context);

			telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

			Bundle extras = intent.getExtras();
			String phoneNr = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

			Log.i("sms", "CallReceiver Phone Number : " + phoneNr);
		}
	}
}
