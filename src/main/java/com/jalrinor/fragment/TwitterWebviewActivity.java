/*
 * Signs the user in to Twitter through OAuth in a WebView, then posts the status text passed in
 * the launching intent. onCreate gets a request token for the callback URL and loads its
 * authentication page; the WebViewClient catches the redirect to that callback and pulls out the
 * verifier. When an IMAGE extra was given the verifier goes to ImageTask, otherwise to
 * TwitterFeedTask. Each task trades the request token and verifier for an access token, builds a
 * new authorized client, posts, shows a toast and finishes the activity. The static twitter and
 * requestToken fields link onCreate to the tasks, so onCreate must run first; pd is shared by both
 * tasks and onPause.
 */
package com.jalrinor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrinor.R;
import com.jalrinor.utils.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWebviewActivity extends Activity {
	ProgressBar dialog;
	ProgressDialog pd;

	String statusIntent, urlIntent;

	byte[] imageBytes;
	/**
	 * image picks ImageTask over TwitterFeedTask; url tells TwitterFeedTask whether to download
	 * urlIntent and attach it as media.
	 */
	boolean image = false, url = true;
	/**
	 * Static so the callback handler and both tasks reach the client and request token that
	 * onCreate last created; each onCreate replaces them.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String CALLBACK = "oauth://t4jsample";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * Set from the EXTRA value; in this class they are only written to the log in onPostExecute.
	 */
	boolean news = false, sneakerheads = false, winnertwitter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_webview);

		// permitAll lets the getOAuthRequestToken network call below run on the main thread, which
		// the default policy forbids.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		dialog = (ProgressBar) findViewById(R.id.progressBar1);
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(LoginFragment.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(LoginFragment.TWITTER_CONSUMER_SECRET);

		Configuration configuration = builder.build();

		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
		// Starts as null so that a failed request leaves it null and the else branch below shows
		// an error toast and finishes.
		requestToken = null;
		try {
			requestToken = twitter.getOAuthRequestToken(CALLBACK);
		} catch (TwitterException e) {

			e.printStackTrace();

		}
		statusIntent = (String) getIntent().getExtras().get("STATUS"); 

		// Extras are checked in the order URL, IMAGE, NoURL and only the first present one counts;
		// with IMAGE, url keeps its value but ImageTask never reads it.
		if(getIntent().hasExtra("URL")){
			urlIntent = (String) getIntent().getExtras().get("URL");
			image = false;
			url = true;
		}else if(getIntent().hasExtra("IMAGE")){
			imageBytes = (byte[]) getIntent().getExtras().get("IMAGE");
			image = true;
		}else if(getIntent().hasExtra("NoURL")){
			image = false;
			url = false;
		}

		// WINNERTWITTER only sets winnertwitter, leaving news and sneakerheads at their initial
		// false.
		if(getIntent().hasExtra("EXTRA")){
			if(getIntent().getExtras().get("EXTRA").equals("NEWS")){
				news = true;
				sneakerheads = false;
			}else if(getIntent().getExtras().get("EXTRA").equals("SNEAKERHEAD")){
				news = false;
				sneakerheads = true;
			}else if(getIntent().getExtras().get("EXTRA").equals("WINNERTWITTER")){
				winnertwitter = true;
			}
		}

		if (requestToken != null) {
			String url = requestToken.getAuthenticationURL();
			WebView webView = (WebView) findViewById(R.id.webview);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The WebView is hidden behind the progress bar while each page loads;
					// onPageFinished shows it again.
					webView.setVisibility(View.GONE);
					dialog.setVisibility(View.VISIBLE);

				}

				// Intercept the OAuth callback and post the tweet with the verifier
				@Override
				public boolean shouldOverrideUrlLoading(
						final WebView view, String url) {
					if (url.contains(CALLBACK)) {
						Uri uri = Uri.parse(url);
						String verifier = uri
								.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

						if (image) {
							(new ImageTask()).execute(verifier);
						} else {
							(new TwitterFeedTask()).execute(verifier);
						}
						Log.i("WebView", "Twitter");
						return true;
					}
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					webView.setVisibility(View.VISIBLE);
					dialog.setVisibility(View.GONE);

					// Giving the WebView input focus lets the sign-in page take keyboard input.
					webView.setFocusable(true);
					webView.setFocusableInTouchMode(true);
					webView.requestFocus(View.FOCUS_DOWN);
				}

			});
			webView.loadUrl(url);
		} else {
			Toast.makeText(TwitterWebviewActivity.this,"Oops, there was a problem with your tweet",Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * True only when an active network exists and reports both connected and available.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if ((conn.getActiveNetworkInfo() == null)
				|| (conn.getActiveNetworkInfo().isConnected() == false)
				|| (conn.getActiveNetworkInfo().isAvailable() == false)) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Posts statusIntent with imageBytes attached. Returns 1 on success and 0 on any exception.
	 */
	class ImageTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = ProgressDialog.show(TwitterWebviewActivity.this, "", "Sharing...", true, false);
		}

		@Override
		protected Integer doInBackground(String... param) {
			try {
				// param[0] is the oauth_verifier from the callback URL, paired with the static
				// requestToken from onCreate.
				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, param[0]);

				Log.e("Twitter OAuth Token", "> obtained");

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(LoginFragment.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(LoginFragment.TWITTER_CONSUMER_SECRET);

				// pass the token and secret
				Configuration configuration = builder.build();
				// This local client shadows the static one and is built with the user's access
				// token, so the post is made as that user.
				Twitter twitter = new TwitterFactory(configuration)
				.getInstance(accessToken);
				StatusUpdate statusUpdate = new StatusUpdate(statusIntent);

				// The intent's image bytes are decoded and re-encoded as JPEG at quality 95 before
				// being attached as media.
				Bitmap bi = BitmapFactory.decodeByteArray(imageBytes, 0,
						imageBytes.length);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bi.compress(Bitmap.CompressFormat.JPEG, 95, bos);
				byte[] bitMapData = bos.toByteArray();

				ByteArrayInputStream bs = new ByteArrayInputStream(bitMapData);
				statusUpdate.setMedia("Sdeal", bs);
				twitter4j.Status response = twitter.updateStatus(statusUpdate);
				Log.d("Status", "> " + response.getText());

				return 1;
			} catch (Exception m) {
				Log.e("Twitter Login Error", "> " + m.getMessage());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer param) {

			AppLog.e("ImageTask ", "> " + param +"winnertwitter = "+ winnertwitter + " news = "+ news + " sneakerheads = "+sneakerheads);

			if (param == 1) {

				Toast.makeText(TwitterWebviewActivity.this,
						"Tweet Shared Successfully !!", Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(getApplicationContext(),
						"Oops, there was a problem with your tweet",
						Toast.LENGTH_LONG).show();
			}

			// pd was set in this task's onPreExecute.
			pd.dismiss();
			finish();
		}
	}

	class TwitterFeedTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = ProgressDialog.show(TwitterWebviewActivity.this, "", "Loading...",true, false);

		}

		@Override
		protected Integer doInBackground(String... param) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, param[0]);
				Log.e("Twitter OAuth Token", "> obtained");
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(LoginFragment.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(LoginFragment.TWITTER_CONSUMER_SECRET);

				// pass the token and secret
				Configuration configuration = builder.build();
				Twitter twitter = new TwitterFactory(configuration).getInstance(accessToken);


				StatusUpdate statusUpdate = new StatusUpdate(statusIntent);
				// Downloads the image at urlIntent, re-encodes it as JPEG and attaches it; when
				// url is false the status is posted as text only.
				if (url) {
					URL img_url = new URL(urlIntent);
					AppLog.e("TwitterFeedTask", "===image URL==" + img_url);

					InputStream picin;
					// The stream is read fully by decodeStream, then closed.
					picin = img_url.openStream();
					Bitmap bi = BitmapFactory.decodeStream(picin);
					picin.close();

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bi.compress(Bitmap.CompressFormat.JPEG, 95, bos);
					byte[] bitMapData = bos.toByteArray();

					ByteArrayInputStream bs = new ByteArrayInputStream(bitMapData);
					statusUpdate.setMedia("Sneaker Deals", bs);

				}

				twitter4j.Status response = twitter.updateStatus(statusUpdate);
				Log.d("Status", "> " + response.getText());
				return 1;

			} catch (Exception m) {
				Log.e("Twitter Login Error", "> " + m.getMessage());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer param) {

			AppLog.e("TwitterFeedTask ", "> " + param +"winnertwitter = "+ winnertwitter + " news = "+ news + " sneakerheads = "+sneakerheads);


			if (param == 1) {

				Toast.makeText(TwitterWebviewActivity.this,
						"Tweet Shared Successfully !!", Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(TwitterWebviewActivity.this,
						"Oops, there was a problem with your tweet",
						Toast.LENGTH_SHORT).show();
			}

			// Checked because onPause may already have dismissed the dialog.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			finish();
		}
	}

	/**
	 * Dismisses the progress dialog when the activity leaves the foreground; a running task still
	 * finishes the activity when it completes.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
