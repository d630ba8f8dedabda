/*
 * Robolectric tests of the licence gate in front of the player. The first launch shows a licence
 * dialog that Back cannot dismiss. Accepting stores eula_1 in the default shared preferences and
 * starts LBActivity, and a second launch then skips the dialog. Exit finishes the activity without
 * starting the player or storing consent.
 */
package com.melrania.goog.newkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

	private DownloaderActivity launch() {
		return Robolectric.buildActivity(DownloaderActivity.class).setup().get();
	}

	/**
	 * Clicks a button on the latest AlertDialog, then idles the main looper so the work the click
	 * posts, starting the next activity and finishing, runs before the asserts.
	 */
	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void licenceIsAskedOnceAVersionThenGoesOnToThePlayer() {
		DownloaderActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Kid v1.0", shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.eula), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog must still be showing after Back, so it cannot be cancelled.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_1", false));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LBActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Clearing the latest-dialog record makes the null below prove that no dialog was made;
		// the stored eula_1 carries over to the second launch.
		ShadowAlertDialog.reset();
		DownloaderActivity second = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(LBActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitFinishesWithoutThePlayer() {
		DownloaderActivity activity = launch();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_1", false));
	}
}
