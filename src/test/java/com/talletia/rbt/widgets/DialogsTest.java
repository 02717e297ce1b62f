/*
 * Builds CustomDialog, CustomDialogFeedback and CustomProgressDialog on a plain Robolectric
 * activity. It checks that each button hands its own dialog and button constant to the listener,
 * and that the progress dialog's frame animation runs. The shared dismiss listener records what
 * reached it and dismisses, so one listener serves every button.
 */
package com.talletia.rbt.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.talletia.rbt.adapter.CustomDialog;
import com.talletia.rbt.adapter.CustomDialogFeedback;
import com.talletia.rbt.fusion.CustomProgressDialog;
import com.talletia.rbt.ui.R;

/** The dialogs: a button's listener gets its own dialog and dismisses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

	/**
	 * JUnit creates a fresh instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private DialogInterface heard;
	private int which;

	/**
	 * Records the dialog and button constant it was called with, then dismisses, so a test can
	 * check identity, which button it was, and that the dialog closed.
	 */
	private final DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int w) {
			heard = dialog;
			which = w;
			dialog.dismiss();
		}
	};

	@Test
	public void buttonsHandTheirDialogToTheListener() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(R.string.enter_unbundling);
		builder.setTitle(R.string.unbundling);
		builder.setPositiveButton(R.string.sure, dismiss);
		builder.setNegativeButton(R.string.cancel, dismiss);
		Dialog dialog = builder.create();
		dialog.show();
		assertEquals(activity.getString(R.string.enter_unbundling),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.negativeButton).performClick();
		assertSame(dialog, heard);
		// The negative button passes BUTTON_NEGATIVE, not the positive constant.
		assertEquals(DialogInterface.BUTTON_NEGATIVE, which);
		assertFalse(dialog.isShowing());

		CustomDialogFeedback.Builder feedback = new CustomDialogFeedback.Builder(activity);
		feedback.setMessage(R.string.collected_feedback);
		feedback.setTitle(R.string.feedback);
		feedback.setPositiveButton(R.string.sure, dismiss);
		// The heard field is reused; assertSame against the new dialog shows it was overwritten by
		// this click.
		dialog = feedback.create();
		dialog.show();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertSame(dialog, heard);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogTurnsItsFramesWithTheMessage() {
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(activity, true);
		dialog.setMessage("loading");
		dialog.show();
		// Called by hand before isRunning is checked; the animation is expected to be running once
		// the window has focus.
		dialog.onWindowFocusChanged(true);
		assertEquals("loading",
				((TextView) dialog.findViewById(R.id.load_tv)).getText().toString());
		ImageView frames = (ImageView) dialog.findViewById(R.id.loadingiv);
		AnimationDrawable round = (AnimationDrawable) frames.getBackground();
		// The loading background is a 12-frame AnimationDrawable.
		assertEquals(12, round.getNumberOfFrames());
		assertTrue(round.isRunning());
		dialog.dismiss();
	}
}
