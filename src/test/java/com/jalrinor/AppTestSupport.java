package com.jalrinor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.jalrinor.activity.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Test base: a fresh stand-in server on the port the app's settings name, a way to log a user in
 * the way the login handlers store it, and waiting for the app's background calls.
 */
public abstract class AppTestSupport {

	protected StandInServer server;
	private HttpServer plainText;

	@Before
	public void startServer() throws IOException {
		// Native graphics set up file decoding on first use. Doing it here, on the test's thread,
		// keeps AQuery's two image threads from racing to do it, which was seen to hang the JVM.
		try (FileInputStream none = new FileInputStream("/dev/null")) {
			BitmapFactory.decodeFileDescriptor(none.getFD());
		}
		// A fresh server for each test on the same port, so no state carries over.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// Stops the replacement too, or the port stays taken for the next test's server.
		server.stop();
		if (plainText != null)
			plainText.stop(0);
	}

	/**
	 * Puts in the stand-in's place a server that waits the time given, then answers every call with
	 * the plain-text page given, or closes the connection without an answer when it is null.
	 */
	protected void replaceServer(String page, long waitMillis) throws IOException {
		// Stopped first so the port is free for the new bind.
		server.stop();
		plainText = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.DEFAULT_PORT), 0);
		plainText.createContext("/", ex -> {
			try {
				Thread.sleep(waitMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (page != null) {
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				// Every call gets status 503 with the page as body.
				ex.sendResponseHeaders(503, body.length);
				ex.getResponseBody().write(body);
			}
			// With a null page no headers were sent, so closing ends the connection without an
			// answer.
			ex.close();
		});
		plainText.start();
	}

	/** Stores the user's profile and token as MainActivity's login handlers do. */
	protected void loggedInAs(String username) {
		// server.user gives null for an unknown name, and the next line then throws
		// NullPointerException.
		com.google.gson.JsonObject user = server.user(username);
		// commit, not apply, writes the values before the activity starts reading them.
		JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("isTwitterLogedIn", true)
				.putString("user_name", username).putString("access_token", user.get("accesstoken").getAsString())
				.putString("full_name", user.get("name").getAsString()).putString("email_add", user.get("email").getAsString())
				.putString("profile_image", user.get("image").getAsString()).putBoolean("is_login_first_time", false).commit();
	}

	protected MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Taps the drawer's entry at that position, as a user does. */
	protected static void tapDrawer(MainActivity main, int position) {
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.listview_drawer);
		// The adapter's own row view is passed so the click goes through the list's listener as a
		// tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The message of the latest alert dialog, or null when none has been shown. */
	protected static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	protected static void idle() {
		// Runs only what is already due on the main looper; it does not move the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets one second of the app's clock pass: a like or pass shows for that long before the next card. */
	protected static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Leaves the screen while the server holds its call, then comes back: the loading message is gone. */
	protected static void assertLeavingTakesTheLoadingAway(ActivityController<? extends Activity> screen) {
		// The loading dialog must be the latest shown and still up when this is called.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		screen.pause().stop();
		idle();
		screen.restart().start().resume();
		idle();
		assertFalse(loading.isShowing());
	}

	/** Runs the main looper until the condition holds: the app's calls answer on it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 200 rounds of 50 ms: about 10 s before failing.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				// A real sleep lets the app's background threads finish their calls; idling alone
				// does not wait for them.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
