package com.talletia.rbt.broadcastreceiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Message;

import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.SetSceneTone;
import com.talletia.rbt.logic.bean.SQLiteBean;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.BroadcastReceiverParent;

/**
 * Ringer-mode changes: stores mVolume ("0" for a silent phone). While mute mode is on, a silent
 * phone gets the mute tone and a ringing one standard mode again; the main screen then hears
 * com.talletia.rbt.SHOW_CURRENT with mute 1 (refresh), 2 (standard) or 3 (failed).
 */
public class MuteBroadcastRecevier extends BroadcastReceiverParent {
	/** True while the mute tone that this receiver set is in force; MainFragment clears it. */
	public static boolean muteToneInForce = false;

	private Context context;
	private boolean silent;
	private String number;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		super.onReceive(context, intent);
	}

	@Override
	protected void onreceive() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		silent = audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
		SharedPreferences.Editor editor = SharedContent.getSharedPreferences(context).edit();
		editor.putString("mVolume", Encrypt.encrypt(silent ? "0" : "1"));
		editor.commit();

		SQLiteBean bean = DBManager.getInstance(context).QueryBundingNumberContent();
		if (bean == null || !"true".equals(bean.muteflag) || !SharedContent.CheckTextNull(bean.mutesongid)) {
			return;
		}
		number = bean.phonenumber;
		SetSceneTone setscenetone = new SetSceneTone(p_h);
		if (silent) {
			setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, bean.phonenumber, bean.mutesongid, SharedContent.SETTYPE_NOW, null, null, null, 0, "1", null, null);
		} else {
			setscenetone.setSceneTone(SharedContent.ACCOUNT_PHONENUMBER, bean.phonenumber, "000000", SharedContent.SETTYPE_NOW, null, null, null, 0, null, null, null);
		}
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		muteToneInForce = silent;
		// The mute set's number while it is in force, kept as MuteFragment and MainFragment keep it:
		// the mute switch ends that set, and no other once the ringer is back.
		String setNo = silent ? ((EntrySetSceneTone) msg.obj).getSetNo() : "";
		SharedContent.getSharedPreferences(context).edit().putString("string_muteno", Encrypt.encrypt(setNo)).commit();
		if (silent) {
			ContentValues cv = new ContentValues();
			cv.put("mutesetno", setNo);
			DBManager.getInstance(context).UpdateBean(cv, number);
		}
		showCurrent(silent ? 1 : 2);
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		showCurrent(3);
	}

	@Override
	protected void reqError(Message msg) {
		showCurrent(3);
	}

	private void showCurrent(int mute) {
		Intent intent = new Intent("com.talletia.rbt.SHOW_CURRENT");
		intent.putExtra("mute", mute);
		context.sendBroadcast(intent);
	}
}
