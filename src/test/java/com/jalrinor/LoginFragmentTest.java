/*
 * Robolectric tests that drive MainActivity's login screen by clicks, covering user name and
 * password, sign-up, Facebook through a Session opened from a given token, and Twitter by
 * following the authenticate page's link and relaunching MainActivity with the callback URI. They
 * also cover log-out and linking unknown social ids through a connect dialog. Each test checks the
 * outcome in the "twitter_key" preferences, in the drawer's item count (7 logged in, 5 logged out)
 * and in the fragment filling content_frame. Static session and Twitter state is reset after every
 * test so that none leaks into the next.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.DealCheckFragment;
import com.jalrinor.fragment.LoginFragment;
import com.jalrinor.utils.Constants;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** LOGIN: user name and password, sign up, Facebook, Twitter (linking unknown ids), log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppTestSupport {

	/**
	 * The active Session, both LoginFragment flags and Constants.twitterDialog are static, so they
	 * outlive each test's activity and would carry into the next test if not cleared here.
	 */
	@After
	public void resetStatics() {
		// Closing with token clearing drops the cached Facebook token as well, and the following
		// line removes the session itself.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
		LoginFragment.isTwitterButtonClicked = false;
		LoginFragment.isTwitterRequestTokenGet = false;
		Constants.twitterDialog = null;
	}

	/**
	 * The view is looked up in the link dialog when screen is a Dialog, or in MainActivity
	 * otherwise, and cast to EditText, so id must name an EditText in that screen.
	 */
	private static void type(Object screen, int id, String text) {
		EditText field = (EditText) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((MainActivity) screen).findViewById(id));
		field.setText(text);
	}

	/**
	 * Every assertion on stored login state (user name, tokens, social ids, the logged-in flag)
	 * reads this one preferences name.
	 */
	private static SharedPreferences prefs() {
		return JalriNorApplication.getSharedPreference("twitter_key", 0);
	}

	/**
	 * A log-in counts as finished only when DealCheckFragment fills content_frame; the drawer then
	 * has 7 items, against 5 after log-out.
	 */
	private static void assertLoggedInAs(MainActivity main, String username) {
		waitFor("log-in", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DealCheckFragment);
		assertEquals(username, prefs().getString("user_name", null));
		assertEquals(7, ((ListView) main.findViewById(R.id.listview_drawer)).getAdapter().getCount());
	}

	/** Taps FACEBOOK; Facebook's sign-in opens, and stands in for it with the SDK's own call. */
	private MainActivity facebookSignIn(String token) {
		MainActivity main = startMain();
		main.findViewById(R.id.btnFacebook).performClick();
		assertEquals("com.facebook.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The token string is later expected under "is_facebook"; the other four arguments
		// (expiry, refresh time, source, permissions) are left null.
		Session.openActiveSessionWithAccessToken(main, AccessToken.createFromExistingAccessToken(token, null, null, null, null), null);
		return main;
	}

	/** Taps TWITTER, follows the browser's authenticate page and reopens MainActivity with its callback. */
	private MainActivity twitterSignIn(String query) throws IOException {
		MainActivity main = startMain();
		main.findViewById(R.id.btnTwitter).performClick();
		// The click must open a browser view intent whose data is the authenticate URL.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The query is appended as is, so a non-empty one must start with "&" to join the URL's
		// existing query, as "&screen_name=fresh_kicks" does.
		String page = new String(new URL(browser.getDataString() + query).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		// The page's first href is the callback, and HTML writes & as &amp;, so it is unescaped
		// before parsing.
		Uri callback = Uri.parse(link.group(1).replace("&amp;", "&"));
		// A new MainActivity launched with the callback URI plays the browser handing control
		// back; callers assert on this instance, not the one from startMain.
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();
	}

	private static void connect(String username, String password) {
		// The latest dialog is expected to be the link dialog, so callers wait for it to show
		// first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.edtConnectUserName, username);
		type(dialog, R.id.edtConnectPassword, password);
		dialog.findViewById(R.id.btnConnect).performClick();
	}

	@Test
	public void logInWithUserNameAndPassword() {
		MainActivity main = startMain();
		type(main, R.id.edtUserName, "bob");
		type(main, R.id.edtPassword, "kicks22");
		main.findViewById(R.id.btnLogin).performClick();
		assertLoggedInAs(main, "bob");
		// The device must keep exactly the access token the server holds for bob.
		assertEquals(server.user("bob").get("accesstoken").getAsString(), prefs().getString("access_token", null));
	}

	@Test
	public void signUpCreatesTheAccountAndLogsIn() {
		MainActivity main = startMain();
		type(main, R.id.edtUserName, "carol");
		type(main, R.id.edtPassword, "laces77");
		type(main, R.id.edtEmail, "carol@example.com");
		type(main, R.id.edtFullName, "Carol Diaz");
		main.findViewById(R.id.btnSignUp).performClick();
		assertLoggedInAs(main, "carol");
		// The full name is checked on the server's record, and the e-mail address in the device's
		// preferences.
		assertEquals("Carol Diaz", server.user("carol").get("name").getAsString());
		assertEquals("carol@example.com", prefs().getString("email_add", null));
	}

	@Test
	public void facebookLogInSendsTheSessionToken() {
		assertLoggedInAs(facebookSignIn("fb-bob-100200"), "bob");
		assertEquals("fb-bob-100200", prefs().getString("is_facebook", null));
	}

	@Test
	public void twitterLogInTradesTheVerifierAndStoresTheAccessToken() throws IOException {
		assertLoggedInAs(twitterSignIn(""), "bob");
		// The Twitter access token is expected to begin with the same id that is stored as
		// is_twitter.
		assertTrue(prefs().getString("oauth_token", "").startsWith("7001-"));
		assertFalse(prefs().getString("oauth_token_secret", "").isEmpty());
		assertEquals("7001", prefs().getString("is_twitter", null));
		// The request-token flag must be back to false once the verifier has been traded.
		assertFalse(LoginFragment.isTwitterRequestTokenGet);
	}

	@Test
	public void logOutAfterConfirmationShowsLogin() {
		loggedInAs("alice");
		MainActivity main = startMain();
		tapDrawer(main, 6);
		// The message proves that drawer entry 6 is the log-out item.
		assertEquals("Are you sure you want to log out?", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With true as the default, this passes only if the flag is stored as false, not merely
		// absent.
		assertFalse(prefs().getBoolean("isTwitterLogedIn", true));
		assertEquals(5, ((ListView) main.findViewById(R.id.listview_drawer)).getAdapter().getCount());
		assertEquals("LOGIN", main.getSupportActionBar().getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoginFragment);
	}

	@Test
	public void emptyFieldAndWrongPasswordShowTheServersMessages() {
		MainActivity main = startMain();
		type(main, R.id.edtUserName, "bob");
		main.findViewById(R.id.btnLogin).performClick();
		// With no password typed, the expected text is the one Backend.checkPassword gives for an
		// empty field.
		waitFor("the server's message", () -> "Please enter your user name and password.".equals(alertMessage()));

		// "kicks23" differs from bob's password as used in logInWithUserNameAndPassword, so the
		// server answers with the wrong-password message.
		type(main, R.id.edtPassword, "kicks23");
		main.findViewById(R.id.btnLogin).performClick();
		waitFor("the server's message", () -> "Wrong user name or password.".equals(alertMessage()));
		// With false as the default, both an absent and a false flag pass; the point is that
		// neither failure logged in.
		assertFalse(prefs().getBoolean("isTwitterLogedIn", false));
	}

	@Test
	public void unknownFacebookIdIsLinkedToAnAccountThenLoggedIn() {
		MainActivity main = facebookSignIn("fb-alice-300400");
		// The link dialog is recognised by its Connect button, since no account holds this
		// Facebook token yet.
		waitFor("the link dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConnect) != null);
		connect("alice", "sneakers1");
		assertLoggedInAs(main, "alice");
		assertEquals("fb-alice-300400", server.user("alice").getAsJsonObject("social").get("facebook").getAsString());
	}

	@Test
	public void unknownTwitterIdIsLinkedToAnAccountThenLoggedIn() throws IOException {
		MainActivity main = twitterSignIn("&screen_name=fresh_kicks");
		waitFor("the link dialog", () -> Constants.twitterDialog != null && Constants.twitterDialog.isShowing());
		connect("alice", "sneakers1");
		assertLoggedInAs(main, "alice");
		// Once the account is linked, the Twitter link dialog must no longer be showing.
		assertFalse(Constants.twitterDialog.isShowing());
		assertEquals("7002", server.user("alice").getAsJsonObject("social").get("twitter").getAsString());
	}
}
