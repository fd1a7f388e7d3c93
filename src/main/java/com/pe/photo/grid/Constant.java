/*
 * Holds app-wide values: colour, sticker and ratio choices for the grid menus, storage paths, and
 * GRID_MENU, the frames PickGridActivity lists by name in array order. In the two type 3 frames
 * subrows holds one entry per inner row over all columns, so its length is the sum of row: 1 + 2 =
 * 3 for "1 + 3 mixed" and 2 for "2 + 3 mixed"; rowPercent has the same length.
 */
package com.pe.photo.grid;

import android.os.Environment;

import java.io.File;

public class Constant {

	/**
	 * Where an activity is started from, so that WorkSpaceActivity.onResume knows what to redraw.
	 */
	public enum COMING_SITE {
		WS, BOX, IMAGE_EDITOR
	}

	// Colours of the background grid
	public static final int[] BG_GRID_MENU = { 0xFFFFFFFF, 0xFF000000, 0xFFD5D5D5, 0xFFE53935, 0xFFFF9800,
			0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548 };

	// Drawables of the sticker grid
	public static final int[] STICKER_GRID_MENU = { R.drawable.sticker_sun, R.drawable.sticker_heart,
			R.drawable.sticker_tree };

	// "x:y"; outside 1:1, 1:2 and 2:1 the two numbers differ by less than 10
	public static final String[] RATIO_GRID_MENU = { "1:1", "1:2", "2:1", "3:4", "4:3", "3:5", "5:3" };

	/**
	 * Evaluated once when the class loads, from the storage root at that moment; a later change of
	 * the root does not move it.
	 */
	public static final String MAIN_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "COLLAGE_PE";

	/**
	 * Ends in a separator so a file name appends directly, as in CAMERA_TMP_IMAGE_PATH.
	 */
	public static final String TMP_DIR = MAIN_DIR + File.separator + "tmp" + File.separator;

	public static final String CAMERA_TMP_IMAGE_PATH = TMP_DIR + "camera.jpg";

	/**
	 * The grids of PickGridActivity, as drawFrame reads them: type 1 columns of rows, type 2 bands of
	 * boxes side by side, type 3 columns of sub rows split into subrows[k] boxes.
	 */
	public static final FrameTO[] GRID_MENU = {
			new FrameTO(1, "2 columns", 1, 2, new float[] { 0.5f, 0.5f }, new int[] { 0, 0 }, null, null),
			new FrameTO(2, "1 + 2 columns", 1, 2, new float[] { 0.5f, 0.5f }, new int[] { 0, 2 }, null, null),
			new FrameTO(3, "3 columns", 1, 3, new float[] { 0.25f, 0.5f, 0.25f }, new int[] { 0, 0, 0 }, null, null),
			new FrameTO(4, "2 rows", 2, 2, new float[] { 0.5f, 0.5f }, new int[] { 0, 0 }, null, null),
			new FrameTO(5, "1 + 2 rows", 2, 2, new float[] { 0.6f, 0.4f }, new int[] { 0, 2 }, null, null),
			new FrameTO(6, "1 + 3 mixed", 3, 2, new float[] { 0.5f, 0.5f }, new int[] { 1, 2 },
					new int[] { 0, 0, 2 }, new float[] { 1f, 0.5f, 0.5f }),
			new FrameTO(7, "2 + 3 mixed", 3, 1, new float[] { 1f }, new int[] { 2 }, new int[] { 2, 3 },
					new float[] { 0.5f, 0.5f }) };
}
