/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is rebuilt.
 * The banner is a plain placeholder that shows the word "Ad" once it is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends TextView, unlike the SDK's ViewGroup banner; loadAd sets the text "Ad" at once, with no
 * network request or listener callback, and ad size and unit attributes are ignored.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
