/*
 * Stand-in for the app store's in-app billing, which can't be had here. It starts the store's
 * purchase screen for a result and never completes a purchase by itself, so the answer is unpaid
 * until a test answers that request.
 */
package com.appstore.billing;

import android.app.Activity;
import android.content.Intent;

public class StoreBilling {

	public static final String ACTION_PURCHASE = "com.appstore.billing.PURCHASE";

	public static void launchPurchaseFlow(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(ACTION_PURCHASE), requestCode);
	}
}
