package com.jalrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jalrinor.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity{
	Timer mTimer;
	TimerTask mTimerTask;

	private final long SPLASH_DELAY_MILLIS=3000;
	
	private static final String TAG="SplashActivity";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		initializeTimer();

	}
	
	private void initializeTimer(){
		mTimer=new Timer();
		mTimerTask=new TimerTask() {
			
			@Override
			public void run() {
				// This runs on the Timer's background thread, not the UI thread.
				startRegisterCallScreen();
			}
		};
		mTimer.schedule(mTimerTask, SPLASH_DELAY_MILLIS);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the splash with Back ends the wait: the main screen is not opened after all.
		mTimer.cancel();
		super.onDestroy();
	}

	private void startRegisterCallScreen(){
		Intent openLoginScreen=new Intent(this,MainActivity.class);
		startActivity(openLoginScreen);
		
		// Finishing removes the splash screen from the back stack, so Back from the main screen
		// does not return to it.
		finish();
	}
	
	
}
