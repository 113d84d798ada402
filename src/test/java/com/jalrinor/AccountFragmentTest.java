/*
 * Drives MainActivity's account screen through its drawer as the user alice, against the test
 * server that AppTestSupport starts. It checks what the screen shows and also what the server and
 * the shared preferences end up holding. openAccount first resets static link flags and the
 * Facebook session, since those outlive one activity and would steer the next test. Twitter
 * linking runs the whole browser round trip: the page the app opens is fetched, its callback link
 * is taken, and a new MainActivity is started with it.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.AccountFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The ACCOUNT screen through MainActivity's drawer, against the stand-in, as alice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountFragmentTest extends AppTestSupport {

	private MainActivity openAccount() {
		MainActivity.isFBClickedFromAC = false;
		MainActivity.isTwitterBtnClickedFromAC = false;
		AccountFragment.isTwitterRequestTokenGetFromAc = false;
		Session.setActiveSession(null);
		loggedInAs("alice");
		return tapAccount(startMain());
	}

	private static MainActivity tapAccount(MainActivity main) {
		// Position 5 opens ACCOUNT, so if the drawer is reordered the test fails here on the title
		// rather than later on a missing view.
		tapDrawer(main, 5);
		assertEquals("ACCOUNT", main.getSupportActionBar().getTitle().toString());
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap shown(Activity a) {
		// Throws ClassCastException if the view holds a drawable other than a bitmap, and
		// NullPointerException if it holds none.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgProfile)).getDrawable()).getBitmap();
	}

	private String social(String network) {
		return server.user("alice").getAsJsonObject("social").get(network).getAsString();
	}

	@Test
	public void showsTheStoredProfile() {
		MainActivity main = openAccount();
		// The fields are filled from what loggedInAs copied into the preferences from the server's
		// record, so both sides must match.
		assertEquals(server.user("alice").get("name").getAsString(), text(main, R.id.edtFullName));
		assertEquals("alice", text(main, R.id.edtUserName));
		assertEquals(server.user("alice").get("email").getAsString(), text(main, R.id.edtEmail));
		// the stand-in's picture is 96 px wide, the default drawable 48
		waitFor("the profile picture", () -> shown(main).getWidth() == 96);
	}

	@Test
	public void savedDetailsAreStoredAndShown() {
		MainActivity main = openAccount();
		((EditText) main.findViewById(R.id.edtFullName)).setText("Alice Walker");
		((EditText) main.findViewById(R.id.edtUserName)).setText("alice_w");
		main.findViewById(R.id.btnSave).performClick();
		// Changing the user name makes the server file the record under alice_w, so a lookup by
		// the new name shows that the update arrived.
		waitFor("the saved user", () -> server.user("alice_w") != null);
		assertEquals("Alice Walker", server.user("alice_w").get("name").getAsString());
		// The preference is written only once the answer is handled, so waiting on it puts the
		// field check after that handling.
		waitFor("the stored answer", () -> "alice_w".equals(
				JalriNorApplication.getSharedPreference("twitter_key", 0).getString("user_name", "")));
		assertEquals("Alice Walker", text(main, R.id.edtFullName));
	}

	@Test
	public void pictureFromCameraOrGalleryIsShownAndSent() throws Exception {
		MainActivity main = openAccount();
		main.findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera answers with a 40 by 30 thumbnail in the "data" extra, and the width shown
		// proves that bitmap was used.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(40, shown(main).getWidth());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(24, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Registers PNG bytes at the content URI, so the fragment's read through the
		// ContentResolver gets a 24 by 18 picture.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		main.findViewById(R.id.btnGallery).performClick();
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, gallery.requestCode);
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(24, shown(main).getWidth());

		main.findViewById(R.id.btnSave).performClick();
		// Only the last picture chosen is sent: the gallery's replaced the camera's 40 px one, so
		// the uploaded JPEG decodes 24 px wide.
		waitFor("the uploaded picture", () -> server.user("alice").get("image").getAsString().endsWith(".jpg"));
		String image = server.user("alice").get("image").getAsString();
		try (InputStream in = new URL(image).openStream()) {
			assertEquals(24, BitmapFactory.decodeStream(in).getWidth());
		}
		waitFor("the stored picture", () -> image.equals(
				JalriNorApplication.getSharedPreference("twitter_key", 0).getString("profile_image", "")));
	}

	@Test
	public void linkFacebookSendsTheSessionToken() {
		MainActivity main = openAccount();
		// Facebook's sign-in itself: the session opened from a made-up token
		Session.openActiveSessionWithAccessToken(main,
				AccessToken.createFromExistingAccessToken("fb-alice-token", null, null, null, null), null);
		// Lets the session's callbacks posted on the main looper run before the link button reads
		// the session.
		idle();
		main.findViewById(R.id.btnLinkFacebook).performClick();
		waitFor("the linked Facebook id", () -> "fb-alice-token".equals(social("facebook")));
		waitFor("the linked state shown", () -> "Linked".equals(text(main, R.id.txtFacebookStatus)));
		// The Facebook link is also kept in the preferences, under is_facebook, as the token
		// itself.
		assertEquals("fb-alice-token", JalriNorApplication.getSharedPreference("twitter_key", 0).getString("is_facebook", ""));
		// The session is static, so it is cleared for the tests that follow.
		Session.setActiveSession(null);
	}

	/** Taps LINK TWITTER, signs in on the stand-in's page as screenName and follows the callback. */
	private MainActivity linkTwitterAs(String screenName) throws Exception {
		MainActivity main = openAccount();
		main.findViewById(R.id.btnLinkTwitter).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The app opens the authorization page in a browser; the added screen_name picks which
		// user signs in on the server's page.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString() + "&screen_name=" + screenName).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		// The page escapes ampersands in its HTML, so they are turned back before the link becomes
		// the callback URI.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
		// A fresh MainActivity started with the callback intent plays the app being brought back
		// by the browser.
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class, callback).setup().get();
		idle();
		return reopened;
	}

	@Test
	public void linkTwitterThroughTheCallback() throws Exception {
		MainActivity reopened = linkTwitterAs("fresh_kicks");
		// The reopened activity finishes the link on its own, and the server records the Twitter
		// id it holds for that screen name.
		waitFor("the linked Twitter id", () -> "7002".equals(social("twitter")));
		waitFor("the linked state shown", () -> "Linked".equals(text(reopened, R.id.txtTwitterStatus)));
		// After the callback, the content frame holds the account screen again and not some other
		// fragment.
		assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountFragment);
		assertEquals("ACCOUNT", reopened.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void twitterIdOfAnotherAccountIsRefusedAndAccountShownAgain() throws Exception {
		MainActivity reopened = linkTwitterAs("bob_kicks");
		// bob_kicks' Twitter id already belongs to another account, so the server refuses and the
		// app shows the refusal as a toast.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This twitter id is already linked to another user.", ShadowToast.getTextOfLatestToast());
		// alice's record keeps an empty Twitter id.
		assertEquals("", social("twitter"));
		assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountFragment);
		assertEquals("ACCOUNT", reopened.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void facebookIdFromLinkingAtLoginShowsAsLinked() {
		MainActivity main = startMain();
		com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
		answer.addProperty("success", true);
		answer.add("user", server.user("bob"));
		// Hands MainActivity's response handler a success answer carrying bob's record under the
		// code given, with no network call.
		main.apiResponse(answer.toString(), 904);
		idle();
		tapAccount(main);
		// The statuses come from the social ids in that stored record, read when the account
		// screen opens.
		assertEquals("Linked", text(main, R.id.txtFacebookStatus));
		assertEquals("Not linked", text(main, R.id.txtTwitterStatus));
	}

	@Test
	public void emptyFieldIsRefusedWithTheServersMessage() {
		MainActivity main = openAccount();
		((EditText) main.findViewById(R.id.edtEmail)).setText("  ");
		// The blank e-mail is sent rather than stopped on the device, and the alert shows the
		// server's own refusal text.
		main.findViewById(R.id.btnSave).performClick();
		waitFor("the server's message", () -> "Please enter your name, user name and e-mail address.".equals(alertMessage()));
	}
}
