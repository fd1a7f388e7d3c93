/*
 * Drives the whole app under Robolectric from a fresh install with three pictures: choosing
 * pictures and a grid, returning from the gallery and grid screens to a redrawn workspace, editing
 * a box's picture, and the rate prompt over nine saves. Results are read back through boxes and
 * corner, whose top left pixel tells which picture, or which effect, a box shows.
 */
package com.pe.photo.grid;

import static com.pe.photo.grid.AppRunner.COLORS;
import static com.pe.photo.grid.AppRunner.boxes;
import static com.pe.photo.grid.AppRunner.corner;
import static com.pe.photo.grid.AppRunner.next;
import static com.pe.photo.grid.AppRunner.openWorkspace;
import static com.pe.photo.grid.AppRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Native graphics mode makes bitmaps hold real pixels, so corner reads back the colour actually
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshInstall();
	}

	@Test
	public void startSelectsPicturesAndGridThenOpensWorkspaceWithThem() throws Exception {
		// A non-picture file in the scanned folder, which must not add a thumbnail.
		new File(Environment.getExternalStorageDirectory(), "DCIM/notes.txt").createNewFile();
		Activity gallery = AppRunner.launch().get();
		GridView pictures = (GridView) gallery.findViewById(R.id.gallery_grid);
		assertEquals(3, pictures.getCount());
		// picture 1 is tapped twice, which deselects it
		for (int picture : new int[] { 2, 0, 1, 1 }) {
			tap(gallery, R.id.gallery_grid, picture);
		}
		int selectedColor = gallery.getResources().getColor(R.color.ui_active_bg);
		// Picture 2 is selected, so its cell carries the active background; picture 1 was
		// deselected and is transparent.
		assertEquals(selectedColor, ((ColorDrawable) pictures.getChildAt(2).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) pictures.getChildAt(1).getBackground()).getColor());
		gallery.findViewById(R.id.next).performClick();
		Activity pick = next(gallery).get();
		// Grid 0 is "2 columns", so two boxes filled in tap order: picture 2, then picture 0.
		tap(pick, R.id.grid_list, 0);
		Activity workspace = next(pick).get();

		List<PhotoView> boxes = boxes(workspace);
		assertEquals(2, boxes.size());
		assertEquals(COLORS[2], corner(boxes.get(0)));
		assertEquals(COLORS[0], corner(boxes.get(1)));
	}

	@Test
	public void galleryAndGridButtonsBringBackARedrawnFrame() throws Exception {
		ActivityController<WorkSpaceActivity> controller = openWorkspace(0, 0, 1);
		Activity workspace = controller.get();

		workspace.findViewById(R.id.gallery).performClick();
		// Pausing lets the later resume run the workspace's onResume, which redraws from Session.
		controller.pause();
		Activity gallery = next(workspace).get();
		// The new gallery starts with an empty selection, so only picture 2 is chosen; the frame
		// keeps two columns, leaving the second box empty.
		tap(gallery, R.id.gallery_grid, 2);
		gallery.findViewById(R.id.next).performClick();
		// The gallery button left comingSite as WS, so Next finishes instead of opening the grid
		// picker.
		assertTrue(gallery.isFinishing());
		controller.resume();
		AppRunner.idle();
		List<PhotoView> boxes = boxes(workspace);
		assertEquals(2, boxes.size());
		assertEquals(COLORS[2], corner(boxes.get(0)));
		assertNull(boxes.get(1).getDrawable());

		workspace.findViewById(R.id.grid).performClick();
		controller.pause();
		Activity pick = next(workspace).get();
		// Grid 4 is "1 + 2 rows", type 2: a vertical frame with one box in the first band and two
		// in the second, three in all.
		tap(pick, R.id.grid_list, 4);
		assertTrue(pick.isFinishing());
		controller.resume();
		AppRunner.idle();
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) workspace.findViewById(R.id.frame)).getOrientation());
		assertEquals(3, boxes(workspace).size());
		assertEquals(COLORS[2], corner(boxes(workspace).get(0)));
	}

	@Test
	public void editorEffectGoesIntoTheSelectedBoxAndBackChangesNothing() throws Exception {
		ActivityController<WorkSpaceActivity> controller = openWorkspace(0, 0, 1);
		Activity workspace = controller.get();
		PhotoView box = boxes(workspace).get(0);
		// Selects the box the editor will work on.
		AppRunner.tapImage(box);

		workspace.findViewById(R.id.edit_image).performClick();
		controller.pause();
		Activity editor = next(workspace).get();
		// Negative maps the red corner to cyan, since each channel becomes 255 minus itself.
		editor.findViewById(R.id.effect_negative).performClick();
		editor.findViewById(R.id.done).performClick();
		assertTrue(editor.isFinishing());
		controller.resume();
		assertEquals(Color.CYAN, corner(box));

		workspace.findViewById(R.id.edit_image).performClick();
		controller.pause();
		editor = next(workspace).get();
		editor.findViewById(R.id.effect_grey).performClick();
		// Back skips Done, so the grey result never reaches Session.setBitmap and the box stays
		// cyan.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		controller.resume();
		assertEquals(Color.CYAN, corner(box));
	}

	/** The rate prompt on screen, if any. */
	private AlertDialog ratePrompt(Activity activity) {
		// Null unless the latest dialog is showing with the rate title, so an earlier dismissed
		// prompt is not counted.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String title = activity.getString(R.string.rate_title);
		return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle()) ? (AlertDialog) dialog : null;
	}

	@Test
	public void ratePromptShowsEveryThirdSaveUntilRateOpensTheStore() throws Exception {
		// Each save's background work waits in this executor until runAll, so the save and its
		// rate check finish before the prompt is looked for.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity workspace = openWorkspace(0, 0).get();
		int[] answers = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
		for (int save = 1; save <= 9; save++) {
			workspace.findViewById(R.id.save).performClick();
			background.runAll();
			AppRunner.idle();
			AlertDialog prompt = ratePrompt(workspace);
			// asked at the third save, after Later at the sixth, after Rate never again
			assertEquals(save == 3 || save == 6, prompt != null);
			if (prompt != null) {
				// save / 3 - 1 picks Later at save 3 and Rate at save 6.
				prompt.getButton(answers[save / 3 - 1]).performClick();
				AppRunner.idle();
			}
		}
		// Rate opened the store for this package exactly once, and nothing else was started.
		Intent store = shadowOf(workspace).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pe.photo.grid", store.getDataString());
		assertNull(shadowOf(workspace).getNextStartedActivity());
	}
}
