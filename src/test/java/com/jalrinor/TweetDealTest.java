/*
 * Robolectric tests of sharing a deal on Twitter. The first follows a deal card's share action to
 * TwitterWebviewActivity, plays the user's sign-in by fetching the page loaded into the WebView
 * and handing its first link to the activity's WebViewClient, then checks the one status the test
 * server recorded, its short URL and its picture. The second starts the activity while the server
 * is down and expects the failure toast and a finishing activity.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.TwitterWebviewActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TweetDealTest extends AppTestSupport {

	/** What a user's WebView does: opens the page the activity loaded and follows its first link. */
	private static void signInOnPage(TwitterWebviewActivity activity) throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// Robolectric's WebView only records the URLs it is asked to load, so the test fetches the
		// page itself.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		String url = link.group(1).replace("&amp;", "&");
		// True means the activity's client took the callback itself instead of letting the WebView
		// load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	/** Native graphics: the picture must really decode, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tweetingADealFromDealCheckPostsStatusWithShortUrlAndPicture() throws Exception {
		loggedInAs("alice");
		MainActivity main = startMain();
		waitFor("a deal card", () -> main.findViewById(R.id.imgShare) != null && main.findViewById(R.id.imgShare).isShown());
		main.findViewById(R.id.imgShare).performClick();
		idle();
		main.findViewById(R.id.sharetwitterAction).performClick();
		// A one-slot array lets the lambda, which may capture only effectively final locals, hand
		// back the intent it polled.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent must be kept when it is
		// first seen.
		waitFor("the short URL", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(TwitterWebviewActivity.class.getName(), started[0].getComponent().getClassName());
		TwitterWebviewActivity activity = Robolectric.buildActivity(TwitterWebviewActivity.class, started[0]).setup().get();
		signInOnPage(activity);
		waitFor("the tweet", () -> activity.isFinishing());
		assertEquals("Tweet Shared Successfully !!", ShadowToast.getTextOfLatestToast());
		List<StandInServer.Tweet> statuses = server.statuses();
		assertEquals(1, statuses.size());
		String status = started[0].getStringExtra("STATUS");
		assertEquals(status, statuses.get(0).text());
		// The short URL is the status's last space-separated word, and the server must map it back
		// to a /deals/ page.
		String shortUrl = status.substring(status.lastIndexOf(' ') + 1);
		assertTrue(status, status.startsWith("$") && status.contains(" - found on @ExampleShop - " + server.baseUrl() + "/s/"));
		assertTrue(server.longUrl(shortUrl).startsWith(server.baseUrl() + "/deals/"));
		assertTrue(statuses.get(0).withMedia() && statuses.get(0).mediaBytes() > 0);
	}

	@Test
	public void requestTokenThatCannotBeHadShowsOopsAndFinishes() {
		Intent intent = new Intent().putExtra("STATUS", "a deal").putExtra("URL", server.baseUrl() + "/images/1.png");
		// Stopping the server before setup makes the request-token fetch fail while the activity
		// starts.
		server.stop();
		TwitterWebviewActivity activity = Robolectric.buildActivity(TwitterWebviewActivity.class, intent).setup().get();
		// The server is restarted and reassigned at once, so the rest of the run finds one on the
		// default port.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		assertEquals("Oops, there was a problem with your tweet", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
