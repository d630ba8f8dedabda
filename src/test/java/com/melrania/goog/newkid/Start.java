/*
 * Finds the launcher activity through the package manager's launch intent for this app, builds it
 * through Robolectric's full lifecycle with that intent, and prints what the first screen shows.
 * That is either the showing alert dialog's title, message and two button labels, or the class of
 * the activity it went straight on to.
 */
package com.melrania.goog.newkid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, run by the README's start command and not one of the tests: Robolectric is the
 * Android host. It launches the app's launcher as Android would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was made and already dismissed counts as none, so the started activity is
		// printed instead.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
			// The negative button is printed first, the positive second.
			System.out.println("[" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
		} else {
			System.out.println("Started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
