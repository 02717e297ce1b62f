/*
 * createDialog builds the dialog in one step: it sets the layout, centers the window and sets
 * whether Back can cancel it. While the window has focus, the loadingiv background frames are
 * played. setMessage writes into load_tv, so it needs the content view that createDialog sets.
 */
package com.talletia.rbt.fusion;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.rbt.ui.R;

/**
 * Loading dialog: the turning progress_round frames over a line of text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// The window's own attributes are changed directly to center the dialog.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(cancelable);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingiv);
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		// The frames play only while the dialog's window has focus and stop when it loses focus.
		if (hasFocus) {
			animation.start();
		} else {
			animation.stop();
		}
	}

	public CustomProgressDialog setMessage(String message) {
		TextView tvMsg = (TextView) findViewById(R.id.load_tv);
		tvMsg.setText(message);
		return this;
	}
}
