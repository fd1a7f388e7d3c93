/*
 * Static bitmap helpers: loading a file capped at 1024 px on its longest side, scaling, rotating,
 * mirroring, and opening the system picker.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageManager {

	// Longest side that a picture is kept at
	private static final int MAX_SIZE = 1024;

	/**
	 * Opens the system's image picker; the picture comes back to onActivityResult with request
	 * code 1.
	 */
	public static void LaunchDirectorySearch(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Scales a bitmap whose longest side is over MAX_SIZE down to it, keeping its aspect.
	 */
	public static Bitmap checkBitmapSize(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_SIZE) {
			return bitmap;
		}
		// Both sides scale by MAX_SIZE / longest with integer division, so 3000 x 2000 becomes
		// 1024 x 682.
		return getResizedBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / longest, bitmap.getHeight() * MAX_SIZE / longest);
	}

	public static Bitmap getBitmapFromSDCard(String path) {
		// decodeFile returns null for a file it cannot decode, and checkBitmapSize then throws on
		// getWidth; GalleryActivity catches that and skips the file.
		return checkBitmapSize(BitmapFactory.decodeFile(path));
	}

	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn gives a result with width and height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * @param flag 0 mirrors left to right, 1 top to bottom
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			// A negative scale mirrors; createBitmap moves the mirrored result back to the origin,
			// so the size is unchanged.
			matrix.preScale(-1, 1);
		} else {
			matrix.preScale(1, -1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
