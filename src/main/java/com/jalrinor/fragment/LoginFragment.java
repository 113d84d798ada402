package com.jalrinor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.R;
import com.jalrinor.baseapi.BaseFragment;
import com.jalrinor.http.model.SocialConnectRequest;
import com.jalrinor.http.model.UserLoginRequest;
import com.jalrinor.http.model.UserRegistrationRequest;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Log in with user name and password, sign up, or log in with Facebook or Twitter. Every answer
 * goes to MainActivity's apiResponse, which calls back into a new instance of this class for a
 * social id that no account holds yet.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = LoginFragment.class.getName();
	public static Context mContext;
	public static Uri uri;
	public static boolean isTwitterButtonClicked = false;
	public static boolean isTwitterRequestTokenGet = false;
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * twitterCallBack only accepts a Uri that starts with this.
	 */
	public static final String TWITTER_CALLBACK_URL = "oauth://jalrinor";
	/**
	 * Keys under the "twitter_key" preferences for the token and secret that twitterCallBack
	 * stores.
	 */
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * Static, because MainActivity hands the callback to a new instance: the verifier is only
	 * valid with the client and request token that started the sign-in, and the Twitter id is
	 * still needed when that id has to be linked to an account.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private static String twitterId;

	private UiLifecycleHelper uiHelper;
	// A session opened from Facebook's token cache does not log in by itself, only after a tap.
	private boolean isFacebookButtonClicked = false;
	private EditText edtUserName, edtPassword, edtEmail, edtFullName;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			AppLog.e(TAG, "===facebook session state===" + state);
			if (isFacebookButtonClicked && state.isOpened()) {
				isFacebookButtonClicked = false;
				facebookLogin(session);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the fragment's lifecycle on to Facebook's session so that callback hears its
		// state changes; onResume and onPause do the same.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login, container, false);
		edtUserName = (EditText) rootView.findViewById(R.id.edtUserName);
		edtPassword = (EditText) rootView.findViewById(R.id.edtPassword);
		edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
		edtFullName = (EditText) rootView.findViewById(R.id.edtFullName);
		rootView.findViewById(R.id.btnLogin).setOnClickListener(this);
		rootView.findViewById(R.id.btnSignUp).setOnClickListener(this);
		rootView.findViewById(R.id.btnFacebook).setOnClickListener(this);
		rootView.findViewById(R.id.btnTwitter).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onClick(View v) {
		Utils.hideSoftKeyboard(getActivity());
		String userName = edtUserName.getText().toString().trim();
		// The user name is trimmed, but the password is sent exactly as typed, spaces included.
		String password = edtPassword.getText().toString();
		switch (v.getId()) {
		case R.id.btnLogin:
			UserLoginRequest loginObj = new UserLoginRequest();
			loginObj.setUsername(userName);
			loginObj.setPassword(password);
			// Login sends only the user name and password; the email and full name are read for
			// sign-up alone.
			startApiCall("post", "Logging in...", loginObj, getActivity(), Constants.LOG_IN_API_CODE, Constants.USER_LOGIN);
			break;
		case R.id.btnSignUp:
			UserRegistrationRequest signUpObj = new UserRegistrationRequest();
			signUpObj.setUsername(userName);
			signUpObj.setPassword(password);
			signUpObj.setEmail(edtEmail.getText().toString().trim());
			signUpObj.setName(edtFullName.getText().toString().trim());
			startApiCall("post", "Signing up...", signUpObj, getActivity(), Constants.SIGN_UP_IN_API_CODE, Constants.USER_REGISTRATION);
			break;
		case R.id.btnFacebook:
			Session session = Session.getActiveSession();
			// A session that is already open logs in at once, with no state change to wait for.
			if (session != null && session.isOpened()) {
				facebookLogin(session);
			} else {
				// Facebook's sign-in opens; the callback above goes on once the session is open.
				isFacebookButtonClicked = true;
				Session.openActiveSession(getActivity(), true, callback);
			}
			break;
		case R.id.btnTwitter:
			// The request token here and the access token in twitterCallBack are fetched on the
			// main thread, as TwitterWebviewActivity does.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
			// A new client and request token replace any earlier pair, so only the latest sign-in
			// can finish in twitterCallBack.
			twitter = new TwitterFactory(builder.build()).getInstance();
			try {
				requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
				// Set only after a request token was fetched; if the fetch fails, both keep their
				// old values.
				isTwitterButtonClicked = true;
				isTwitterRequestTokenGet = true;
				// The browser signs in; TWITTER_CALLBACK_URL then reopens MainActivity, whose
				// onResume calls twitterCallBack.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
			} catch (TwitterException e) {
				e.printStackTrace();
				JalriNorApplication.getInstance().showGeneralToast("Could not reach Twitter, please try again.");
			}
			break;
		}
	}

	private void facebookLogin(Session session) {
		SocialConnectRequest facebookObj = new SocialConnectRequest();
		facebookObj.setType("facebook");
		// Facebook's access token goes as the social id.
		facebookObj.setSocial_id(session.getAccessToken());
		startApiCall("post", "Logging in...", facebookObj, getActivity(), Constants.FACEBOOK_LOG_IN_API_CODE, Constants.SOCIAL_AUTH);
	}

	/**
	 * No account holds the Facebook id: link it to an account by user name and password.
	 */
	public void apiFacebookResponse(Context context, String response) {
		AppLog.e(TAG, "===apiFacebookResponse===" + response);
		// Needs an active Facebook session; its token is the id that gets linked.
		showConnectDialog(context, "facebook", Session.getActiveSession().getAccessToken(), Constants.FACEBOOK_CONNECT_API_CODE);
	}

	/**
	 * No account holds the Twitter id: link it to an account by user name and password. MainActivity
	 * dismisses Constants.twitterDialog once that succeeds.
	 */
	public void apiTwitterResponse(Context context, String response) {
		AppLog.e(TAG, "===apiTwitterResponse===" + response);
		// twitterId was set by twitterCallBack, which may have run on another instance, so it is
		// static.
		Constants.twitterDialog = showConnectDialog(context, "twitter", twitterId, Constants.TWITTER_CONNECT_API_CODE);
	}

	private Dialog showConnectDialog(final Context context, final String type, final String socialId, final int requestCode) {
		// The context needs to be an Activity's for the dialog to show.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connect_dialog);
		final EditText edtConnectUserName = (EditText) dialog.findViewById(R.id.edtConnectUserName);
		final EditText edtConnectPassword = (EditText) dialog.findViewById(R.id.edtConnectPassword);
		((Button) dialog.findViewById(R.id.btnConnectCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.btnConnect)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = edtConnectUserName.getText().toString().trim();
				String password = edtConnectPassword.getText().toString();
				SocialConnectRequest connectObj = new SocialConnectRequest();
				connectObj.setUsername(userName);
				connectObj.setPassword(password);
				connectObj.setType(type);
				connectObj.setSocial_id(socialId);
				// MainActivity's 904 handler does not dismiss this dialog, so it goes now.
				if (requestCode == Constants.FACEBOOK_CONNECT_API_CODE)
					dialog.dismiss();
				startApiCall("post", "Loading...", connectObj, context, requestCode, Constants.SOCIAL_CONNECT);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * MainActivity reopened by TWITTER_CALLBACK_URL: trades the verifier for an access token,
	 * stores it and logs in with the Twitter id.
	 */
	public void twitterCallBack(Activity activity) {
		// Cleared first, whatever the Uri is and however the trade turns out.
		isTwitterRequestTokenGet = false;
		// A missing Uri, or any Uri not starting with TWITTER_CALLBACK_URL, does nothing.
		if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
			try {
				// Trades the verifier with the same client and request token that btnTwitter
				// created.
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
				// Stored before the login call, so they stay even if that login fails.
				JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken())
						.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret()).commit();
				// Kept for apiTwitterResponse, which links this id when no account holds it yet.
				twitterId = String.valueOf(accessToken.getUserId());
				SocialConnectRequest twitterObj = new SocialConnectRequest();
				twitterObj.setType("twitter");
				twitterObj.setSocial_id(twitterId);
				startApiCall("post", "Logging in...", twitterObj, activity, Constants.TWITTER_LOG_IN_API_CODE, Constants.SOCIAL_AUTH);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
	}
}
