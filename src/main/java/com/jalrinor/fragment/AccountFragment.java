package com.jalrinor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrinor.baseapi.BaseFragment;

public class AccountFragment extends BaseFragment {

	public static Context mContext;
	public static Uri uri;
	public static boolean isTwitterButtonClicked = false;
	public static boolean isTwitterRequestTokenGetFromAc = false;

	public void apiResponse(String response) {
	}

	public void cameraPicFromMainActivity(Intent data) {
	}

	public void gallaryFromMainActivity(Intent data, Activity activity) {
	}

	public void twitterCallBack(Activity activity) {
	}
}
