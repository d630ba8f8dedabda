/*
 * Hosts the book player: onCreate puts an LBSurfaceView at the display's pixel size into the main
 * FrameLayout, with a hidden lock icon and Home button over it, and pause and resume go on to the
 * view. The view talks back through the main-looper handler, whose messages carry an action
 * string, and through the public lock, dialog and purchase methods. A purchase runs
 * showInAppDialog, then StoreBilling's flow under RC_REQUEST, then onActivityResult, which saves
 * the flag and moves the view according to actionAfterParentGate.
 */
package com.melrania.goog.newkid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrania.Fingerprint;
import com.appstore.billing.StoreBilling;

public class LBActivity extends Activity {

	enum Action { kDoNextPage, kDoNextReadOnlyPage }

	/// What a completed purchase carries out; LBSurfaceView sets it before it shows the in-app dialog.
	static Action actionAfterParentGate = Action.kDoNextReadOnlyPage;

	private static final String PURCHASE_KEY = "purchased";

	private LBSurfaceView lbSurfaceView;
	private ImageView lockIcon;
	private Button homeButton;
	private Dialog purchaseDialog;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts;
	 * other actions, such as storyClick or controlPageInit, fall through and do nothing here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String action = msg.getData().getString("action");
			if ("showHome".equals(action)) {
				homeButton.setVisibility(View.VISIBLE);
			} else if ("hideHome".equals(action)) {
				homeButton.setVisibility(View.GONE);
			} else if ("quitBtnClick".equals(action)) {
				finish();
				lbSurfaceView.onDestroy();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		FrameLayout mainLayout = findViewById(R.id.mainLayout);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lbSurfaceView = new LBSurfaceView(this, metrics.widthPixels, metrics.heightPixels);
		lbSurfaceView.setLBActivityHandler(handler);
		mainLayout.addView(lbSurfaceView);

		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.lock);
		lockIcon.setVisibility(View.GONE);
		// Added after the view, so the FrameLayout draws it on top; with no gravity it sits at the
		// top-left corner.
		mainLayout.addView(lockIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		homeButton = new Button(this);
		homeButton.setBackgroundResource(R.drawable.home);
		homeButton.setText("Home");
		homeButton.setVisibility(View.GONE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lbSurfaceView.gotoPage("control");
			}
		});
		mainLayout.addView(homeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onPause() {
		super.onPause();
		lbSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lbSurfaceView.onResume();
	}

	public void resetLockIcon(boolean visible) {
		lockIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showInAppDialog(Context context) {
		// Each call builds a fresh Dialog and overwrites purchaseDialog, so only the latest one is
		// dismissed when a purchase succeeds.
		purchaseDialog = new Dialog(context);
		purchaseDialog.setContentView(R.layout.purchase_dialog);
		purchaseDialog.findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flow is started from this activity, not from the given context, so its
				// result always returns to onActivityResult here.
				StoreBilling.launchPurchaseFlow(LBActivity.this, LBSurfaceView.RC_REQUEST);
			}
		});
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseDialog.dismiss();
			}
		};
		purchaseDialog.findViewById(R.id.cancelButton).setOnClickListener(dismiss);
		purchaseDialog.findViewById(R.id.closeButton).setOnClickListener(dismiss);
		purchaseDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled purchase, or any other request, leaves the flag and the open dialog as they
		// were.
		if (requestCode != LBSurfaceView.RC_REQUEST || resultCode != RESULT_OK) return;

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PURCHASE_KEY, true).commit();
		if (purchaseDialog != null) purchaseDialog.dismiss();
		resetLockIcon(false);
		// Example: a blocked corner tap on page 4 sets kDoNextPage, so success opens page "5";
		// otherwise the engine's current thumbnail page opens.
		if (actionAfterParentGate == Action.kDoNextPage) {
			lbSurfaceView.gotoPage("" + (lbSurfaceView.jniGetPageNumberCurrent() + 1));
		} else {
			lbSurfaceView.gotoPage("" + lbSurfaceView.jniGetThumbPageNumberCurrent());
		}
	}

	public int getPurchase() {
		// commit() above writes synchronously, so this reads 1 straight after a successful
		// purchase.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PURCHASE_KEY, false) ? 1 : 0;
	}

	public boolean hasPremium() {
		return Fingerprint.GetAPI().hasPremium();
	}
}
