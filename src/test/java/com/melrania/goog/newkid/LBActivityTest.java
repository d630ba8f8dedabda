/*
 * Robolectric tests of LBActivity and LBSurfaceView, with ShadowLBSurfaceView supplying the view's
 * jni methods, its static fields describing the book. Each test calls start(), pulls the private
 * view and its shadow out by reflection, and drives them with taps, key events, direct calls and a
 * recording GL10. Callbacks reach the activity as messages on the paused main looper, so posted()
 * lists their action strings and then runs them; the home button and lock icon only change after
 * that drain. @Before resets static state that would otherwise carry from one test to the next.
 */
package com.melrania.goog.newkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.appstore.billing.StoreBilling;
import com.melrania.Fingerprint;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LBActivityTest {

	/// A package without "newkid" and its first locked page.
	static final String[][] OTHER_PACKAGE_THRESHOLDS = { { "com.melrania.goog.abirthday", "2" },
			{ "com.melrania.goog.tortoisehare", "3" }, { "com.melrania.goog.bbfight", "3" } };

	/**
	 * Columns of the seven control-page buttons, in the order of the shadow's CONTROL_BUTTONS.
	 */
	static final int READ = 0, PLAY = 1, LEFT = 2, RIGHT = 3, OPTIONS = 4, PREVIEWS = 5, QUIT = 6;

	/**
	 * The same instance the activity reads through hasPremium, so tests set premium here and read
	 * reports and hubButtonShown from it.
	 */
	final Fingerprint platform = Fingerprint.GetAPI();
	ActivityController<LBActivity> controller;
	LBActivity activity;
	LBSurfaceView view;
	ShadowLBSurfaceView engine;

	@Before
	public void resetBookAndPlatform() {
		// Static fields and the platform singleton outlive a test in this JVM, so each test starts
		// from the six-page newkid book with an end page, one language and no report sent.
		ShadowLBSurfaceView.productPrefix = "newkid";
		ShadowLBSurfaceView.pageCount = 6;
		ShadowLBSurfaceView.hasEndPage = true;
		ShadowLBSurfaceView.languages = new String[] { "english" };
		ShadowLBSurfaceView.initCode = 0;
		LBSurfaceView.didSendProgressReport = false;
		platform.premium = false;
		platform.reports.clear();
		// InitSetup and the downloads run inside the view's constructor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void start() {
		// setup() runs create, start, resume and visible; calling start() a second time in one
		// test builds a fresh activity that shares the stored preferences.
		controller = Robolectric.buildActivity(LBActivity.class).setup();
		activity = controller.get();
		view = ReflectionHelpers.getField(activity, "lbSurfaceView");
		engine = Shadow.extract(view);
		// Drains the control page's startup callbacks so the next posted() in a test lists only
		// what the test caused.
		posted();
	}

	/// The actions waiting in the main queue, which then runs.
	List<String> posted() {
		List<String> actions = new ArrayList<String>();
		// Walks the queue's private linked list, mMessages then next, without running anything;
		// messages with no Bundle are skipped.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			if (m.peekData() != null) actions.add(m.peekData().getString("action"));
		}
		// idle() runs the listed messages and any they post, but the ones posted while it runs are
		// not in the returned list.
		shadowOf(Looper.getMainLooper()).idle();
		return actions;
	}

	boolean touch(int action, float x, float y) {
		// Both times are 0 and the event goes straight to the view, not through the activity's
		// window.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tapCorner() {
		// The last pixel falls in the shadow's bottom-right turn zone: at a width of 320, 319 ×
		// 100 = 31900 ≥ 92 × 320 = 29440.
		tap(view.getWidth() - 1, view.getHeight() - 1);
	}

	void press(int button) {
		// Taps the middle of the button's column: with a 700-pixel view, RIGHT (3) taps x = 3.5 ×
		// 700 / 7 = 350, which the shadow maps back to 350 × 7 / 700 = 3.
		tap((button + 0.5f) * view.getWidth() / 7, view.getHeight() / 2);
	}

	boolean shown(String field) {
		// Only VISIBLE counts, so GONE and INVISIBLE both read as false.
		return ((View) ReflectionHelpers.getField(activity, field)).getVisibility() == View.VISIBLE;
	}

	/// A GL10 that records each call's arguments and reports the given extensions.
	static GL10 recordingGL(List<Object[]> calls, String extensions) {
		// Every glGetString query returns the same extension string and every other call returns
		// null, so only methods returning void or an object may be called through it; a primitive
		// return would throw.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), args });
			return method.getName().equals("glGetString") ? extensions : null;
		});
	}

	static Object[] call(List<Object[]> calls, String name) {
		// Gives the arguments of the first call with that name, or null when it was never made, so
		// tests clear the list before checking a later frame.
		for (Object[] c : calls) if (c[0].equals(name)) return (Object[]) c[1];
		return null;
	}

	String cached(String name) throws Exception {
		// Reads a file the view wrote into getFilesDir(), decoded with the platform's default
		// charset.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	Dialog inAppDialog() {
		// Any latest Dialog counts only while showing, so a dismissed one reads as null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	void setPackage(String packageName) {
		// Changes the running activity's ApplicationInfo in place, so package checks made after
		// this see the new name without a new activity.
		activity.getApplicationInfo().packageName = packageName;
	}

	@Test
	public void playerIsMadeAtTheScreenSizeAndJoinedBeforeAnyTouch() {
		start();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, engine.width);
		assertEquals(metrics.heightPixels, engine.height);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(List.of("storyClick"), posted());

		// A nonzero result from jniOnCreate must surface from setup() as an Error whose message is
		// that code.
		ShadowLBSurfaceView.initCode = 3;
		Error error = assertThrows(Error.class, () -> Robolectric.buildActivity(LBActivity.class).setup());
		assertEquals("3", error.getMessage());
	}

	@Test
	public void drawingUploadsTheEnginesFrameOnlyWhenGrantedScaledToTheSurfaceAndTinted() {
		start();
		ByteBuffer texture = ReflectionHelpers.getField(view, "m_textureBuffer");
		// Robolectric's default 320 × 470 mdpi screen rounds up to a 512 × 512 texture; in the
		// paletted layout of OES_compressed_paletted_texture that is a 1024-byte palette of 256
		// RGBA entries followed by one index byte per texel.
		assertEquals(512 * 512 + 1024, texture.capacity());
		assertEquals(100, texture.get(4 * 100));
		// Bytes read back signed, so -1 is 0xFF.
		assertEquals(-1, texture.get(4 * 100 + 3));
		assertEquals(0, texture.get(1024));
		// Index bytes start at 1024; 1024 + 512 × 469 + 319 is row 469, column 319, the last pixel
		// of the 320 × 470 player.
		assertEquals(-1, texture.get(1024 + 512 * 469 + 319));

		List<Object[]> calls = new ArrayList<Object[]>();
		GL10 gl = recordingGL(calls, "GL_OES_compressed_paletted_texture");
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		// The surface is twice the player size each way, so the quad's corner read at 6 and 7
		// comes out at 512 × 2 = 1024.
		renderer.onSurfaceChanged(gl, 640, 940);
		// Argument 3 of glVertexPointer is the vertex buffer.
		FloatBuffer quad = (FloatBuffer) call(calls, "glVertexPointer")[3];
		assertEquals(1024f, quad.get(6), 0.01);
		assertEquals(1024f, quad.get(7), 0.01);

		renderer.onDrawFrame(gl);
		// Arguments 3, 4 and 6 of glCompressedTexImage2D are width, height and image size.
		Object[] upload = call(calls, "glCompressedTexImage2D");
		assertEquals(List.of(512, 512, 512 * 512 + 1024), List.of(upload[3], upload[4], upload[6]));
		assertEquals(1f, call(calls, "glColor4f")[0]);
		// The shadow grants the lock only while frameReady is set, and the upload's unlock clears
		// it, so the next draw uploads nothing but still applies the new tint.
		assertFalse(engine.frameReady);

		calls.clear();
		view.updateColor(0.5f);
		renderer.onDrawFrame(gl);
		assertEquals(null, call(calls, "glCompressedTexImage2D"));
		assertEquals(0.5f, call(calls, "glColor4f")[0]);
	}

	@Test
	public void textureIsThePowerOfTwoAboveTheSurfaceOrTheSurfaceWithNpot() {
		start();
		view.createBuffer(1000, 600);
		// Without GL_texture_npot each side rounds up to the next power of two: 1000 → 1024 and
		// 600 → 1024.
		assertEquals(List.of(1024, 1024), List.of(ReflectionHelpers.getField(view, "m_textureWidth"), ReflectionHelpers.getField(view, "m_textureHeight")));
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(recordingGL(new ArrayList<Object[]>(), "GL_texture_npot"), null);
		view.createBuffer(1000, 600);
		// With the extension read in onSurfaceCreated, the same request keeps its exact size.
		assertEquals(List.of(1000, 600), List.of(ReflectionHelpers.getField(view, "m_textureWidth"), ReflectionHelpers.getField(view, "m_textureHeight")));
	}

	@Test
	public void touchPostsStoryClickAndTheLastFreePageAsksToBuy() {
		start();
		view.gotoPage("3");
		posted();
		tapCorner();
		// A tap posts storyClick on down and again on up; the up in the corner then turns the
		// shadow from page 3 to 4.
		assertEquals(List.of("storyClick", "storyClick", "showHome", "setVisualControls"), posted());
		assertEquals(4, engine.pageNumber);

		// Page 4 is newkid's last free page: the turn is refused, page 0 is activated, kDoNextPage
		// is recorded and the purchase dialog opens.
		tapCorner();
		assertEquals(4, engine.pageNumber);
		assertEquals(0, engine.activatePage);
		assertEquals(LBActivity.Action.kDoNextPage, LBActivity.actionAfterParentGate);
		assertTrue(inAppDialog() != null);

		// A down that follows no up first sends an up, which here presses Right.
		view.gotoPage("control");
		touch(MotionEvent.ACTION_DOWN, 3.5f * view.getWidth() / 7, 10);
		touch(MotionEvent.ACTION_DOWN, 3.5f * view.getWidth() / 7, 10);
		// The shadow's thumbnail page was 4 from the last page turn, and the one Right press makes
		// it 5.
		assertEquals(5, engine.thumbPage);
	}

	@Test
	public void keysAndLifecycleReachTheEngine() {
		start();
		view.gotoPage("2");
		// Back on a numbered page goes to the control page and is consumed; the engine returns
		// false for other keys and the view passes that on.
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("control", engine.page);
		assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		controller.pause();
		assertTrue(engine.paused);
		controller.resume();
		assertFalse(engine.paused);
	}

	@Test
	public void readAndPlayOpenTheThumbnailPageWhenFreeAndAskToBuyWhenLocked() {
		start();
		// Thumbnail page 1 + 4 = 5, one past the last free page, so the lock shows.
		for (int i = 0; i < 4; i++) press(RIGHT);
		posted();
		assertTrue(shown("lockIcon"));

		press(READ);
		assertTrue(view.isHomePage);
		assertTrue(inAppDialog() != null);
		// The read-only action makes a later purchase open the thumbnail page, not the next page.
		assertEquals(LBActivity.Action.kDoNextReadOnlyPage, LBActivity.actionAfterParentGate);
		assertEquals("control", engine.page);
		inAppDialog().findViewById(R.id.cancelButton).performClick();

		platform.premium = true;
		press(READ);
		assertTrue(posted().contains("readBtnClick"));
		assertFalse(view.isHomePage);
		assertFalse(shown("lockIcon"));
		assertFalse(platform.hubButtonShown);
		// With premium, READ opens the thumbnail page itself, page 5, and hides the lock and the
		// hub button.
		assertEquals(5, engine.pageNumber);

		view.gotoPage("control");
		press(PLAY);
		assertTrue(posted().contains("playBtnClick"));
		assertEquals(5, engine.pageNumber);
		// READ and PLAY together sent a single report, the empty name.
		assertEquals(List.of(""), platform.reports);
	}

	@Test
	public void thumbnailsMoveTheLockEachByItsOwnRule() {
		start();
		for (int i = 0; i < 5; i++) press(RIGHT);
		posted();
		// 1 + 5 = 6 = pageCount, so the last press lands on the end without clamping.
		assertEquals(6, engine.thumbPage);
		assertTrue(shown("lockIcon"));
		press(LEFT);
		posted();
		// Left to 5 keeps the lock and Left to 4 clears it, so 4 is the last unlocked thumbnail.
		assertTrue(shown("lockIcon"));
		press(LEFT);
		posted();
		assertFalse(shown("lockIcon"));

		press(RIGHT);
		press(RIGHT);
		posted();
		platform.premium = true;
		press(LEFT);
		posted();
		// The two buttons decide apart: with premium set, Left to 5 still shows the lock while
		// Right to 6 hides it.
		assertTrue(shown("lockIcon"));
		press(RIGHT);
		posted();
		assertFalse(shown("lockIcon"));
	}

	@Test
	public void controlOptionsPoetryAndHomeDriveTheHubAndTheHomeButton() {
		start();
		assertTrue(platform.hubButtonShown);
		press(OPTIONS);
		// The two storyClick entries are the tap's down and up; the button's own action follows.
		assertEquals(List.of("storyClick", "storyClick", "optionsBtnClick"), posted());
		assertFalse(platform.hubButtonShown);

		view.gotoPage("poetry1");
		// Poetry posts only hideHome, and the hub button comes back.
		assertEquals(List.of("hideHome"), posted());
		assertTrue(platform.hubButtonShown);

		view.gotoPage("2");
		assertEquals(List.of("showHome", "setVisualControls"), posted());
		assertTrue(shown("homeButton"));
		((View) ReflectionHelpers.getField(activity, "homeButton")).performClick();
		// Home sends the engine to the control page, whose callbacks post controlPageInit and
		// hideHome, and hideHome hides the button.
		assertEquals(List.of("controlPageInit", "hideHome"), posted());
		assertEquals("control", engine.page);
		assertFalse(shown("homeButton"));

		press(PREVIEWS);
		assertTrue(posted().contains("previewsBtnClick"));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the control page loads the quit page.
		assertEquals(List.of("quitPageLoaded"), posted());
	}

	@Test
	public void quitKillsTheProcessAndEndsThePlayer() {
		start();
		activity.resetLockIcon(true);
		press(QUIT);
		posted();
		// Robolectric's ShadowProcess records killProcess for its own pid instead of ending the
		// JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(shown("lockIcon"));
		// The lock goes hidden on Quit, and the posted quitBtnClick finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inAppPurchaseIsUnpaidUntilTheStoreAnswers() {
		start();
		activity.showInAppDialog(activity);
		inAppDialog().findViewById(R.id.cancelButton).performClick();
		// Cancel and Close both only dismiss.
		assertTrue(inAppDialog() == null);
		activity.showInAppDialog(activity);
		inAppDialog().findViewById(R.id.closeButton).performClick();
		assertTrue(inAppDialog() == null);

		view.gotoPage("4");
		activity.resetLockIcon(true);
		tapCorner();
		inAppDialog().findViewById(R.id.purchaseButton).performClick();
		IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(StoreBilling.ACTION_PURCHASE, purchase.intent.getAction());
		assertEquals(LBSurfaceView.RC_REQUEST, purchase.requestCode);
		// Starting the store flow alone stores nothing.
		assertEquals(0, activity.getPurchase());

		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, activity.getPurchase());
		// RESULT_CANCELED leaves the flag unset and the dialog open.
		assertTrue(inAppDialog() != null);

		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, null);
		posted();
		assertEquals(1, activity.getPurchase());
		assertTrue(inAppDialog() == null);
		assertFalse(shown("lockIcon"));
		// The blocked tap had set kDoNextPage, so success moves from page 4 to 4 + 1 = 5 and hides
		// the lock.
		assertEquals(5, engine.pageNumber);

		start();
		assertEquals(1, activity.getPurchase());
		view.gotoPage("4");
		tapCorner();
		// The new activity reads the stored flag, so page 4 no longer stops the turn.
		assertEquals(5, engine.pageNumber);
	}

	@Test
	@Config(qualifiers = "w2048dp-h768dp-mdpi")
	public void cachePagesAreBuiltFromTheAssetsAtThePlayerSize() throws Exception {
		ShadowLBSurfaceView.pageCount = 3;
		ShadowLBSurfaceView.hasEndPage = false;
		ShadowLBSurfaceView.languages = new String[] { "french", "english" };
		start();
		assertTrue(cached("author_specific_info.txt").contains("Written"));
		// With no end page the page menu is the control thumbnail and then pages 1 to 3.
		assertEquals("<img class=\"thumb\" src=\"control-newkid.jpg\" onclick=\"location.href='page:control'\">"
				+ "<img class=\"thumb\" src=\"page1.bmp\" onclick=\"location.href='page:1'\">"
				+ "<img class=\"thumb\" src=\"page2.bmp\" onclick=\"location.href='page:2'\">"
				+ "<img class=\"thumb\" src=\"page3.bmp\" onclick=\"location.href='page:3'\">\n</body></html>\n",
				cached("page_nav.html").replaceAll("(?s).*<body>", ""));
		String languages = cached("language_nav.html");
		// Languages are listed in the engine's order under their display names.
		assertTrue(languages.contains("<a class=\"lang_french\"  href=\"lang:french\">Francais</a>"
				+ "<a class=\"lang_english\"  href=\"lang:english\">English</a>\n</body>"));
		assertFalse(languages.contains("spanish"));
		// These sizes are the ones the stylesheet gets for a 2048 × 768 player.
		assertEquals(".thumb {padding: 10.0px; height: 100.0px; border-radius: 8.0px; border: 2.0px solid transparent;"
				+ "width: 400.0px; font: 32.0px sans-serif;}", cached("lbs.css"));
		assertTrue(cached("author.html").contains("<body>\n<p>Written"));
		assertTrue(cached("privacy.html").contains("<body><p>This app collects no personal information.</p>"));
		assertTrue(cached("parents.html").contains("<body>\n<p>Read the story"));
	}

	@Test
	public void dynamicAssetsAreFetchedFromTheAssetsHostAndAFailedOneIsSkipped() throws Exception {
		char[] password = "changeit".toCharArray();
		// One PKCS12 store is used as both key and trust material, so the connection trusts
		// exactly the certificate this server presents.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("src/test/assets-host.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		// src/test/hosts points the assets host at this machine, where this serves it.
		HttpsServer host = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		host.setHttpsConfigurator(new HttpsConfigurator(tls));
		host.createContext("/", exchange -> {
			byte[] body = "market://details?id=com.melrania.goog.newkid\n".getBytes();
			// Only android_urls.txt is served; every other path gets a 404 with no body, since a
			// length of -1 sends none.
			if (exchange.getRequestURI().getPath().equals("/android_urls.txt")) {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		host.start();
		SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default HTTPS factory is swapped only around start() and restored in finally, with
		// the server stopped, even if start() throws, so later tests get the normal one.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			start();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
			host.stop(0);
		}
		// The served file is cached byte for byte.
		assertEquals("market://details?id=com.melrania.goog.newkid\n", cached("android_urls.txt"));
		// Despite the 404, privacy_policy.txt is cached with this text and the start still
		// completes.
		assertEquals("<p>This app collects no personal information.</p>\n", cached("privacy_policy.txt"));
	}

	@Test
	public void pageMenuEndsWithTheEndPageAndOneLanguageKeepsTheTemplate() throws Exception {
		start();
		// Six pages with an end page end the menu with end-newkid.jpg, linked as page:end.
		assertTrue(cached("page_nav.html").contains("page6.bmp\" onclick=\"location.href='page:6'\">"
				+ "<img class=\"thumb\" src=\"end-newkid.jpg\" onclick=\"location.href='page:end'\">"));
		// With one language the language menu keeps its unfilled {{ placeholders.
		assertTrue(cached("language_nav.html").contains("{{"));
	}

	@Test
	public void premiumComesFromThePlatform() {
		start();
		assertFalse(activity.hasPremium());
		platform.premium = true;
		assertTrue(activity.hasPremium());
	}

	@Test
	public void publicCallsReachTheEngine() {
		ShadowLBSurfaceView.languages = new String[] { "english", "spanish" };
		start();
		view.gotoPage("3");
		assertEquals(3, engine.pageNumber);
		view.changeSettings("sound=off");
		assertEquals("sound=off", engine.setting);
		// The count is the length of the languages set before start().
		assertEquals(2, view.getLanguageCount());
	}

	@Test
	public void paywallPageIsTwoForOtherPackagesAndOneMoreForTortoiseAndFight() {
		start();
		for (String[] c : OTHER_PACKAGE_THRESHOLDS) {
			setPackage(c[0]);
			int paywall = Integer.parseInt(c[1]);
			// Example: abirthday starts on page 1; the first corner tap turns to 2 and the second
			// is stopped there with the dialog.
			view.gotoPage("" + (paywall - 1));
			tapCorner();
			assertEquals(c[0], paywall, engine.pageNumber);
			tapCorner();
			assertEquals(c[0], paywall, engine.pageNumber);
			assertTrue(c[0], inAppDialog() != null);
			// Dismissed directly so the next package starts with no dialog showing.
			inAppDialog().dismiss();
		}
	}

	@Test
	public void thumbnailLockStartsAtTwoForOtherPackagesAndOneMoreForTortoiseAndFight() {
		start();
		for (String[] c : OTHER_PACKAGE_THRESHOLDS) {
			setPackage(c[0]);
			// The thumbnail page follows the last numbered page, so Right lands on the first
			// locked page and Left on the last free one.
			view.gotoPage("" + (Integer.parseInt(c[1]) - 1));
			view.gotoPage("control");
			press(RIGHT);
			posted();
			assertTrue(c[0], shown("lockIcon"));
			press(LEFT);
			posted();
			assertFalse(c[0], shown("lockIcon"));
		}
	}

	@Test
	public void progressReportGoesOutOnceAProcessNamedByThePackageAndNotForTortoiseOrFight() {
		start();
		setPackage("com.melrania.goog.tortoisehare");
		press(READ);
		setPackage("com.melrania.goog.bbfight");
		view.gotoPage("control");
		press(READ);
		// READ on a free thumbnail sends nothing for tortoisehare or bbfight.
		assertEquals(List.of(), platform.reports);

		setPackage("com.melrania.goog.abirthday");
		view.gotoPage("control");
		press(READ);
		view.gotoPage("control");
		press(PLAY);
		// One report although READ and PLAY were both pressed; didSendProgressReport is cleared in
		// @Before.
		assertEquals(List.of("WF_ABIRTHDAY_START"), platform.reports);
	}
}
