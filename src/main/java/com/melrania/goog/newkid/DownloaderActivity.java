/*
 * Opens the player only after the licence check: onCreate runs EulaHelper's agreement check, and
 * initDownloadProcess starts LBActivity and finishes this activity so Back cannot return to it.
 */
package com.melrania.goog.newkid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DownloaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new EulaHelper(this).checkUserAgreement();
	}

	/**
	 * The book's content ships in the package, so there is nothing to fetch before the player;
	 * LBSurfaceView fetches its dynamic assets itself.
	 */
	public void initDownloadProcess() {
		startActivity(new Intent(this, LBActivity.class));
		finish();
	}
}
