/*
 * Gates the download flow behind an agreement dialog shown once per app version.
 * checkUserAgreement builds a preference key from the version code, and if that key is unset shows
 * the dialog; agreeing saves the key and starts the download, while declining finishes the
 * activity. A version already agreed to starts the download at once.
 */
package com.melrania.goog.newkid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class EulaHelper {

	private String EULA_PREFIX = "eula_";

	private DownloaderActivity parentActivity;

	public EulaHelper(Activity context) {
		// The cast means any Activity other than a DownloaderActivity throws ClassCastException
		// here.
		parentActivity = (DownloaderActivity) context;
	}

	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = parentActivity.getPackageManager().getPackageInfo(
					parentActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void checkUserAgreement() {
		PackageInfo versionInfo = getPackageInfo();
		
		// The eulaKey changes every time you increment the version number in
		// the
		// AndroidManifest.xml
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(parentActivity);
		// Unknown keys default to false, so a new version code, such as 7 giving "eula_7", always
		// shows the dialog.
		boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
		if (!hasBeenShown) {

			// Show the Eula
			String title = parentActivity.getString(R.string.app_name)
					+ " v" + versionInfo.versionName;

			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity)
					.setTitle(title)
					.setMessage(parentActivity.getString(R.string.eula))

					.setPositiveButton("Agree",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Mark this version as read.
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putBoolean(eulaKey, true);
									// Synchronous commit, so the flag is stored before the
									// download begins.
									editor.commit();
									dialogInterface.dismiss();
									parentActivity.initDownloadProcess();
								}
							}).setNegativeButton("Exit",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Close the activity as they have declined
									// the EULA
									parentActivity.finish();
								}
							});
			// Back cannot dismiss the dialog, so the user must pick Agree or Exit.
			builder.setCancelable(false);
			builder.create().show();
		} else {
			parentActivity.initDownloadProcess();
		}
	}
}
