/*
 * Reads the default display's metrics through the activity's window manager and returns its width
 * and height in pixels as a two-element array.
 */
package com.cv.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Helper {

	/**
	 * @return {width, height} of the display in pixels
	 */
	public static int[] getDisplaySize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
