/*
 * Stand-in for the native book engine, libJNI, which can't be had here: a Robolectric shadow that
 * implements LBSurfaceView's native methods plainly, with state for each view, and calls the
 * view's callbacks back as the engine does. The book is set in the static fields before a view is made.
 */
package com.melrania.goog.newkid;

import android.content.res.AssetManager;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(LBSurfaceView.class)
public class ShadowLBSurfaceView extends ShadowGLSurfaceView {

	public static String productPrefix = "newkid";
	public static int pageCount = 6;
	public static boolean hasEndPage = true;
	public static String[] languages = { "english" };
	public static int initCode = 0;

	private static final String[] CONTROL_BUTTONS = { "onReadBtnClick", "onPlayBtnClick", "onLeftBtnClick",
			"onRightBtnClick", "onOptionsBtnClick", "onPreviewsBtnClick", "onQuitBtnClick" };

	@RealObject
	private LBSurfaceView real;

	public int width, height;
	public String page = "";
	public int pageNumber, thumbPage = 1, activatePage = -1;
	public boolean frameReady, paused, touching;
	public String setting;

	@Implementation
	protected int jniOnCreate(AssetManager am, String cachePath, int pWidth, int pHeight) {
		width = pWidth;
		height = pHeight;
		if (initCode == 0) {
			real.createBuffer(pWidth, pHeight);
			jniGotoPage("control");
		}
		return initCode;
	}

	@Implementation
	protected boolean jniOnCreateBuffer() {
		frameReady = true;
		return true;
	}

	@Implementation
	protected int jniTrylockSurface() {
		return frameReady ? 0 : 1;
	}

	@Implementation
	protected int jniUnlockSurface() {
		frameReady = false;
		return 0;
	}

	@Implementation
	protected void jniGotoPage(String gotoPage) {
		page = gotoPage;
		pageNumber = 0;
		if (gotoPage.equals("control")) {
			call("onControlPageInit");
			call("hideHome");
		} else if (gotoPage.equals("quit")) {
			call("onQuitPageLoaded");
		} else if (gotoPage.equals("poetry1")) {
			call("onPoetry1Init");
		} else if (!gotoPage.equals("end")) {
			pageNumber = thumbPage = Integer.parseInt(gotoPage);
			call("showHome");
			call("setVisualControls");
		}
		real.updateColor(1.0f);
		real.updateFrame();
	}

	@Implementation
	protected boolean jniOnTouchDown(int x, int y) {
		touching = true;
		return true;
	}

	@Implementation
	protected boolean jniOnTouchMove(int x, int y) {
		return true;
	}

	/// A touch acts when it ends, and only when it went down in the engine.
	@Implementation
	protected boolean jniOnTouchUp(int x, int y) {
		if (!touching) return true;
		touching = false;
		if (page.equals("control")) {
			String button = CONTROL_BUTTONS[Math.min(6, x * 7 / real.getWidth())];
			if (button.equals("onLeftBtnClick")) thumbPage = Math.max(1, thumbPage - 1);
			if (button.equals("onRightBtnClick")) thumbPage = Math.min(pageCount, thumbPage + 1);
			call(button);
		} else if (pageNumber > 0 && x * 100 >= 92 * real.getWidth() && y * 100 >= 92 * real.getHeight()) {
			jniGotoPage(pageNumber < pageCount ? "" + (pageNumber + 1) : hasEndPage ? "end" : "control");
		}
		return true;
	}

	@Implementation
	protected boolean jniOnKeyDown(int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (pageNumber > 0) jniGotoPage("control");
		else if (page.equals("control")) jniGotoPage("quit");
		return true;
	}

	@Implementation
	protected void jniOnPause() {
		paused = true;
	}

	@Implementation
	protected void jniOnResume() {
		paused = false;
	}

	@Implementation
	protected void jniChangeSettings(String newSetting) {
		setting = newSetting;
	}

	@Implementation
	protected int jniSetActivatePage(int pageid) {
		activatePage = pageid;
		return 0;
	}

	@Implementation
	protected int jniGetPageSequence() {
		return pageNumber > 0 ? 6 : 0;
	}

	@Implementation
	protected int jniGetPageNumberCurrent() {
		return pageNumber;
	}

	@Implementation
	protected int jniGetThumbPageNumberCurrent() {
		return thumbPage;
	}

	@Implementation
	protected int jniGetLanguageCount() {
		return languages.length;
	}

	@Implementation
	protected String jniGetLanguageName(int index) {
		return languages[index - 1];
	}

	@Implementation
	protected int jniGetPageCount() {
		return pageCount;
	}

	@Implementation
	protected int jniBuildPageIndex(int count) {
		return hasEndPage ? 1 : 0;
	}

	@Implementation
	protected String jniGetProductPrefix() {
		return productPrefix;
	}

	private void call(String callback) {
		ReflectionHelpers.callInstanceMethod(real, callback);
	}
}
