/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is rebuilt.
 * A load is reported to the listener on the main thread; show() only logs, and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Ignores the context and the ad unit ID. loadAd always posts onAdLoaded to the main looper and
 * never reports a failure, so a listener must be set before the post runs. show() writes a log
 * line instead of showing a full-screen ad.
 */
public class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}

	public void show() {
		Log.i("InterstitialAd", "show: stand-in, no ad");
	}
}
