/*
 * Drives the workspace activity through AppRunner and checks its results by reading pixels, view
 * geometry, files and started intents: grid frames, loading and editing pictures, frame styling,
 * text and sticker overlays, saving, sharing, quitting and ads. Each test starts from a fresh
 * install. AsyncTask work is held on a paused executor, so each test decides when background jobs
 * run, and AppRunner.idle then drains the main looper so their results reach the views. Picture
 * picking is answered by faking the result of the workspace's ACTION_GET_CONTENT request.
 */
package com.pe.photo.grid;

import static com.pe.photo.grid.AppRunner.COLORS;
import static com.pe.photo.grid.AppRunner.bitmap;
import static com.pe.photo.grid.AppRunner.boxes;
import static com.pe.photo.grid.AppRunner.corner;
import static com.pe.photo.grid.AppRunner.openWorkspace;
import static com.pe.photo.grid.AppRunner.tap;
import static com.pe.photo.grid.AppRunner.tapImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkSpaceActivityTest {

	/**
	 * Holds every queued AsyncTask until runAll, so a save only touches the disk at the point a
	 * test chooses.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		// Must run before the install and launch, or tasks the app queues would run on
		// Robolectric's own executor instead.
		ShadowPausedAsyncTask.overrideExecutor(background);
		AppRunner.freshInstall();
	}

	/**
	 * Builds DCIM/pic<i>.png under external storage; the pick test expects picture(2) to show
	 * COLORS[2].
	 */
	private File picture(int i) {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/pic" + i + ".png");
	}

	/** Answers the image picker that the workspace started with the given file. */
	private void pickPicture(Activity workspace, File file) {
		// Takes the newest request the workspace started and checks that it is the content picker
		// with request code 1; each call uses up one request.
		ShadowActivity.IntentForResult picker = shadowOf(workspace).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals(1, picker.requestCode);
		// Sends RESULT_OK with a file Uri back to the workspace, as the system picker would.
		shadowOf(workspace).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private void save(Activity workspace) {
		// The order matters: the click queues the write, runAll performs it, and idle delivers the
		// main-thread work that follows it, such as the gallery thumbnail.
		workspace.findViewById(R.id.save).performClick();
		background.runAll();
		AppRunner.idle();
	}

	/** The colour that a box paints at the middle of its right side. */
	private int rightBorderColor(View box) {
		// Draws the box at its own size and samples the last column at half height, where the
		// right padding shows the border; a 180 x 320 box gives pixel (179, 160).
		Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		box.draw(new Canvas(bitmap));
		return bitmap.getPixel(box.getWidth() - 1, box.getHeight() / 2);
	}

	@Test
	public void frameIsDrawnForEachGridTypeWithTheSelectedPicturesInOrder() throws Exception {
		// "1 + 2 columns", "1 + 2 rows" and "2 + 3 mixed": types 1, 2 and 3
		int[] grids = { 1, 4, 6 };
		// Expected number of boxes for grid entries 1, 4 and 6, in that order.
		int[] boxCounts = { 3, 3, 5 };
		for (int g = 0; g < grids.length; g++) {
			Activity workspace = openWorkspace(grids[g], 1, 0).get();
			List<PhotoView> boxes = boxes(workspace);
			assertEquals(boxCounts[g], boxes.size());
			// openWorkspace got pictures 1 then 0, so box order follows the order in which they
			// were selected.
			assertEquals(COLORS[1], corner(boxes.get(0)));
			assertEquals(COLORS[0], corner(boxes.get(1)));
			for (int i = 2; i < boxes.size(); i++) {
				// Boxes beyond the selected pictures stay empty.
				assertNull(boxes.get(i).getDrawable());
			}
			int[] first = new int[2];
			int[] second = new int[2];
			// Window coordinates make the two positions comparable even when the boxes sit in
			// different parent layouts.
			boxes.get(0).getLocationInWindow(first);
			boxes.get(1).getLocationInWindow(second);
			// type 2 stacks its bands; types 1 and 3 stand their columns side by side
			if (Constant.GRID_MENU[grids[g]].type == 2) {
				// Type 2 must put the second box below the first at the same x.
				assertTrue(second[1] > first[1]);
				assertEquals(first[0], second[0]);
			} else {
				assertTrue(second[0] > first[0]);
			}
		}
	}

	@Test
	public void tappingAnEmptyBoxPicksAPictureScaledDownIntoIt() throws Exception {
		Activity workspace = openWorkspace(0, 0).get();
		PhotoView empty = boxes(workspace).get(1);
		assertNull(empty.getDrawable());

		// A 2048 x 1024 yellow picture, larger than the box.
		Bitmap large = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
		large.eraseColor(Color.YELLOW);
		File file = new File(Environment.getExternalStorageDirectory(), "large.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			large.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		((View) empty.getParent()).performClick();
		pickPicture(workspace, file);
		assertEquals(Color.YELLOW, corner(empty));
		// The loaded bitmap is half the file in each side, so 2048 x 1024 becomes 1024 x 512 and
		// the aspect ratio is kept.
		assertEquals(1024, bitmap(empty).getWidth());
		assertEquals(512, bitmap(empty).getHeight());

		// A box that now holds a picture can be selected, which brings up the image menu.
		tapImage(empty);
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.bottom_imenu).getVisibility());
	}

	@Test
	public void selectedImageIsPickedRotatedAndFlippedAndTappingAgainDeselects() throws Exception {
		Activity workspace = openWorkspace(0, 0, 1).get();
		PhotoView box = boxes(workspace).get(0);
		tapImage(box);
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.bottom_imenu).getVisibility());
		assertEquals(View.GONE, workspace.findViewById(R.id.bottom_mmenu).getVisibility());
		// Selection is shown by a padding of 15 on the box.
		assertEquals(15, box.getPaddingTop());

		// the red quarter is top left of a 40 x 30 picture
		workspace.findViewById(R.id.rotater_image).performClick();
		// Rotating right turns 40 x 30 into 30 x 40 and moves the red quarter from top left to top
		// right, at (29, 0).
		assertEquals(30, bitmap(box).getWidth());
		assertEquals(Color.RED, bitmap(box).getPixel(29, 0));
		// Rotating left undoes it, bringing back the 40-pixel width with red at (0, 0).
		workspace.findViewById(R.id.rotatel_image).performClick();
		assertEquals(40, bitmap(box).getWidth());
		assertEquals(Color.RED, bitmap(box).getPixel(0, 0));
		// One more left turn moves the red quarter to bottom left, at (0, 39); the right turn
		// after it restores the original before the flips.
		workspace.findViewById(R.id.rotatel_image).performClick();
		assertEquals(Color.RED, bitmap(box).getPixel(0, 39));
		workspace.findViewById(R.id.rotater_image).performClick();

		workspace.findViewById(R.id.fliph_image).performClick();
		// A horizontal flip leaves white at top left and moves the red quarter to top right.
		assertEquals(Color.WHITE, bitmap(box).getPixel(0, 0));
		assertEquals(Color.RED, bitmap(box).getPixel(39, 0));
		workspace.findViewById(R.id.flipv_image).performClick();
		// A vertical flip then moves it to bottom right, so the two flips together amount to a
		// half turn.
		assertEquals(Color.RED, bitmap(box).getPixel(39, 29));

		// pick_image replaces the picture of the selected box instead of filling an empty one.
		workspace.findViewById(R.id.pick_image).performClick();
		pickPicture(workspace, picture(2));
		assertEquals(COLORS[2], corner(box));

		// A second tap on the selected box deselects it: the menus swap back, the padding returns
		// to 0 and the cell gets its BorderDrawable again.
		tapImage(box);
		assertEquals(View.GONE, workspace.findViewById(R.id.bottom_imenu).getVisibility());
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.bottom_mmenu).getVisibility());
		assertEquals(0, box.getPaddingTop());
		assertTrue(((View) box.getParent()).getBackground() instanceof BorderDrawable);
	}

	@Test
	public void coloursThicknessAndRatioChangeTheFrameAndBoxes() throws Exception {
		Activity workspace = openWorkspace(0, 0, 1).get();
		LinearLayout frame = (LinearLayout) workspace.findViewById(R.id.frame);
		View firstBox = (View) boxes(workspace).get(0).getParent();
		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();
		// The cell's tag holds its size as "width:height", and boxSize[1] is the height used
		// below.
		String[] boxSize = firstBox.getTag().toString().split(":");

		// only this test changes the colour, which outlives the activity
		assertEquals(0xFFA9DBA8, rightBorderColor(firstBox));
		workspace.findViewById(R.id.background).performClick();
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.bg_box).getVisibility());
		// Entry 3 of the background grid colours the frame background and the box borders alike.
		tap(workspace, R.id.bg_box_grid, 3);
		assertEquals(Constant.BG_GRID_MENU[3], ((GradientDrawable) frame.getBackground()).getColor().getDefaultColor());
		assertEquals(Constant.BG_GRID_MENU[3], rightBorderColor(firstBox));
		((ColorPicker) workspace.findViewById(R.id.picker)).setNewCenterColor(Color.MAGENTA);
		assertEquals(Color.MAGENTA, rightBorderColor(firstBox));

		SeekBar thickBar = (SeekBar) workspace.findViewById(R.id.border_thick_bar);
		// Thickness 20 pads the first box on the right only and the frame on every side by 20.
		thickBar.setProgress(20);
		assertEquals(20, firstBox.getPaddingRight());
		assertEquals(0, firstBox.getPaddingLeft());
		assertEquals(20, frame.getPaddingTop());
		thickBar.setProgress(0);
		// Progress 0 still leaves a 1-pixel border.
		assertEquals(1, firstBox.getPaddingRight());

		// "1:2" halves the height; "3:4" takes a tenth off the width
		tap(workspace, R.id.ratio_box_grid, 1);
		// Integer arithmetic rounds the removed half down, so a frame 601 high becomes 601 - 300 =
		// 301.
		assertEquals(frameHeight - frameHeight * 5 / 10, frame.getLayoutParams().height);
		assertEquals(frameWidth, frame.getLayoutParams().width);
		int boxHeight = Integer.parseInt(boxSize[1]);
		// Each box is scaled from the height in its tag, the same way as the frame.
		assertEquals(boxHeight - boxHeight * 5 / 10, firstBox.getLayoutParams().height);
		tap(workspace, R.id.ratio_box_grid, 3);
		// Ratios are taken from the original sizes, not the previous ratio: after "1:2" the height
		// comes back in full and only the width drops, 360 to 324.
		assertEquals(frameHeight, frame.getLayoutParams().height);
		assertEquals(frameWidth - frameWidth / 10, frame.getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textAndStickerBoxesLieOverTheCollageWithTheirTools() throws Exception {
		Activity workspace = openWorkspace(0, 0).get();
		RelativeLayout wrapper = (RelativeLayout) workspace.findViewById(R.id.wrapper);
		// New overlays are added after the wrapper's existing children, so index before is the
		// first one added.
		int before = wrapper.getChildCount();
		EditText editText = (EditText) workspace.findViewById(R.id.text_view);

		workspace.findViewById(R.id.text).performClick();
		assertEquals(View.VISIBLE, workspace.findViewById(R.id.text_box).getVisibility());
		// Text made only of spaces adds no box but still closes the text panel.
		editText.setText("  ");
		workspace.findViewById(R.id.accept).performClick();
		assertEquals(before, wrapper.getChildCount());
		assertEquals(View.GONE, workspace.findViewById(R.id.text_box).getVisibility());

		workspace.findViewById(R.id.text).performClick();
		editText.setText("Hello");
		tap(workspace, R.id.font_box_grid, 2);
		((ColorPicker) workspace.findViewById(R.id.text_color)).setNewCenterColor(Color.BLUE);
		workspace.findViewById(R.id.accept).performClick();
		// Lets posted main-thread work finish before the new box is read.
		AppRunner.idle();
		RelativeLayout textBox = (RelativeLayout) wrapper.getChildAt(before);
		TextView textView = (TextView) textBox.getChildAt(0);
		assertEquals("Hello", textView.getText().toString());
		assertEquals(Color.BLUE, textView.getCurrentTextColor());
		assertEquals(editText.getTypeface(), textView.getTypeface());
		assertEquals(editText.getTextSize(), textView.getTextSize(), 0.01);
		// Children are the text, a delete control at index 1 and a tool strip of four buttons at
		// index 2.
		assertEquals(3, textBox.getChildCount());
		LinearLayout tools = (LinearLayout) textBox.getChildAt(2);
		assertEquals(4, tools.getChildCount());

		float textSize = textView.getTextSize();
		// The first tool enlarges the text by 3 pixels.
		tools.getChildAt(0).performClick();
		assertEquals(textSize + 3, textView.getTextSize(), 0.01);
		// The third tool rotates the whole box by 10 degrees.
		tools.getChildAt(2).performClick();
		assertEquals(10f, textBox.getRotation(), 0.01);

		// A move to (200, 300) centres the box horizontally on x and puts its bottom edge on y, so
		// leftMargin is 200 minus half the width and topMargin is 300 minus the height.
		textBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textBox.getLayoutParams();
		assertEquals(200 - textBox.getWidth() / 2, params.leftMargin);
		assertEquals(300 - textBox.getHeight(), params.topMargin);

		// The delete control removes the box, so the child count returns to before.
		textBox.getChildAt(1).performClick();
		assertEquals(before, wrapper.getChildCount());

		workspace.findViewById(R.id.sticker).performClick();
		// The sticker takes index before, because the text box was removed.
		tap(workspace, R.id.sticker_box_grid, 1);
		RelativeLayout stickerBox = (RelativeLayout) wrapper.getChildAt(before);
		assertTrue(((ImageView) stickerBox.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(3, stickerBox.getChildCount());
	}

	@Test
	public void saveNumbersTheFilesAndShowsTheThumbnailAndShareSendsThePicture() throws Exception {
		Activity workspace = openWorkspace(0, 0, 1).get();
		// Each save takes the next number, so two saves give PE1.png and PE2.png.
		save(workspace);
		save(workspace);
		assertTrue(new File(Constant.MAIN_DIR, "PE1.png").length() > 0);
		assertTrue(new File(Constant.MAIN_DIR, "PE2.png").length() > 0);
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) workspace.findViewById(R.id.gallery)).getDrawable()).getBitmap();
		// The gallery button shows a 60 x 80 thumbnail of the saved picture.
		assertEquals(60, thumbnail.getWidth());
		assertEquals(80, thumbnail.getHeight());

		workspace.findViewById(R.id.share).performClick();
		// Sharing first writes share.png; TMP_DIR is joined by plain concatenation, so it must end
		// with a separator.
		assertTrue(new File(Constant.TMP_DIR + "share.png").length() > 0);
		// The send intent arrives wrapped in a chooser.
		Intent chooser = shadowOf(workspace).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
	}

	private void answerQuit(Activity workspace, int button) {
		// Back opens a quit dialog, and the chosen button is pressed on it.
		workspace.findViewById(R.id.back).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// the dialog hands the click on through the main looper
		AppRunner.idle();
		// The background save runs only now, and the idle after it delivers its completion, which
		// may finish the activity.
		background.runAll();
		AppRunner.idle();
	}

	@Test
	public void backAsksToQuitAndOkSavesNoQuitsAndCancelStays() throws Exception {
		Activity workspace = openWorkspace(0, 0).get();
		answerQuit(workspace, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(workspace.isFinishing());
		// The neutral button quits without saving, so no PE1.png exists.
		answerQuit(workspace, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(workspace.isFinishing());
		assertFalse(new File(Constant.MAIN_DIR, "PE1.png").exists());

		// A new workspace is needed, because the previous one is finishing.
		workspace = openWorkspace(0, 0).get();
		// The positive button saves PE1.png and then quits.
		answerQuit(workspace, DialogInterface.BUTTON_POSITIVE);
		assertTrue(workspace.isFinishing());
		assertTrue(new File(Constant.MAIN_DIR, "PE1.png").length() > 0);
	}

	@Test
	public void bannerIsLoadedAndTheInterstitialShownOnLoad() throws Exception {
		Activity workspace = openWorkspace(0, 0).get();
		// The AdView stub shows "Ad" once loadAd has been called.
		assertEquals("Ad", ((TextView) workspace.findViewById(R.id.adView)).getText().toString());
		// The InterstitialAd stub's show() only writes a log entry under this tag, so any entry
		// means show() was called.
		assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}
}
