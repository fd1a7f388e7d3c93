/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is rebuilt.
 * Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

/**
 * Has only onAdLoaded with an empty default; the real class also has failure, open and close
 * callbacks.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
