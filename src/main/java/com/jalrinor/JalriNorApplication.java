package com.jalrinor;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Holds the one application instance so that screens and helpers reach the preferences, the
 * server setting and toasts without a Context of their own.
 */
public class JalriNorApplication extends Application {

	/**
	 * Set in onCreate, which runs before any activity, so the static helpers below work only once
	 * the application has been created.
	 */
	private static JalriNorApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static JalriNorApplication getInstance() {
		return mInstance;
	}

	public static SharedPreferences getSharedPreference(String name, int mode) {
		return mInstance.getSharedPreferences(name, mode);
	}

	/**
	 * Each call returns a new editor; its changes are kept only once it is committed or applied.
	 */
	public static SharedPreferences.Editor getSharedPreferenceEditor(String name, int mode) {
		return getSharedPreference(name, mode).edit();
	}

	// The server's base URL comes from the app's settings resource (res/values/settings.xml).
	public static String getServerURL() {
		return mInstance.getString(R.string.server_url);
	}

	public void showGeneralToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
