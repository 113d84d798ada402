package com.jalrinor.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.jalrinor.baseapi.BaseFragment;

public class LoginFragment extends BaseFragment {

	public static Context mContext;
	public static Uri uri;
	public static boolean isTwitterButtonClicked = false;
	public static boolean isTwitterRequestTokenGet = false;
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String TWITTER_CALLBACK_URL = "oauth://jalrinor";

	public void apiFacebookResponse(Context context, String response) {
	}

	public void apiTwitterResponse(Context context, String response) {
	}

	public void twitterCallBack(Activity activity) {
	}
}
