/*
 * Lets the logged-in user edit their name, user name, e-mail and picture, and link Facebook or
 * Twitter. Fields are filled from the "twitter_key" preferences, and a new picture from the camera
 * or gallery is kept until Save sends it as Base64 JPEG. Server answers go back through
 * apiResponse, which rewrites those preferences and refreshes the fields. Because MainActivity
 * calls into new instances, the views are static and onCreateView must have run before any of the
 * public callbacks.
 */
package com.jalrinor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.Session;
import com.facebook.SessionState;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.baseapi.BaseFragment;
import com.jalrinor.http.model.EditProfileRequest;
import com.jalrinor.http.model.SocialConnectRequest;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = AccountFragment.class.getName();
	/**
	 * The context linkFacebook shows its call's progress with.
	 */
	public static Context mContext;
	/**
	 * The address the Twitter sign-in reopened the app with; twitterCallBack reads the verifier
	 * from it and returns at once while it is null.
	 */
	public static Uri uri;
	/**
	 * Set just before the Twitter id is sent to be linked to the account.
	 */
	public static boolean isTwitterButtonClicked = false;
	/**
	 * Set once this screen, not the login screen, has a request token and has opened the browser.
	 */
	public static boolean isTwitterRequestTokenGetFromAc = false;
	// MainActivity hands the server's answers, the camera and gallery results and the Twitter
	// callback to new instances, so the views, the new picture and the Twitter client are static.
	private static ImageView imgProfile;
	private static EditText edtFullName;
	private static EditText edtUserName;
	private static EditText edtEmail;
	private static TextView txtFacebookStatus;
	private static TextView txtTwitterStatus;
	private static Bitmap profileBitmap;
	private static Twitter twitter;
	/**
	 * The verifier is only traded for an access token together with this token and the client that
	 * fetched it.
	 */
	private static RequestToken requestToken;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The Twitter tokens are fetched on the main thread, as in TwitterWebviewActivity.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		rootView = inflater.inflate(R.layout.account, container, false);
		imgProfile = (ImageView) rootView.findViewById(R.id.imgProfile);
		edtFullName = (EditText) rootView.findViewById(R.id.edtFullName);
		edtUserName = (EditText) rootView.findViewById(R.id.edtUserName);
		edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
		txtFacebookStatus = (TextView) rootView.findViewById(R.id.txtFacebookStatus);
		txtTwitterStatus = (TextView) rootView.findViewById(R.id.txtTwitterStatus);
		rootView.findViewById(R.id.btnCamera).setOnClickListener(this);
		rootView.findViewById(R.id.btnGallery).setOnClickListener(this);
		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnLinkFacebook).setOnClickListener(this);
		rootView.findViewById(R.id.btnLinkTwitter).setOnClickListener(this);

		// Cleared so that a picture from an earlier visit is not sent by the next Save.
		profileBitmap = null;
		showProfile();
		// Shows the stored picture URL; with none stored the URL is empty.
		new AQuery(rootView).id(imgProfile).image(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("profile_image", ""));
		return rootView;
	}

	private static void showProfile() {
		SharedPreferences pref = JalriNorApplication.getSharedPreference("twitter_key", 0);
		edtFullName.setText(pref.getString("full_name", ""));
		edtUserName.setText(pref.getString("user_name", ""));
		edtEmail.setText(pref.getString("email_add", ""));
		// Any non-empty stored value counts as linked, for example "" gives "Not linked".
		txtFacebookStatus.setText(pref.getString("is_facebook", "").equals("") ? "Not linked" : "Linked");
		txtTwitterStatus.setText(pref.getString("is_twitter", "").equals("") ? "Not linked" : "Linked");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			// Started from the activity so that MainActivity.onActivityResult gets 1888 unchanged
			getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1888);
			break;
		case R.id.btnGallery:
			// Request code 1 marks the gallery result, which MainActivity passes to
			// galleryFromMainActivity.
			getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		case R.id.btnSave:
			EditProfileRequest editProfileRequest = new EditProfileRequest();
			// The session token saved at login; null when none is stored.
			editProfileRequest.setAccesstoken(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("access_token", null));
			editProfileRequest.setName(edtFullName.getText().toString().trim());
			editProfileRequest.setUsername(edtUserName.getText().toString().trim());
			editProfileRequest.setEmail(edtEmail.getText().toString().trim());
			// Without a new picture no image is set on the request.
			if (profileBitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 95 of 100; Base64.DEFAULT also breaks the text into lines.
				profileBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
				editProfileRequest.setImage(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
			}
			startApiCall("post", "Saving...", editProfileRequest, getActivity(),
					Constants.UPDATE_PROFILE_DETAILS_URL_REQUEST_CODE, Constants.EDIT_PROFILE);
			break;
		case R.id.btnLinkFacebook:
			Session session = Session.getActiveSession();
			// An already open session is linked at once, without Facebook's sign-in.
			if (session != null && session.isOpened()) {
				linkFacebook(session);
			} else {
				// Facebook's login screen returns through MainActivity.onActivityResult
				MainActivity.isFBClickedFromAC = true;
				Session.openActiveSession(getActivity(), true, statusCallback);
			}
			break;
		case R.id.btnLinkTwitter:
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(LoginFragment.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(LoginFragment.TWITTER_CONSUMER_SECRET);
			// Each tap builds a new client and replaces the static one, so the callback always
			// pairs with the latest request token.
			twitter = new TwitterFactory(builder.build()).getInstance();
			try {
				requestToken = twitter.getOAuthRequestToken(LoginFragment.TWITTER_CALLBACK_URL);
				// The callback reopens MainActivity, whose onResume then calls twitterCallBack
				isTwitterRequestTokenGetFromAc = true;
				MainActivity.isTwitterBtnClickedFromAC = true;
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only an opened session is linked; any other state change does nothing.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				linkFacebook(session);
			}
		}
	};

	private void linkFacebook(Session session) {
		SocialConnectRequest linkRequest = new SocialConnectRequest();
		linkRequest.setAccesstoken(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("access_token", null));
		linkRequest.setType("facebook");
		// The Facebook access token itself is sent as the social id, not a user id.
		linkRequest.setSocial_id(session.getAccessToken());
		startApiCall("post", "Loading...", linkRequest, mContext,
				Constants.FACEBOOK_ACCOUNT_CONNECT_API_CODE, Constants.LINK_SOCIAL_TO_USER_ACCOUNT);
	}

	/**
	 * The answer to 923 (Facebook linked) or 924 (details saved): the user as the server now holds
	 * it is stored and shown.
	 */
	public void apiResponse(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// When success is false nothing is stored. A missing key throws before commit, so
			// nothing is stored either.
			if (jObj.getBoolean("success")) {
				JSONObject jsonUser = jObj.getJSONObject("user");
				JSONObject jsonSocial = jsonUser.getJSONObject("social");
				JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putString("user_name", jsonUser.getString("username"))
						.putString("full_name", jsonUser.getString("name")).putString("email_add", jsonUser.getString("email"))
						.putString("profile_image", jsonUser.getString("image")).putString("is_facebook", jsonSocial.getString("facebook"))
						.putString("is_twitter", jsonSocial.getString("twitter")).commit();
				// The saved picture is now the server's, so Save must not send it again.
				profileBitmap = null;
				showProfile();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void cameraPicFromMainActivity(Intent data) {
		// The camera app's "data" extra holds only a small thumbnail, which is what gets sent.
		profileBitmap = (Bitmap) data.getExtras().get("data");
		imgProfile.setImageBitmap(profileBitmap);
	}

	public void galleryFromMainActivity(Intent data, Activity activity) {
		try {
			// decodeStream gives null for data it cannot decode; profileBitmap is then null and
			// Save sends no image.
			profileBitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(data.getData()));
			imgProfile.setImageBitmap(profileBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MainActivity, reopened by the Twitter callback, calls this on a new instance: the verifier is
	 * traded for an access token, its user id is linked to the account (930) and the account
	 * screen is shown again.
	 */
	public void twitterCallBack(Activity activity) {
		AppLog.e(TAG, "===twitterCallBack===" + uri);
		// The app was not reopened by the Twitter callback, so the account screen is not shown
		// again here.
		if (uri == null) {
			return;
		}
		try {
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, uri.getQueryParameter("oauth_verifier"));
			SocialConnectRequest linkRequest = new SocialConnectRequest();
			linkRequest.setAccesstoken(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("access_token", null));
			linkRequest.setType("twitter");
			// Twitter's numeric user id as text, so an id of 12345 is sent as "12345".
			linkRequest.setSocial_id(String.valueOf(accessToken.getUserId()));
			isTwitterButtonClicked = true;
			startApiCall("post", "Loading...", linkRequest, activity, Constants.UPDATE_PROFILE_URL_REQUEST_CODE,
					JalriNorApplication.getServerURL() + Constants.LINK_SOCIAL_TO_USER_ACCOUNT);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this).commit();
		activity.setTitle("ACCOUNT");
	}
}
