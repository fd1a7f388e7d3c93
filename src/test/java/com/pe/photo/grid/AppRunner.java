/*
 * Test helpers that set up fresh device state, start activities from the intents the app fires,
 * tap grid cells and images, and read which picture a workspace box shows. start builds and fully
 * sets up the activity named by an intent, then drains the main looper; launch and next feed it
 * the launcher intent or the last intent an activity started, so a flow moves one screen at a
 * time.
 */
package com.pe.photo.grid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import uk.co.senab.photoview.PhotoView;

/**
 * Runs the app as a user does, from the manifest's launcher activity.
 */
final class AppRunner {

	// Picture i is 40 x 30, white with its top left quarter in COLORS[i].
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	/** A new install on a device with three pictures: no collage folder, nothing in the Session. */
	static void freshInstall() throws Exception {
		// Session's static fields outlive each test, so they are reset by hand.
		Session.comingSite = null;
		Session.selectedImages.clear();
		// Constant.MAIN_DIR stays where the first test's storage was
		File collages = new File(Constant.MAIN_DIR);
		if (collages.exists()) {
			try (Stream<Path> paths = Files.walk(collages.toPath())) {
				// Reverse order visits children before their folders, since a folder deletes only
				// once it is empty.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		// Each picture's top left 20 x 15 block is COLORS[i] and the rest white, so pixel (0, 0)
		// names the picture; pic0 to pic2 sort into gallery positions 0 to 2.
		for (int i = 0; i < COLORS.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			for (int x = 0; x < 20; x++) {
				for (int y = 0; y < 15; y++) {
					bitmap.setPixel(x, y, COLORS[i]);
				}
			}
			try (FileOutputStream out = new FileOutputStream(new File(dir, "pic" + i + ".png"))) {
				// PNG is lossless, so the colours read back exactly and the quality value does not
				// matter.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume and makes the activity visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** The activity that the given one started last. */
	static ActivityController<? extends Activity> next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call moves one screen on.
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity activity, int gridId, int position) {
		GridView grid = (GridView) activity.findViewById(gridId);
		// A fresh cell from the adapter takes the place of the on-screen child and the position
		// serves as id, enough to fire the click listener without layout.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	/** Selects the pictures in this order, Next, then taps the grid: the workspace. */
	@SuppressWarnings("unchecked")
	static ActivityController<WorkSpaceActivity> openWorkspace(int grid, int... pictures) throws Exception {
		Activity gallery = launch().get();
		for (int picture : pictures) {
			tap(gallery, R.id.gallery_grid, picture);
		}
		gallery.findViewById(R.id.next).performClick();
		Activity pick = next(gallery).get();
		tap(pick, R.id.grid_list, grid);
		// The grid picker starts WorkSpaceActivity, which makes this cast hold.
		return (ActivityController<WorkSpaceActivity>) next(pick);
	}

	/** The frame's image boxes, in the order they were drawn. */
	static List<PhotoView> boxes(Activity workspace) {
		List<PhotoView> boxes = new ArrayList<PhotoView>();
		collect(workspace.findViewById(R.id.frame), boxes);
		return boxes;
	}

	/**
	 * Depth first in child order, so boxes come out in the order the frame added them.
	 */
	private static void collect(View view, List<PhotoView> boxes) {
		if (view instanceof PhotoView) {
			boxes.add((PhotoView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}

	/** A finger's tap on the image, confirmed once the double tap time is over. */
	static void tapImage(View view) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Running the looper one second on lets the single-tap confirmation fire once the double
		// tap time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Bitmap bitmap(PhotoView box) {
		return box.getDrawable() == null ? null : ((BitmapDrawable) box.getDrawable()).getBitmap();
	}

	/** The colour of the picture in the box's top left corner, or 0 for an empty box. */
	static int corner(PhotoView box) {
		// Reads the bitmap's own pixel, not the scaled view, so the result holds however the box
		// is sized.
		return box.getDrawable() == null ? 0 : bitmap(box).getPixel(0, 0);
	}
}
