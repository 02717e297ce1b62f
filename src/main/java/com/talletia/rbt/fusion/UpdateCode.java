package com.talletia.rbt.fusion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.rbt.logic.action.Aboutus;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.UtilLog;

import org.json.JSONObject;

/**
 * The installed version, and the dialogs that offer the update file's newer version.
 */
public class UpdateCode {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The start prompt, checked once a run: shown when the update file's Latest is newer than
	 * this version; 立即更新 opens its HttpURL, 取消 closes it.
	 */
	public Dialog onCreateDialog(Context context) {
		MainActivity.updateDialogAllowed = false;
		final Dialog dialog = createDialog(context, R.layout.dialog_normal_layout_update, R.id.positiveButton);
		dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * AboutusFragment's update button: the update file's newer version, whose button opens its
	 * HttpURL.
	 */
	public Dialog onCreateDialogPt(Context context) {
		return createDialog(context, R.layout.dialog_normal_layout_update_pt, R.id.positiveButton_pt);
	}

	/** Fetches the update file off the UI thread, then shows the dialog if Latest is newer. */
	private Dialog createDialog(final Context context, int layout, final int updateButton) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject update = new Aboutus(null).getAboutus();
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							double latest = Double.parseDouble(update.getJSONArray("Latest").getString(0));
							if (latest <= Double.parseDouble(getVersionName(context))) {
								return;
							}
							final String httpUrl = update.getJSONArray("HttpURL").getString(0);
							((TextView) dialog.findViewById(R.id.message)).setText(update
									.getJSONArray("UpdateInfo").getJSONObject(0).getJSONArray("ub").getString(0));
							dialog.findViewById(updateButton).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl)));
								}
							});
							dialog.show();
						} catch (Exception e) {
							UtilLog.e("UpdateCode", "no update file: " + e);
						}
					}
				});
			}
		}).start();
		return dialog;
	}
}
