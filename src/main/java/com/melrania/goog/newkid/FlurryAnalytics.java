package com.melrania.goog.newkid;

/**
 * ON is a compile-time constant that callers inline, so they need recompiling after a change.
 */
public class FlurryAnalytics {

	/*****************************************************************************
	 * Set to true to activate Flurry Analytics in this release
	 ****************************************************************************/
	public final static boolean ON = true;
}
