/*
 * Counts saves in the default shared preferences and, on every third one, shows a rate dialog on
 * the UI thread until the user picks Rate.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Asks the user to rate the app in the store, every third save until the user does.
 */
public class RateManager {

	private static final String SAVE_COUNT = "RATE_SAVE_COUNT";

	private static final String RATED = "RATE_DONE";

	private static final int ASK_EVERY = 3;

	/**
	 * Called after each save, from a background thread.
	 */
	public static void manageRate(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(RATED, false)) {
			return;
		}
		// Counting stops once RATED is set, since the check above returns first.
		int count = prefs.getInt(SAVE_COUNT, 0) + 1;
		prefs.edit().putInt(SAVE_COUNT, count).commit();
		// Saves 3, 6, 9 and so on ask; Later records nothing, so the count simply goes on.
		if (count % ASK_EVERY != 0) {
			return;
		}

		// The dialog is built on the UI thread because this method runs on a background one.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A save on quit ends the activity, which can show no dialog then.
				if (activity.isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.rate_title);
				builder.setMessage(R.string.rate_message);
				builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Stored before the store opens, so no later save asks again.
						prefs.edit().putBoolean(RATED, true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				});
				builder.setNegativeButton(R.string.later, null);
				builder.show();
			}
		});
	}
}
