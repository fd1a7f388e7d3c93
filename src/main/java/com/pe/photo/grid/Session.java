/*
 * Static fields shared by every screen; a value stays until some screen overwrites it, so it must
 * be set before starting the screen that reads it.
 */
package com.pe.photo.grid;

import android.graphics.Bitmap;

import com.cv.image.gallery.DirTO;

import java.util.ArrayList;
import java.util.List;

/**
 * State handed between the screens.
 */
public class Session {

	public static Constant.COMING_SITE comingSite;

	public static Bitmap bitmap;

	public static FrameTO gridParam;

	public static List<DirTO> selectedImages = new ArrayList<DirTO>();

	public static void setBitmap(Bitmap bitmap) {
		Session.bitmap = bitmap;
	}
}
