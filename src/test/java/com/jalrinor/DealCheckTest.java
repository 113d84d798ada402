/*
 * Robolectric tests that drive MainActivity's DEAL CHECK card screen for a logged-in user. They
 * cover liking and passing by button, swipe and double tap, the first-time tutorial, the info
 * panel, every share target, and how failed or missing answers show up as alert dialogs. Most
 * tests log in, start MainActivity and wait for the first card's product name. They then act on
 * views and check both the screen and the votes and like counts recorded by the test server. The
 * small helpers build raw touch gestures, tap the share sheet, register fake installed packages
 * and open the liked-deal details screen.
 */
package com.jalrinor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.jalrinor.activity.DealLikedDetailsSherlockActvity;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.TwitterWebviewActivity;
import com.jalrinor.pojo.DealCheckPojo;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DealCheckTest extends AppTestSupport {

	/**
	 * Reads a TextView's text as a String; a view of another type makes the cast throw.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only once the first card's product name is non-empty, so callers can assert on the
	 * card right away.
	 */
	private MainActivity dealCheck(String user) {
		loggedInAs(user);
		MainActivity main = startMain();
		waitFor("first card", () -> !text(main, R.id.txtProductName).isEmpty());
		return main;
	}

	/**
	 * Down time is always 0, so a gesture is timed only by the time argument; the event is
	 * recycled after dispatch because obtain takes it from a shared pool.
	 */
	private static void touch(View v, int action, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The first listing for alice is liked by the button. The count moves from 34 to 35 at once,
	 * the card stays until later(), and the server ends with vote 1 for listing 1 and 35 likes.
	 */
	@Test
	public void cardAndLikeByButton() {
		MainActivity main = dealCheck("alice");
		assertEquals("KickVault", text(main, R.id.txtUserName));
		assertEquals("34 likes", text(main, R.id.txtLikeCount));
		assertEquals("Nike Air Max 90 Infrared", text(main, R.id.txtProductName));
		assertEquals("Brand New", text(main, R.id.txtBrandName));
		assertEquals("$120", text(main, R.id.btnPrice));
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.LLHeader8)).getChildCount());
		main.findViewById(R.id.imgLike).performClick();
		assertEquals("35 likes", text(main, R.id.txtLikeCount));
		// The liked card stays a second on the app's clock, without holding up the main thread.
		idle();
		assertEquals("Nike Air Max 90 Infrared", text(main, R.id.txtProductName));
		// later() moves past the liked card's hold, so the second listing replaces it.
		later();
		assertEquals("Nike Air Force 1 '07 White", text(main, R.id.txtProductName));
		// The vote reaches the server asynchronously, so the test waits before reading votes, a
		// map from listing id to the value sent.
		waitFor("vote", () -> server.votes("alice").size() == 1);
		assertEquals(Integer.valueOf(1), server.votes("alice").get(1));
		assertEquals(35, server.likes(1));
	}

	@Test
	public void passBySwipeAndLikeByDoubleTap() {
		MainActivity main = dealCheck("alice");
		View img = main.findViewById(R.id.imgProduct);
		// A 300-pixel leftward drag over 100 ms (x from 400 to 100) passes the first card.
		touch(img, MotionEvent.ACTION_DOWN, 0, 400, 300);
		touch(img, MotionEvent.ACTION_MOVE, 50, 250, 300);
		touch(img, MotionEvent.ACTION_UP, 100, 100, 300);
		later();
		assertEquals("Nike Air Force 1 '07 White", text(main, R.id.txtProductName));
		// Two taps at the same point, 100 ms between the first release and the second press, make
		// a double tap that likes the second card and raises its count to 52.
		touch(img, MotionEvent.ACTION_DOWN, 1000, 300, 300);
		touch(img, MotionEvent.ACTION_UP, 1050, 300, 300);
		touch(img, MotionEvent.ACTION_DOWN, 1150, 300, 300);
		touch(img, MotionEvent.ACTION_UP, 1200, 300, 300);
		assertEquals("52 likes", text(main, R.id.txtLikeCount));
		later();
		assertEquals("Adidas Yeezy Boost 350 V2 Zebra", text(main, R.id.txtProductName));
		waitFor("votes", () -> server.votes("alice").size() == 2);
		// A pass is stored as -1 and a like as 1.
		assertEquals(Integer.valueOf(-1), server.votes("alice").get(1));
		assertEquals(Integer.valueOf(1), server.votes("alice").get(2));
	}

	/** A first-time user: the tutorial, GET STARTED, then the first page's five cards passed bring the next page. */
	@Test
	public void tutorialGetStartedAndNextPage() {
		loggedInAs("alice");
		// Marks this login as the first one, so MainActivity shows the tutorial pager with the
		// action bar hidden.
		JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putBoolean("is_login_first_time", true).commit();
		MainActivity main = startMain();
		assertFalse(main.getSupportActionBar().isShowing());
		View getStarted = main.findViewById(R.id.btnGetStart);
		waitFor("tutorial", () -> getStarted.getVisibility() == View.VISIBLE);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.myviewpager)).getAdapter().getCount());
		// GET STARTED hides the pager, shows the action bar and clears the first-time flag.
		getStarted.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.myviewpager).getVisibility());
		assertTrue(main.getSupportActionBar().isShowing());
		// The read defaults to true, so the check fails unless the key is stored as false, and not
		// merely when it is absent.
		assertFalse(JalriNorApplication.getSharedPreference("twitter_key", 0).getBoolean("is_login_first_time", true));
		// Five passes use up the first page of five; later() after each lets the card move on
		// before the next click.
		for (int i = 0; i < 5; i++) {
			main.findViewById(R.id.imgUnlike).performClick();
			later();
		}
		// This title is the sixth listing, so it shows only once the second page has been fetched.
		waitFor("page 2", () -> text(main, R.id.txtProductName).equals("New Balance 990v5 Grey"));
		assertEquals(5, server.votes("alice").size());
		assertEquals(View.GONE, getStarted.getVisibility());
	}

	@Test
	public void infoPanelAndBuyNow() {
		MainActivity main = dealCheck("alice");
		// The info icon toggles RLHeader6 between VISIBLE and INVISIBLE, and Buy Now opens the
		// deal's page with ACTION_VIEW.
		main.findViewById(R.id.imgInfo).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.RLHeader6).getVisibility());
		assertTrue(text(main, R.id.txtP_Info).startsWith("The 2020 retro"));
		main.findViewById(R.id.btnBuyNow).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(server.baseUrl() + "/deals/1", buy.getDataString());
		main.findViewById(R.id.imgInfo).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.RLHeader6).getVisibility());
	}

	/**
	 * Opens the share sheet, taps one target and polls until an activity is started; the
	 * one-element array lets the lambda store the intent, since a captured local must be
	 * effectively final.
	 */
	private Intent share(Activity a, int button) {
		a.findViewById(R.id.imgShare).performClick();
		a.findViewById(button).performClick();
		Intent[] next = new Intent[1];
		waitFor("share", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Only the package names are set, which is enough for the shadow package manager to report the
	 * app as installed.
	 */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private void assertShareText(String text, String start, int listing) {
		assertTrue(text, text.startsWith(start + " - found on @ExampleShop - "));
		assertEquals(server.baseUrl() + "/deals/" + listing, server.longUrl(text.substring(text.lastIndexOf(' ') + 1)));
	}

	/** Every share of the shown deal, as a user picks them from the share sheet. */
	private void assertShares(Activity a, String start, int listing) {
		// SMS goes out as ACTION_SENDTO with the text in "sms_body"; email uses ACTION_SEND with
		// EXTRA_TEXT.
		Intent sms = share(a, R.id.sharetMessageAction);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertShareText(sms.getStringExtra("sms_body"), start, listing);
		Intent mail = share(a, R.id.shareemailAction);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertShareText(mail.getStringExtra(Intent.EXTRA_TEXT), start, listing);
		// Twitter opens the in-app TwitterWebviewActivity with the text in "STATUS" and the
		// listing's image URL in "URL".
		Intent tweet = share(a, R.id.sharetwitterAction);
		assertEquals(TwitterWebviewActivity.class.getName(), tweet.getComponent().getClassName());
		assertShareText(tweet.getStringExtra("STATUS"), start, listing);
		assertEquals(server.baseUrl() + "/images/" + listing + ".png", tweet.getStringExtra("URL"));
		// The Instagram share runs only with the app installed; without it a store prompt appears
		// instead, as a later test checks.
		install("com.instagram.android");
		Intent insta = share(a, R.id.shareInstragramAction);
		assertEquals("com.instagram.android", insta.getPackage());
		assertShareText(insta.getStringExtra(Intent.EXTRA_TEXT), start, listing);
		// EXTRA_STREAM must point to a non-empty local file, so the picture was fetched and
		// written before the share started.
		assertTrue(new File(((Uri) insta.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		// With the Facebook app there and a session open, the SDK's feed dialog takes over.
		install("com.facebook.katana");
		Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken("fb-made-up-token", null, null, null, null), null);
		a.findViewById(R.id.imgShare).performClick();
		a.findViewById(R.id.sharefacebookAction).performClick();
		waitFor("feed dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		// The active session is static, so it is cleared here to keep it from carrying into later
		// tests.
		Session.setActiveSession(null);
	}

	@Test
	public void sharesFromDealCheck() {
		// The first card, listing 1 at $120, shared from the card screen.
		assertShares(dealCheck("alice"), "$120 - Nike Air Max 90 Infrared", 1);
	}

	/** The details screen of a liked deal, its picture at the path given. */
	private Activity details(String imagePath) {
		// Built by hand and passed as the "sampleObject" extra; a price of 260 shows as "$260",
		// and imagePath lets a test point the picture at a path the server does not serve.
		DealCheckPojo deal = new DealCheckPojo();
		deal.setTitle("Adidas Yeezy Boost 350 V2 Zebra");
		deal.setPrice(260);
		deal.setProduct_url(server.baseUrl() + "/deals/3");
		deal.setImage_url(server.baseUrl() + imagePath);
		deal.setSizes("9,10.5");
		deal.setLike_status("1");
		return Robolectric.buildActivity(DealLikedDetailsSherlockActvity.class, new Intent().putExtra("sampleObject", deal)).setup().get();
	}

	@Test
	public void sharesFromDetails() {
		// The same shares checked from the details screen, this time for listing 3.
		assertShares(details("/images/3.png"), "$260 - Adidas Yeezy Boost 350 V2 Zebra", 3);
	}

	/** When the deal's picture cannot be fetched, no picture goes to Instagram: the user is told. */
	@Test
	public void instagramShareWithoutThePictureTellsTheUser() {
		Activity details = details("/missing/3.png");
		install("com.instagram.android");
		details.findViewById(R.id.imgShare).performClick();
		details.findViewById(R.id.shareInstragramAction).performClick();
		waitFor("the message", () -> "Please try again.".equals(alertMessage()));
		// After the failure message, no share activity has been started.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void missingInstagramOrFacebookOffersTheStore() {
		// With neither app installed, each share shows an alert whose positive button opens the
		// store. Instagram uses a market: URI and Facebook uses the Play Store web address; idle()
		// runs the click's work before the intent is read.
		MainActivity main = dealCheck("alice");
		main.findViewById(R.id.imgShare).performClick();
		main.findViewById(R.id.shareInstragramAction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.instagram.android", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.imgShare).performClick();
		main.findViewById(R.id.sharefacebookAction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedAnswerShowsItsMessage() {
		loggedInAs("alice");
		// The server does not know this token, and its error text becomes the alert's message.
		JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putString("access_token", "tok-gone").commit();
		startMain();
		waitFor("answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Unknown access token, please log in again.", alertMessage());
	}

	/** With the last card passed and no next page to show, info and like do nothing. */
	@Test
	public void infoAndLikeWithoutANextPageDoNothing() {
		// The server stops after the fifth pass is clicked but before later(), so the request for
		// the next page fails. The screen stays on the fifth listing, and info and like then leave
		// it unchanged.
		MainActivity main = dealCheck("alice");
		for (int i = 0; i < 5; i++) {
			main.findViewById(R.id.imgUnlike).performClick();
			if (i == 4)
				server.stop();
			later();
		}
		waitFor("the next page's timeout", () -> "Please try again.".equals(alertMessage()));
		main.findViewById(R.id.imgInfo).performClick();
		main.findViewById(R.id.imgLike).performClick();
		later();
		assertEquals("Air Jordan 1 Retro High Chicago", text(main, R.id.txtProductName));
	}

	/** Leaving DEAL CHECK while its deals load takes the loading message away with it. */
	@Test
	public void leavingWhileDealsLoadTakesTheProgressAway() throws IOException {
		loggedInAs("alice");
		replaceServer(null, 500);
		// The controller is handed over already set up, so the helper can leave the activity while
		// the deals request is still open.
		assertLeavingTakesTheLoadingAway(Robolectric.buildActivity(MainActivity.class).setup());
	}

	@Test
	public void plainTextAnswerShowsServerNotResponding() throws IOException {
		loggedInAs("alice");
		// A plain-text answer on DEAL CHECK gives "Server Not Responding.", while the refine
		// screens show a different message for the same answer.
		replaceServer("Service Unavailable", 0);
		startMain();
		waitFor("the message", () -> "Server Not Responding.".equals(alertMessage()));
	}

	/** A like that fails once DEAL CHECK has been left for FAQ still ends in the timeout message. */
	@Test
	public void likeFailingAfterDealCheckIsLeftShowsTheTimeout() throws IOException {
		MainActivity main = dealCheck("alice");
		// With the replaced server, neither like is answered before DEAL CHECK is left for FAQ.
		replaceServer(null, 500);
		main.findViewById(R.id.imgLike).performClick();
		main.findViewById(R.id.imgLike).performClick();
		later();
		// Both votes are out; leaving cancels only the newer one.
		tapDrawer(main, 4);
		waitFor("timeout", () -> "Please try again.".equals(alertMessage()));
	}

	@Test
	public void stoppedServerGivesConnectionTimeout() {
		MainActivity main = dealCheck("alice");
		// With the server stopped, the like's request fails, and the alert is titled "Connection
		// timeout" with the message "Please try again.".
		server.stop();
		main.findViewById(R.id.imgLike).performClick();
		later();
		// The deals' loading message is an alert too: wait for the timeout's own.
		waitFor("timeout", () -> "Please try again.".equals(alertMessage()));
		assertEquals("Connection timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
