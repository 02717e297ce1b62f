package com.talletia.rbt.adapter;

import android.content.Context;

import com.talletia.rbt.ui.R;

/**
 * Dialog with a title, a message and one button, made by its Builder: a CustomDialog on the
 * feedback's layout. The button's listener gets the dialog, which it dismisses itself.
 */
public class CustomDialogFeedback extends CustomDialog {

	public CustomDialogFeedback(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context, R.layout.dialog_normal_layout_feedback);
		}
	}
}
