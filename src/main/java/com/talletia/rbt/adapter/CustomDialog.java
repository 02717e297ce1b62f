/*
 * Builder collects the dialog's texts and button listeners, resolving resource ids through its
 * context as each setter is called, and create() builds a CustomDialog with the CustomDialog style
 * from those values. Subclass builders choose another layout through the protected constructor;
 * the rest of the build is the same. A tap on a button calls its listener with the dialog and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and the tap itself leaves the dialog open.
 */
package com.talletia.rbt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.rbt.ui.R;

/**
 * Dialog with a title, a message and two buttons, made by its Builder. A button's listener gets
 * the dialog, which it dismisses itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Fixed per builder: the public constructor uses dialog_normal_layout, and subclass
		 * builders pass their own layout to the protected constructor.
		 */
		private final int layoutId;

		public Builder(Context context) {
			this(context, R.layout.dialog_normal_layout);
		}

		protected Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resolved now through the builder's context, so a bad resource id fails at this call
			// rather than in create().
			this.message = context.getString(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			// Inflated with no parent, so the size comes only from addContentView's parameters:
			// full width, height wrapping the content.
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// The title and message lines have no null check, so every layout used here must
			// contain R.id.title and R.id.message; only the buttons may be missing.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		// A button without text is hidden; a layout may lack the button
		private void setButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (button == null) {
				return;
			}
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// A button with text but no listener is shown and does nothing when tapped.
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener gets the dialog and which, so one listener can serve both
						// buttons by checking which.
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
