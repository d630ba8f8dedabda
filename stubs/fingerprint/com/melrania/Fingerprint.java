/*
 * Stand-in for the kids' platform SDK, com.melrania.Fingerprint, which can't be had here.
 * It keeps what the app tells it and has no premium unless a test sets it.
 */
package com.melrania;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One shared instance records the hub-button flag and progress ids, ignoring data; premium starts
 * false.
 */
public class Fingerprint {

	private static final Fingerprint api = new Fingerprint();

	/// Whether the platform's hub button is shown.
	public boolean hubButtonShown;

	/// Each progress id reported, in order.
	public final List<String> reports = new ArrayList<String>();

	/// Set only by a test's own call.
	public boolean premium;

	public static Fingerprint GetAPI() {
		return api;
	}

	public void showHubButton(boolean show) {
		hubButtonShown = show;
	}

	public void reportProgress(String progressID, JSONObject data) {
		reports.add(progressID);
	}

	public boolean hasPremium() {
		return premium;
	}
}
