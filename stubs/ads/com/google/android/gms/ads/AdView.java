/*
 * Stand-in for Google Play Services' AdView, which no registry here serves. It is a plain empty
 * view: it lays out like the real banner's slot and loadAd shows nothing. No ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
