/*
 * Builds a photo-collage editing screen: onCreate wires the toolbar and option panels, then
 * prepareFrame waits for the frame to be laid out and drawFrame fills it with nested LinearLayout
 * boxes described by Session.gridParam. Each image box gets a PhotoView loaded from
 * Session.selectedImages in creation order, or a click listener that opens the picker when images
 * run out. addBox records every box in frameBoxes and borderDrawables, and changeBackground,
 * applyBorderThick and changeRatio later walk those lists to recolor, re-thicken or resize all
 * boxes together. Stickers and text are draggable RelativeLayout overlays kept in stickerTextBoxes
 * on top of wrapper. Saving strips overlay tools and image selection, renders wrapper to a PNG,
 * then restores the selection.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cv.image.gallery.DirTO;
import com.cv.utils.Helper;
import com.cv.utils.UIHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity holding all collage state; the view fields are bound in initialize and the prepare
 * methods during onCreate, while the size and box fields change again whenever the frame is
 * rebuilt.
 */
public class WorkSpaceActivity extends Activity {

	// Log Tag
	private static final String TAG = "EditorActivity";

	/**
	 * Starts as the display width; prepareFrame later overwrites it with the frame's measured
	 * width, which drawFrame and changeRatio use as their base.
	 */
	private int width;
	/**
	 * Starts as display height minus 20 percent, then is replaced by the frame's measured height
	 * once prepareFrame's posted task runs.
	 */
	private int height;
	private LinearLayout frame;
	/**
	 * Index into typeFaces of the font last picked in the font grid.
	 */
	private int currentFontIndex = 0;
	/**
	 * Frame background: fill and stroke both take the chosen background color, and the stroke
	 * width follows borderThick.
	 */
	private GradientDrawable border;
	/**
	 * Set to BOX when an empty box is clicked, so onActivityResult also attaches a tap listener to
	 * the picture it loads.
	 */
	private Constant.COMING_SITE site;

	/**
	 * Pixel margin around a sticker or text inside its overlay box, counted on both sides of each
	 * axis when the box is sized.
	 */
	private static final int ST_OBJECT_MARGIN = 20;
	
	/**
	 * Left margin in pixels between the tool icons in an overlay's footer.
	 */
	private static final int ST_TOOL_MARGIN = 5;
	
	/**
	 * Minimum overlay box width: four tool icons plus two object margins, worked out in
	 * initialize.
	 */
	private int stickerTextFooterWidth;
	/**
	 * Height of one tool icon; addStickerTextTools adds it twice to the box height, once for the
	 * close button row and once for the footer row.
	 */
	private int stickerTextFooterHeight;

	/**
	 * Static, so the chosen border color outlives this activity instance; addBox reads it for
	 * every new box border.
	 */
	private static int borderColor = 0xFFA9DBA8;

	/**
	 * Frame fill color, also painted behind a selected image's box in place of its border
	 * drawable.
	 */
	private static int BG_COLOR = 0xFFD5D5D5;

	/**
	 * Picture that rotate, flip, edit and the picker result act on; it is set by a tap in
	 * clickOnImage or by clicking an empty box.
	 */
	private PhotoView currentImageView;

	/**
	 * Background of the selected image's parent box, saved by selectCurrentImage so
	 * deselectCurrentImage can put it back.
	 */
	private Drawable selectedBoxBorder;

	// mid box group

	private LinearLayout bgBox;

	/**
	 * Option panels; every show method calls invisibleBoxes first, so at most one panel is open at
	 * a time.
	 */
	private LinearLayout stickerBox;

	private LinearLayout textBox;

	private LinearLayout ratioBox;

	private LinearLayout borderThickBox;

	/**
	 * Container that holds the frame and the overlay boxes; it is the view rendered when saving or
	 * sharing, and changeRatio resizes it.
	 */
	private RelativeLayout wrapper;

	/**
	 * Background color wheel; every color change goes straight to changeBackground.
	 */
	private ColorPicker colorPicker;

	/**
	 * Text input whose text, typeface, color and pixel size addText copies into a new overlay.
	 */
	private EditText editText;

	/**
	 * Overwritten on every rotate call, so it only carries the current step's angle.
	 */
	private int rotateDegree = 90;

	// Bottom Bar
	private LinearLayout bottomImageMenu;

	/**
	 * Shown when no image is selected; saveBitMap treats bottomImageMenu being visible as "an
	 * image is selected".
	 */
	private LinearLayout bottomMainMenu;

	/**
	 * Thumbnail of the last saved collage; tapping it opens the gallery.
	 */
	private ImageView galleryImageView;

	// Bottom Menu
	private LinearLayout ratioItemBox;

	/**
	 * Menu items get activeColorBg while their panel is open; invisibleBoxes clears that
	 * highlight.
	 */
	private LinearLayout bgItemBox;

	private LinearLayout stickerItemBox;

	private LinearLayout textItemBox;

	private LinearLayout borderThickItemBox;

	/**
	 * Highlight color for the menu item whose panel is open.
	 */
	private int activeColorBg;

	/**
	 * One typeface per file in the assets fonts folder, in listing order, so font grid positions
	 * index it directly.
	 */
	private Typeface[] typeFaces;

	/**
	 * Border thickness in pixels, also used as box and frame padding so content sits inside the
	 * drawn border; applyBorderThick never lets it drop below 1.
	 */
	private int borderThick = 10;

	/**
	 * One drawable per box created by addBox, in creation order; cleared together with frameBoxes
	 * when the frame is rebuilt.
	 */
	private List<BorderDrawable> borderDrawables = new ArrayList<BorderDrawable>();

	/**
	 * Overlay boxes currently on wrapper; the close button removes a box from both this list and
	 * wrapper.
	 */
	private List<RelativeLayout> stickerTextBoxes = new ArrayList<RelativeLayout>();
	
	/**
	 * Every layout addBox created, each tagged with its original "width:height" so changeRatio can
	 * resize from the original size.
	 */
	private List<View> frameBoxes = new ArrayList<View>();
	
	/**
	 * Next position in Session.selectedImages to load; drawFrame resets it to 0 and addBox
	 * advances it once per image box.
	 */
	private int currentImageIndex;
	
	/**
	 * Interstitial ad; its listener shows it as soon as a load finishes.
	 */
	private InterstitialAd interstitial;
	
	/**
	 * A third of the full display height, fixed as the height of the sticker and font grids.
	 */
	private int gridViewHeight;

	/**
	 * Initialize Object
	 */
	private void initialize() {
		// An exception anywhere below is only logged, and the listeners after the failing step are
		// left unset.
		try {
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showQuitMessage();
				}
			});

			// getDisplaySize returns width at index 0 and height at index 1.
			width = Helper.getDisplaySize(WorkSpaceActivity.this)[0];
			height = Helper.getDisplaySize(WorkSpaceActivity.this)[1];
			
			// Taken before the header and footer cut, e.g. a 1920 pixel display gives 640.
			gridViewHeight = (height / 3);
			
			// 20 percent of the height is reserved for header and footer, e.g. 1920 becomes 1920 -
			// 384 = 1536; prepareFrame later replaces this estimate with the real frame height.
			int removeHeight = (height * 20) / 100; // remove header footer
			
			height = height - removeHeight;

			wrapper = (RelativeLayout) findViewById(R.id.wrapper);
			 
			frame = (LinearLayout) findViewById(R.id.frame);
			 
			// The rotate icon is decoded only to measure tool icon size and is recycled right
			// after.
			Bitmap toolbmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rotatel_s);
			
			// With a 48 pixel icon this gives 48 * 4 + 20 + 20 = 232 pixels.
			stickerTextFooterWidth = ((toolbmp.getWidth()) * 4) + ST_OBJECT_MARGIN + ST_OBJECT_MARGIN;
			stickerTextFooterHeight = toolbmp.getHeight();
			Log.e(TAG,"stickerTextFooterWidth : " + stickerTextFooterWidth);
			
			toolbmp.recycle();

			activeColorBg = getResources().getColor(R.color.ui_active_bg);

			colorPicker = (ColorPicker) findViewById(R.id.picker);
			colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
				public void onColorChanged(int color) {
					changeBackground(color);
				}
			});

			// Initial frame look: BG_COLOR fill with a stroke of borderThick pixels in
			// borderColor.
			border = new GradientDrawable();
			border.setColor(BG_COLOR); // inner part color
			border.setStroke(borderThick, borderColor); // border width and color
			
			setGradientBorder(frame,border);
			
			// Padding equal to the stroke keeps the boxes from covering the frame's outer border.
			frame.setPadding(borderThick, borderThick, borderThick,borderThick);
			

			// Save image
			findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(WorkSpaceActivity.this, R.drawable.btn_anim));
					// Saving runs through TaskExecuter so a progress dialog is shown; the argument
					// is not used.
					new TaskExecuter().execute("");
				}
			});

			// Share image
			findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					share();
				}
			});

			galleryImageView = (ImageView) findViewById(R.id.gallery);
			galleryImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					gotoGallery();
				}
			});

			// Bottom Image Menu
			bottomImageMenu = (LinearLayout) findViewById(R.id.bottom_imenu);
			findViewById(R.id.pick_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The chosen picture comes back through onActivityResult with request code 1
					// and replaces currentImageView's bitmap.
					ImageManager.LaunchDirectorySearch(WorkSpaceActivity.this); // Image selection
				}
			});
			findViewById(R.id.edit_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					edit();
				}
			});
			findViewById(R.id.rotater_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 0 turns the selected picture a quarter clockwise, 1 a quarter anticlockwise.
					rotate(0);
				}
			});
			findViewById(R.id.rotatel_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					rotate(1);
				}
			});
			findViewById(R.id.flipv_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The flag goes unchanged to ImageManager.flipBitmap, which decides the flip
					// direction.
					flip(1);
				}
			});
			findViewById(R.id.fliph_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					flip(0);
				}
			});

			// Bottom Menu
			bottomMainMenu = (LinearLayout) findViewById(R.id.bottom_mmenu);
			findViewById(R.id.grid).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Marking WS makes onResume rebuild the frame from the newly chosen grid on
					// return.
					Session.comingSite = Constant.COMING_SITE.WS;
					Intent intent = new Intent(WorkSpaceActivity.this, PickGridActivity.class);
					startActivity(intent);
				}
			});

			bgItemBox = (LinearLayout) findViewById(R.id.background);
			bgItemBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showBgBox();
				}
			});

			textItemBox = (LinearLayout) findViewById(R.id.text);
			textItemBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showTextBox();
				}
			});

			stickerItemBox = (LinearLayout) findViewById(R.id.sticker);
			stickerItemBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showStickerBox();
				}
			});

			ratioItemBox = (LinearLayout) findViewById(R.id.ratio);
			ratioItemBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showRatioBox();
				}
			});

			borderThickItemBox = (LinearLayout) findViewById(R.id.border_thick);
			borderThickItemBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showBorderThickBox();
				}
			});

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}


	/**
	 * Prepare Background
	 */
	private void prepareBg() {
		// Background grid: each cell is a color from Constant.BG_GRID_MENU and a tap passes that
		// color to changeBackground.
		try {
			// Background Box
			bgBox = (LinearLayout) findViewById(R.id.bg_box);
			GridView gridView = (GridView) findViewById(R.id.bg_box_grid);
			gridView.setAdapter(new GridItemAdapter(WorkSpaceActivity.this,Constant.BG_GRID_MENU,"B"));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// position indexes the same array the adapter displays, so the tapped cell's
					// color is applied.
					changeBackground(Constant.BG_GRID_MENU[position]);
				}

			});

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Prepare Sticker
	 */
	private void prepareSticker() {
		// Sticker grid built from Constant.STICKER_GRID_MENU; a tap adds that sticker as a
		// draggable overlay.
		try {
			stickerBox = (LinearLayout) findViewById(R.id.sticker_box);
			GridView gridView = (GridView) findViewById(R.id.sticker_box_grid);
			gridView.setAdapter(new GridItemAdapter(WorkSpaceActivity.this,Constant.STICKER_GRID_MENU,"S"));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					addSticker(position);
				}

			});
			
			// Grid height is fixed to a third of the display so the panel does not fill the
			// screen.
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = gridViewHeight;
			gridView.setLayoutParams(params);

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Prepare Text
	 */
	private void prepareText() {
		// Text panel: loads fonts, wires color and font choices into editText, and the accept
		// button turns the text into an overlay.
		try {
			textBox = (LinearLayout) findViewById(R.id.text_box);
			editText = (EditText) findViewById(R.id.text_view);
			
			
			// An empty fonts folder gives an empty array, and editText keeps its default typeface.
			String[] fileList = getResources().getAssets().list("fonts");
			typeFaces = new Typeface[fileList.length];
			for(int i = 0; i < fileList.length; i++) {
				// Asset path is the folder name plus the listed file name.
				typeFaces[i] = Typeface.createFromAsset(getAssets(), "fonts/" + fileList[i]);
			}
			
			final ColorPicker textColorPicker = (ColorPicker)findViewById(R.id.text_color);
			textColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			    public void onColorChanged(int color) {
			    	editText.setTextColor(color);
			    }
			});
			
			if(typeFaces.length > 0) {
				editText.setTypeface(typeFaces[0]);
			}
			
			
			
			final GridView gridView = (GridView) findViewById(R.id.font_box_grid);
			gridView.setAdapter(new GridFontItemAdapter(WorkSpaceActivity.this,typeFaces));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The position matches typeFaces' order because the font adapter is built from
					// the same array.
					currentFontIndex = position;
					editText.setTypeface(typeFaces[currentFontIndex]);
				}

			});
			
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = gridViewHeight;
			gridView.setLayoutParams(params);
			
			findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String currentText = editText.getText().toString();
					// Whitespace-only text adds no overlay, but the field is still cleared and the
					// panel closed.
					if(currentText.trim().length() > 0)  {
						addText(editText);
					}
					editText.setText("");
					hideKeyboard(editText);
					invisibleBoxes();
				}
			});
			
			// Keyboard, font and color buttons switch which input is visible: showing one hides
			// the other two.
			findViewById(R.id.keyboard).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showKeyboard(editText);
					gridView.setVisibility(View.GONE);
					textColorPicker.setVisibility(View.GONE);
				}
			});
			
			findViewById(R.id.font).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hideKeyboard(editText);
					gridView.setVisibility(View.VISIBLE);
					textColorPicker.setVisibility(View.GONE);
				}
			});
			findViewById(R.id.color).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hideKeyboard(editText);
					gridView.setVisibility(View.GONE);
					textColorPicker.setVisibility(View.VISIBLE);
				}
			});
			// Closing the panel keeps any typed text in the field.
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hideKeyboard(editText);
					invisibleBoxes();
				}
			});

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Prepare Ratio
	 */
	private void prepareRatio() {
		// Ratio grid built from Constant.RATIO_GRID_MENU strings; a tap passes the position to
		// changeRatio.
		try {
			ratioBox = (LinearLayout) findViewById(R.id.ratio_box);
			GridView gridView = (GridView) findViewById(R.id.ratio_box_grid);
			
			gridView.setAdapter(new GridRatioItemAdapter(WorkSpaceActivity.this,Constant.RATIO_GRID_MENU));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					changeRatio(position);
				}

			});

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Prepare border thick
	 */
	private void prepareBorderThick() {
		// Border thickness slider; every progress change is applied at once through
		// applyBorderThick.
		try {
			borderThickBox = (LinearLayout) findViewById(R.id.border_thick_box);
			SeekBar thickBar = (SeekBar)findViewById(R.id.border_thick_bar);
			thickBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// A progress of 0 becomes 1 inside applyBorderThick.
					applyBorderThick(progress);
				}
			});

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * prepare admob
	 */
	public void prepareAD() {

		// Loads the banner ad and prepares an interstitial whose listener shows it as soon as it
		// loads; any failure is only logged.
		try {

			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		     
		    interstitial.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		          super.onAdLoaded();
		          // Showing on load means every showInterAd call ends in an interstitial appearing
		          // once the request completes.
		          interstitial.show();
		        }
		      });
		     
		    showInterAd();

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Needs prepareAD to have created interstitial first; each call starts a new load, which the
	 * listener then shows.
	 */
	private void showInterAd() {
		AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
		interstitial.loadAd(adRequestInterstitial);
	}


	/**
	 * Order matters: initialize binds frame before prepareFrame posts to it, and every panel must
	 * be prepared before a show method or invisibleBoxes touches its field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workspace_activity);
		prepareAD();
		initialize();
		prepareFrame();
		prepareBg();
		prepareSticker();
		prepareText();
		prepareRatio();
		prepareBorderThick();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case 1: {
				InputStream stream = null;

				try {
					// The stream is read from the returned Uri, and checkBitmapSize may scale the
					// bitmap before it is shown.
					stream = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(stream);
					bitmap = ImageManager.checkBitmapSize(bitmap);
					 
					// recycle old bitmap
					if (currentImageView.getDrawable() != null) {
						// The old bitmap is recycled before the new one is set; the cast assumes
						// the view holds a BitmapDrawable.
						Bitmap oldBit = ((BitmapDrawable) currentImageView.getDrawable()).getBitmap();
						if (oldBit != null) {
							oldBit.recycle();
						}
					}

					currentImageView.setImageBitmap(bitmap);
					
					
					// For a box that was empty when clicked, a tap listener is attached so the new
					// picture can be selected.
					if(site != null && site.equals(Constant.COMING_SITE.BOX)) {
						assignImage4Zero();
					}

				} catch (Exception ex) {
					Log.e(TAG, Log.getStackTraceString(ex));
				}
				// Closed after the try block, so the stream is released whether or not decoding
				// succeeded.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 2: {
				bitmap = BitmapFactory.decodeFile(Constant.CAMERA_TMP_IMAGE_PATH);
				bitmap = ImageManager.checkBitmapSize(bitmap);
				break;
			}
			}

		}
	}

	@Override
	protected void onResume() {
		if (Session.comingSite != null && Session.comingSite.equals(Constant.COMING_SITE.IMAGE_EDITOR)) {
			Log.e(TAG, "Resume is calling from Editor ");

			// Back from the editor, the edited bitmap left in Session replaces the current
			// picture.
			currentImageView.setImageBitmap(Session.bitmap);

			Session.comingSite = null;
		}
		
		// WS is also set by gotoGallery, so returning from the gallery rebuilds the frame as well
		// as returning from the grid picker.
		if (Session.comingSite != null && Session.comingSite.equals(Constant.COMING_SITE.WS)) {
			Log.e(TAG, "Resume is calling from Grid change action grid id : " + Session.gridParam.id);

			Session.comingSite = null;
		 
			runOnUiThread(new Runnable() {

				@Override
				public void run() {	
					// Old boxes are removed and both lists are cleared so later border and ratio
					// changes only walk the new boxes; overlays live on wrapper and stay.
					frame.removeAllViews();
					frameBoxes.clear();
					borderDrawables.clear();
					prepareFrame();
					frame.invalidate();
					frame.requestLayout();
				}
			});
			
		}

		super.onResume();
	}

	/**
	 * @param color
	 */
	private void changeBackground(int color) {
		borderColor = color;
		border.setColor(color); // inner part color
		border.setStroke(borderThick, color); // border width and color
		for(BorderDrawable borderBg : borderDrawables) {
			
			// Only sides that already have width are recolored, so a box side without a border
			// stays without one.
			if(borderBg.getTopBorderWidth() != 0) {
				borderBg.setTopBorderColor(color);
			}
			
			if(borderBg.getBottomBorderWidth() != 0) {
				borderBg.setBottomBorderColor(color);
			}
			
			if(borderBg.getRightBorderWidth() != 0) {
				borderBg.setRightBorderColor(color);
			}
			
			if(borderBg.getLeftBorderWidth() != 0) {
				borderBg.setLeftBorderColor(color);
			}
			
		}
	}

	/**
	 * Reads an "rx:ry" string and shrinks wrapper, frame and every box by whole tenths: percentX
	 * tenths off the width and percentY tenths off the height.
	 */
	private void changeRatio(int position) {
		try {
			String[] ratioStrSplit = Constant.RATIO_GRID_MENU[position].split(":");
			
			int rx = Integer.parseInt(ratioStrSplit[0]);
			int ry = Integer.parseInt(ratioStrSplit[1]);
			
			int percentX = 0;
			int percentY = 0;
			
			// 1:1 keeps the full size, 1:2 takes half the height off and 2:1 takes half the width
			// off.
			if(rx == 1 && ry == 1) {
				percentX = 0;
				percentY = 0;
			} else if(rx == 1 && ry == 2) {
				percentX = 0;
				percentY = 5;
			} else if(rx == 2 && ry == 1) {
				percentX = 5;
				percentY = 0;
			}  else {
				
				// Other ratios remove the difference in tenths, e.g. 3:4 gives percentX 1, so a
				// 1080 pixel width becomes 1080 - 108 = 972; equal parts such as 2:2 remove
				// nothing, and the result stays positive only while the difference is below 10.
				if(ry > rx) {
					percentX = (ry - rx);
				}
				
				if(rx > ry) {
					percentY = (rx - ry);
				}
				
			}
			
			Log.d("width -->", width + " height : "+ height + "ratio : " + rx + ":" + ry + " percent : " + percentX+" : "+percentY);
			// The width and height fields are not changed here, so each new ratio starts from the
			// same base size instead of stacking on the previous one.
			wrapper.getLayoutParams().height = height - (height * percentY)/10;
			wrapper.getLayoutParams().width = width - (width * percentX)/10;

			frame.getLayoutParams().height = height - (height * percentY)/10;
			frame.getLayoutParams().width = width - (width * percentX)/10;
			
			for(View view : frameBoxes) {
				
				// The tag written by addBox holds the box's original size, so repeated changes
				// also start from the original, e.g. "540:1200" with percentY 5 gives a height of
				// 600.
				String sizeStr = view.getTag().toString();
				
				String[] sizeStrSplit = sizeStr.split(":");
				int inWidth = Integer.valueOf(sizeStrSplit[0]);
				int inHeight = Integer.valueOf(sizeStrSplit[1]);
				view.getLayoutParams().width = inWidth - ((inWidth * percentX)/10);
				view.getLayoutParams().height = inHeight - ((inHeight * percentY)/10);
				
			}
		
			// Setting the layout params fields directly only takes effect after this layout
			// request.
			wrapper.requestLayout();
			
		} catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Applies a new thickness to the frame stroke, every box border side that already exists and
	 * the matching paddings.
	 */
	private void applyBorderThick(int thick) {
		try {
			
			// 0 is raised to 1 because the nonzero-width and nonzero-padding checks below are how
			// a side is known to exist; a side set to 0 would drop out for good.
			if(thick == 0) thick = 1; 
			
			borderThick = thick;
			
			
			border.setStroke(thick, borderColor); // border width and color
			
			
			for(BorderDrawable borderBg : borderDrawables) {
				
				if(borderBg.getTopBorderWidth() != 0) {
					borderBg.setTopBorderWidth(borderThick);
				}
				
				if(borderBg.getBottomBorderWidth() != 0) {
					borderBg.setBottomBorderWidth(borderThick);
				}
				
				if(borderBg.getRightBorderWidth() != 0) {
					borderBg.setRightBorderWidth(borderThick);
				}
				
				if(borderBg.getLeftBorderWidth() != 0) {
					borderBg.setLeftBorderWidth(borderThick);
				}
				
			}
			
			for(View v : frameBoxes) {
				int top = 0;
				int bottom = 0;
				int left = 0;
				int right = 0;
				// Padding mirrors the border: only sides that already have padding take the new
				// thickness.
				if(v.getPaddingTop() != 0) {
					top = borderThick;
				}
				
				if(v.getPaddingLeft() != 0) {
					left = borderThick;
				}
				
				if(v.getPaddingRight() != 0) {
					right = borderThick;
				}
				
				if(v.getPaddingBottom() != 0) {
					bottom = borderThick;
				}
				
				v.setPadding(left, top, right, bottom);
				 
			}
			
			// The frame pads all four sides since its stroke goes all the way around.
			frame.setPadding(borderThick, borderThick, borderThick,borderThick);
			frame.invalidate();
			frame.requestLayout();
		
			
		} catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Makes a tap on the current picture select or deselect it through clickOnImage.
	 */
	private void assignImage4Zero() {
		try {
			currentImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					clickOnImage(view);
				}
			});
		} catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * The view's tag marks it as selected: a non-null tag means a tap deselects it, a null tag
	 * means a tap selects it and swaps the bottom menus.
	 */
	private void clickOnImage(View view) {
		if(view.getTag() != null) {
			view.setTag(null);
			bottomImageMenu.setVisibility(View.GONE);
			bottomMainMenu.setVisibility(View.VISIBLE);
			 
			deselectCurrentImage();
		} else {
			// Any non-null tag marks selection; the value 0 is only a marker.
			view.setTag(0);
			bottomImageMenu.setVisibility(View.VISIBLE);
			bottomMainMenu.setVisibility(View.GONE);
			currentImageView = (PhotoView)view;
			 
			selectCurrentImage();
		}
		// All option panels close whichever way the selection went.
		invisibleBoxes();
	}
	
	/**
	 * Uses the view's window token, so the view must be attached to a window.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void showKeyboard(EditText v) {
		// Focus is requested first so the keyboard has an input target.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * show text
	 */
	private void showTextBox() {
		// Toggles the text panel: opening it raises the keyboard for editText, closing it hides
		// the keyboard.
		int visiblity = View.GONE;
		if (textBox.getVisibility() == View.GONE) {
			visiblity = View.VISIBLE;
			showKeyboard(editText);
		} else {
			hideKeyboard(editText);
		}

		// Panels are closed before the highlight is set, because invisibleBoxes would otherwise
		// clear this item's highlight.
		invisibleBoxes();
		if (visiblity == View.VISIBLE) {
			
			textItemBox.setBackgroundColor(activeColorBg);
		}

		textBox.setVisibility(visiblity);
	}

	/**
	 * show bg
	 */
	private void showBgBox() {
		// Toggles the background panel: it opens only if it was hidden, and any other open panel
		// closes.
		int visiblity = View.GONE;
		if (bgBox.getVisibility() == View.GONE) {
			visiblity = View.VISIBLE;
		}

		invisibleBoxes();
		if (visiblity == View.VISIBLE) {
			bgItemBox.setBackgroundColor(activeColorBg);
		}

		bgBox.setVisibility(visiblity);
	}

	/**
	 * show sticker
	 */
	private void showStickerBox() {
		// Same toggle for the sticker panel.
		int visiblity = View.GONE;
		if (stickerBox.getVisibility() == View.GONE) {
			visiblity = View.VISIBLE;
		}

		invisibleBoxes();
		if (visiblity == View.VISIBLE) {
			stickerItemBox.setBackgroundColor(activeColorBg);
		}

		stickerBox.setVisibility(visiblity);
	}

	/**
	 * show ratio
	 */
	private void showRatioBox() {
		// Same toggle for the ratio panel.
		int visiblity = View.GONE;
		if (ratioBox.getVisibility() == View.GONE) {
			visiblity = View.VISIBLE;
		}

		invisibleBoxes();
		if (visiblity == View.VISIBLE) {
			ratioItemBox.setBackgroundColor(activeColorBg);
		}

		ratioBox.setVisibility(visiblity);
	}

	/**
	 * show border thick box
	 */
	private void showBorderThickBox() {
		// Same toggle for the border thickness panel.
		int visiblity = View.GONE;
		if (borderThickBox.getVisibility() == View.GONE) {
			visiblity = View.VISIBLE;
		}

		invisibleBoxes();
		if (visiblity == View.VISIBLE) {
			borderThickItemBox.setBackgroundColor(activeColorBg);
		}

		borderThickBox.setVisibility(visiblity);
	}

	/**
	 * invisible all other boxes
	 */
	private void invisibleBoxes() {
		// Hides every option panel and clears every menu item highlight.
		bgBox.setVisibility(View.GONE);
		bgItemBox.setBackground(null);
		
		stickerBox.setVisibility(View.GONE);
		stickerItemBox.setBackground(null);
		
		textBox.setVisibility(View.GONE);
		textItemBox.setBackground(null);
		
		ratioBox.setVisibility(View.GONE);
		ratioItemBox.setBackground(null);
		
		borderThickBox.setVisibility(View.GONE);
		borderThickItemBox.setBackground(null);
	}

	/**
	 * The build is posted so it runs after the frame has been laid out; before that the frame
	 * reports a width and height of 0.
	 */
	private void prepareFrame() {
		try {
			frame.post(new Runnable() {

				@Override
				public void run() {
					// From here on, width and height are the frame's real size, which drawFrame
					// and changeRatio use.
					width = frame.getWidth(); // to get box view size
					height = frame.getHeight();
					
					
					Log.d("width -->", width + " height : "+ height);
					
					drawFrame(Session.gridParam);
				}
			});

		} catch (Exception ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
		}
	}

	/**
	 * Type 1 lays out columns across the frame, type 2 lays out rows down it, and type 3 lays out
	 * columns whose cells may split into sub-boxes side by side; colPercent gives each column's or
	 * row's share and row gives its cell count.
	 */
	public void drawFrame(FrameTO frameTO) {
		try {
			// Image boxes take Session.selectedImages in the order they are created, depth first.
			currentImageIndex = 0;
			Log.d("col-->",frameTO.col + " type--> " + frameTO.type);
			
			LinearLayout box = null;
			
			switch (frameTO.type) {
			case 1:
				frame.setOrientation(LinearLayout.HORIZONTAL);
				Log.e("parent col number -->", frameTO.col + "");

				// Each column gets a right border; a column with 0 cells becomes an image box
				// itself.
				for (int i = 0; i < frameTO.col; i++) {
					boolean hasLeft = false;
					boolean hasTop = false;
					boolean hasBottom = false;
					boolean hasRight = true;		
					
					box = addBox(frame, LinearLayout.VERTICAL, (int)(width * frameTO.colPercent[i]), height, hasTop, hasBottom, hasLeft, hasRight,frameTO.row[i] == 0);
					Log.e("parent col id -->", i + "");
	
					for (int j = 0; j < frameTO.row[i]; j++) {
						hasLeft = false;
						hasTop = false;
						hasRight = false;
						hasBottom = false;
						
						// For the last cell, height * row / row always equals height, so only the
						// last cell skips the bottom border, e.g. with height 1200 and 3 cells:
						// 400, 800, 1200.
						int h = height * (j + 1) / frameTO.row[i];
						
						// no bottom border when the box reaches the frame's bottom edge
						if(h != height) {
							hasBottom = true;
						}
						
						Log.e("inner box id-->", String.valueOf(j));
	
						addBox(box, LinearLayout.VERTICAL, (int)(width * frameTO.colPercent[i]), height / frameTO.row[i], hasTop, hasBottom, hasLeft, hasRight,true);
					}
				}
				
				break;
			case 2:
				frame.setOrientation(LinearLayout.VERTICAL);
				
				// Each row box spans the full width and gets a bottom border; its cells sit side
				// by side, each width / row[i] wide.
				for (int i = 0; i < frameTO.col; i++) {
					boolean hasLeft = false;
					boolean hasTop = false;
					boolean hasBottom = true;
					boolean hasRight = false;
					
					box = addBox(frame, LinearLayout.HORIZONTAL, width, (int)(height * frameTO.colPercent[i]), hasTop, hasBottom, hasLeft, hasRight,frameTO.row[i] == 0);

					for (int j = 0; j < frameTO.row[i]; j++) {
						hasLeft = false;
						hasTop = false;
						hasRight = false;
						hasBottom = false;
						
						// The same last-index test as above: only the final cell in a row skips
						// its right border.
						int h = height * (j + 1) / frameTO.row[i];
						
						// no right border when the box reaches the frame's edge
						if(h != height) {
							hasRight = true;
						}
						
						Log.d("has right border-->", hasRight + "");
						

						addBox(box, LinearLayout.VERTICAL, width / frameTO.row[i],
								(int)(height * frameTO.colPercent[i]), hasTop, hasBottom, hasLeft,
								hasRight,true);
					}
				}
				
				break;
			case 3:
				 
				frame.setOrientation(LinearLayout.HORIZONTAL);
				
				Log.e("parent col number -->", frameTO.subrows + "");
				
				// k counts cells across all columns, so subrows and rowPercent need one entry per
				// cell overall, e.g. row {1, 2} uses k = 0, 1 and 2.
				int k = 0;

				for (int i = 0; i < frameTO.col; i++) {
					boolean hasLeft = false;
					boolean hasTop = false;
					boolean hasBottom = false;
					boolean hasRight = true;

					box = addBox(frame, LinearLayout.VERTICAL, (int)(width * frameTO.colPercent[i]), height, hasTop, hasBottom, hasLeft, hasRight,frameTO.row[i] == 0);
					Log.e("parent col id -->", i + "");
					 
					for (int j = 0; j < frameTO.row[i]; j++) {
						hasBottom = false;
						
						int h = height * (j + 1) / frameTO.row[i];
						
						// no bottom border when the box reaches the frame's bottom edge
						if(h != height) {
							hasBottom = true;
						}
						
						int orientation = 0;
						// A cell with 0 sub-boxes becomes an image box; otherwise it is a
						// horizontal strip of subrows[k] image boxes.
						if(frameTO.subrows[k] == 0) {
							orientation = LinearLayout.VERTICAL;
						} else {
							orientation = LinearLayout.HORIZONTAL;
						}
							
						int subwidth = (int)(width * frameTO.colPercent[i]);
						int subheight = (int)(height * frameTO.rowPercent[k]);
						

						Log.e("sub sub row number->", frameTO.subrows[k] + "");
						
						LinearLayout subBox = addBox(box, orientation, subwidth, subheight, false,hasBottom, false, false,frameTO.subrows[k] == 0);
						
						for(int p = 0; p < frameTO.subrows[k]; p++) {
							// Each sub-box is subwidth / subrows[k] wide and has only a right
							// border.
							addBox(subBox, LinearLayout.VERTICAL, subwidth / frameTO.subrows[k], subheight, false, false, false, true,true);
						}
						k++;
					}
				}
				
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Before API 16 only setBackgroundDrawable exists; both branches set the same background.
	 */
	private void setBorder(LinearLayout layout, BorderDrawable border) {
		if(Build.VERSION.SDK_INT < 16) {
			layout.setBackgroundDrawable(border);
		} else {
			layout.setBackground(border);
		}
	}
	
	private void setGradientBorder(LinearLayout layout, GradientDrawable border) {
		if(Build.VERSION.SDK_INT < 16) {
			layout.setBackgroundDrawable(border);
		} else {
			layout.setBackground(border);
		}
	}
	
	
	/**
	 * width and height here are the parameters, which shadow the fields of the same names.
	 */
	private LinearLayout addBox(LinearLayout parent, int orientation, int width,
			int height, boolean hasTop, boolean hasBottom, boolean hasLeft,
			boolean hasRight,boolean isImageBox) {
		LinearLayout layout = null;
		try {
			Log.e(TAG, "image assigned : " + isImageBox);
			 
			// Border thick padding
			int top = 0;
			int bottom = 0;
			int left = 0;
			int right = 0;
			
			layout = new LinearLayout(this);
			
			// Size tag such as "540:1200" that changeRatio reads back to resize from the original
			// size.
			String sizeStr = width + ":" + height; 
			 
			layout.setTag(sizeStr);
			// Every box is recorded, including container boxes without an image.
			frameBoxes.add(layout);
			layout.setOrientation(orientation);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layout.setLayoutParams(layoutParams);
			
			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawables.add(borderDrawable);
			// Each drawn side gets a border of borderThick in borderColor and an equal padding so
			// the content does not cover it.
			if (hasTop) {
				
				borderDrawable.setTopBorder(borderThick, borderColor);
				top= borderThick;
			}
			if (hasBottom) {
				borderDrawable.setBottomBorder(borderThick, borderColor);
				bottom = borderThick;
			}
			if (hasRight) {
				borderDrawable.setRightBorder(borderThick, borderColor);
				right = borderThick;
			}
			if (hasLeft) {
				borderDrawable.setLeftBorder(borderThick, borderColor);
				left= borderThick;
			}
			setBorder(layout,borderDrawable);
			 
			layout.setPadding(left, top, right,
					bottom);
			if(isImageBox) {
				final PhotoView imageView = new PhotoView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				 
				// The PhotoView fills its box; center crop fills the box and trims whatever
				// overflows.
				ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				 
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						clickOnImage(imageView);
					}
				});
				
				// Images are used while they last; later image boxes stay empty and open the
				// picker when clicked.
				if(Session.selectedImages.size() > currentImageIndex) {
					Bitmap bitmap = ImageManager.getBitmapFromSDCard(Session.selectedImages.get(currentImageIndex).getPath());
					imageView.setImageBitmap(bitmap);
				} else { 
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The clicked box's view becomes the target for the picker result, and
							// BOX makes onActivityResult attach the tap listener.
							currentImageView = imageView;
							site = Constant.COMING_SITE.BOX; 
							ImageManager.LaunchDirectorySearch(WorkSpaceActivity.this);
						}
					});
				}
				// increment current image index
				currentImageIndex++;
				
				imageView.setLayoutParams(margin);
				layout.addView(imageView);
				
			}
			 
			// add child to parent
			parent.addView(layout);

		} catch (Exception ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
			// Returns null when something fails while the box is built.
			layout = null;
		}
		return layout;
	}

	 private void deselectCurrentImage() {
		 // Clears the selection mark and padding that selectCurrentImage set on the picture.
		 currentImageView.setBackground(null);
		 currentImageView.setPadding(0,0,0,0);
		 // selectCurrentImage painted the box over its border drawable, so the border is put back.
		 ((View) currentImageView.getParent()).setBackgroundDrawable(selectedBoxBorder);
	}
	 
	 
	/**
	 * Marks the picture with a border resource and 15 pixels of top and bottom padding, and paints
	 * its parent box plain BG_COLOR after saving the box's border drawable.
	 */
	private void selectCurrentImage() {
		currentImageView.setBackgroundResource(R.drawable.image_border);
		currentImageView.setPadding(0, 15, 0, 15);
		
		LinearLayout parent = (LinearLayout)currentImageView.getParent();
		// Calls must alternate with deselectCurrentImage; a second select in a row would save the
		// plain color instead of the border.
		selectedBoxBorder = parent.getBackground();
		parent.setBackgroundColor(BG_COLOR);
	}

	/**
	 * Three choices: OK starts a save and leaves, No leaves without saving, Cancel just closes the
	 * dialog.
	 */
	private void showQuitMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.quit);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.quit_message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// save before quitting
				new TaskExecuter().execute("");
				
				showInterAd();
				// finish is called straight after starting the save task, so the save still runs
				// as the activity closes.
				WorkSpaceActivity.this.finish();
			}
		});
		
		
		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				showInterAd();
				WorkSpaceActivity.this.finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Add Sticker
	 * 
	 */
	private void addSticker(int position) {
		try {
			final Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
					Constant.STICKER_GRID_MENU[position]);

			final RelativeLayout box = new RelativeLayout(this);
			stickerTextBoxes.add(box);
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);
			box.setLayoutParams(layoutParams);

			final ImageView stickerImageView = new ImageView(this);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageParams.setMargins(ST_OBJECT_MARGIN, ST_OBJECT_MARGIN, ST_OBJECT_MARGIN, ST_OBJECT_MARGIN);
			 
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			stickerImageView.setLayoutParams(imageParams);

			stickerImageView.setImageBitmap(imageBitmap);

			box.addView(stickerImageView);
			
			// The bitmap's own size is used because the image view has not been measured yet.
			addStickerTextTools(box,layoutParams, null, stickerImageView, imageBitmap.getWidth(), imageBitmap.getHeight());
			box.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A tag of true means the tools were removed for saving, so the first touch
					// afterwards puts them back using the view's measured size.
					if(box.getTag() != null &&  box.getTag().equals(true)) {
						addStickerTextTools(box,layoutParams, null, stickerImageView, stickerImageView.getWidth(), stickerImageView.getHeight());
					}
					drag(event, v);
					// Returning true keeps the whole touch gesture, so move and up events reach
					// drag.
					return true;
				}
			});

			wrapper.addView(box);
			
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	
	
	/**
	 * Sizes the box to the content plus margins and two tool rows, and adds the close button as
	 * child 1 and the tool row as child 2 after the content at child 0.
	 */
	private void addStickerTextTools(final RelativeLayout box,RelativeLayout.LayoutParams layoutParams,final TextView textView,final ImageView imageView,int objectWidth,int objectHeight) {
		try {
			// E.g. a 100 by 80 content with 48 pixel icons gives a width of 140, raised to the 232
			// footer width, and a height of 80 + 40 + 96 = 216.
			int totalWidth = objectWidth + ST_OBJECT_MARGIN + ST_OBJECT_MARGIN;
			int totalHeight = objectHeight + ST_OBJECT_MARGIN + ST_OBJECT_MARGIN + stickerTextFooterHeight + stickerTextFooterHeight;
			// A null tag marks the tools as present, so saveBitMap knows to remove them before
			// capture.
			box.setTag(null);
			 
			box.setBackgroundColor(getResources().getColor(R.color.ui_box_bg));
			
			totalWidth = (totalWidth <= stickerTextFooterWidth) ? stickerTextFooterWidth : totalWidth;
			
			layoutParams.width = totalWidth;
			layoutParams.height = totalHeight;
			
			
			ImageView closeBtn = new ImageView(this);
			closeBtn.setImageResource(R.drawable.ic_close_s);
			
			RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing the box from the list keeps saveBitMap from touching a box that is
					// no longer shown.
					stickerTextBoxes.remove(box);
					wrapper.removeView(box);
				}
			});
			
			box.addView(closeBtn, closeBtnParams);
			
			LinearLayout toolBox = new LinearLayout(this);
			
			RelativeLayout.LayoutParams toolBoxParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			toolBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBox.setOrientation(LinearLayout.HORIZONTAL);
			toolBox.setLayoutParams(toolBoxParams);
			box.addView(toolBox);
			
			
			LinearLayout.LayoutParams toolMarginParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			toolMarginParams.setMargins(ST_TOOL_MARGIN, 0, 0, 0);
			
			ImageView zoomIn = new ImageView(this);
			zoomIn.setImageResource(R.drawable.ic_zoomin_s);
			zoomIn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(textView != null) {	
						
						// Text grows by 3 pixels; after the next layout the box widens to the
						// measured text width, or by 3 if it is already wider, and gets 3 taller.
						float textSize = textView.getTextSize();
						textSize = textSize + 3;
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						
						textView.post(new Runnable() {
							
							@Override
							public void run() {
								int[] textViewSize = UIHelper.getTextViewSizeFromText(textView.getText().toString(), textView);
								layoutParams.width = (layoutParams.width < textViewSize[0]) ? textViewSize[0] : layoutParams.width + 3;
								layoutParams.height = layoutParams.height + 3;
								
								Log.d("width -->", "textViewWidth : " + textViewSize[0] + " height : "+ textViewSize[1]);
							}
						});	
						
					} else {
						
						// The picture grows by 3 pixels each way from its measured size, and the
						// box follows after the next layout.
						final int newImageWidth = imageView.getMeasuredWidth() + 3;
						final int newImageHeight = imageView.getMeasuredHeight() + 3;
						
						
						imageView.getLayoutParams().width = newImageWidth;
						imageView.getLayoutParams().height = newImageHeight;
						imageView.requestLayout();

						imageView.post(new Runnable() {

							@Override
							public void run() {

								layoutParams.width = (layoutParams.width < newImageWidth) ? newImageWidth : layoutParams.width + 3;
								layoutParams.height = layoutParams.height + 3;
								
								Log.d("width -->",width + " height : "+ height);

							}
						});
					}
				}
			});
			toolBox.addView(zoomIn,toolMarginParams);
			
			
			ImageView zoomOut = new ImageView(this);
			zoomOut.setImageResource(R.drawable.ic_zoomout_s);
			zoomOut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(textView != null) {						
						// Text shrinks by 3 pixels; the box shrinks by 3 but never below the
						// footer width or the height computed when the tools were added.
						float textSize = textView.getTextSize();
						textSize = textSize - 3;
						
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						
						Log.d("textSize ->>>>>>>>>>>>>>>>->", textSize + " textView.getTextSize() " +  textView.getTextSize());
						
						textView.post(new Runnable() {
							
							@Override
							public void run() {
								layoutParams.width = (layoutParams.width - 3 > stickerTextFooterWidth) ? layoutParams.width - 3 : stickerTextFooterWidth;
								layoutParams.height = (layoutParams.height - 3 > totalHeight) ? layoutParams.height - 3 : totalHeight;
							}
						});	
						
					} else {
						
						// The picture shrinks by 3 pixels each way; the box shrinks by 3 unless
						// that would make it narrower than the picture.
						final int newImageWidth = imageView.getMeasuredWidth() - 3;
						final int newImageHeight = imageView.getMeasuredHeight() - 3;
						
					 
						imageView.getLayoutParams().width = newImageWidth;
						imageView.getLayoutParams().height = newImageHeight;
						imageView.requestLayout();

						imageView.post(new Runnable() {

							@Override
							public void run() {

								layoutParams.width = (layoutParams.width < newImageWidth) ? newImageWidth : layoutParams.width - 3;
								layoutParams.height =  layoutParams.height - 3;
								
								Log.d("width -->",width + " height : "+ height);

							}
						});
					}
				}
			});
			toolBox.addView(zoomOut,toolMarginParams);
			
			ImageView rotateRight = new ImageView(this);
			rotateRight.setImageResource(R.drawable.ic_rotater_s);
			rotateRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Turns 10 degrees clockwise; once past 360 it jumps back to 0, e.g. 360 goes
					// to 370 and 370 goes to 0.
					float rotate = (box.getRotation() > 360 ) ? 0 : box.getRotation() + 10;
					box.setRotation(rotate);
				 
				}
			});
			toolBox.addView(rotateRight,toolMarginParams);
			
			
			ImageView rotateLeft = new ImageView(this);
			rotateLeft.setImageResource(R.drawable.ic_rotatel_s);
			rotateLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Turns 10 degrees anticlockwise with no wrap, so the angle keeps going
					// negative.
					float rotate = box.getRotation() - 10;
					box.setRotation(rotate);
					 
				}
			});
			toolBox.addView(rotateLeft,toolMarginParams);
			
		} catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Depends on the child order from addStickerTextTools; both views are fetched before either is
	 * removed, so the index shift after the first removal does not matter.
	 */
	private void removeStickerTextTools(final RelativeLayout box) {
		try {
			ImageView closeBtn = (ImageView) box.getChildAt(1);
			
			LinearLayout toolBox  = (LinearLayout) box.getChildAt(2);
			box.removeView(closeBtn);
			box.removeView(toolBox);
			
			box.setBackground(null);
			
			
			// A tag of true tells the touch handlers to restore the tools on the next touch.
			box.setTag(true);
			
		} catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * add text
	 */
	private void addText(EditText editText)  {
		try {

			final RelativeLayout box = new RelativeLayout(this);
			stickerTextBoxes.add(box);
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);
			box.setLayoutParams(layoutParams);

			final TextView textView = new TextView(this);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			imageParams.setMargins(ST_OBJECT_MARGIN, ST_OBJECT_MARGIN, ST_OBJECT_MARGIN, ST_OBJECT_MARGIN);
			
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(imageParams);
			textView.setTypeface(editText.getTypeface());
			textView.setText(editText.getText());
			textView.setTextColor(editText.getCurrentTextColor());
			// The size is copied in pixels because getTextSize returns pixels.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());

			box.addView(textView);
			
			box.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					if(box.getTag() != null &&  box.getTag().equals(true)) {
						
						// On a touch after a save, the tools come back sized to the current text.
						int[] textViewSize = UIHelper.getTextViewSizeFromText(textView.getText().toString(), textView);
						
						addStickerTextTools(box,layoutParams, textView, null, textViewSize[0], textViewSize[1]);
					}
					drag(event, v);
					return true;
				}
				
			});

			// Posted so the text view has been laid out before its size is measured.
			textView.post(new Runnable() {

				@Override
				public void run() {
					
					int[] textViewSize = UIHelper.getTextViewSizeFromText(textView.getText().toString(), textView);
					
					Log.e(TAG, "text view width : "  + textViewSize[0] + " height : " +  textViewSize[1]);
					
					addStickerTextTools(box,layoutParams, textView, null,textViewSize[0],textViewSize[1]);
					
					
				}
			});


			wrapper.addView(box);

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Positions the box from screen coordinates: the box sits its full height above the finger and
	 * is centred on it horizontally, e.g. rawX 500 with a 232 pixel box gives a left margin of
	 * 384.
	 */
	public void drag(MotionEvent event, View v) {

		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			v.setLayoutParams(parms);
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			// Raw coordinates are relative to the screen while margins are relative to wrapper, so
			// the result includes wrapper's offset on screen.
			parms.topMargin = ((int) event.getRawY()) - v.getHeight();
			parms.leftMargin = ((int) event.getRawX()) - (v.getWidth() / 2);
			v.setLayoutParams(parms);
			break;
		}

		case MotionEvent.ACTION_UP: {

			parms.topMargin = ((int) event.getRawY()) - v.getHeight();
			parms.leftMargin = ((int) event.getRawX()) - (v.getWidth() / 2);
			v.setLayoutParams(parms);
			break;
		}
	 
		}
	}

	/**
	 * ImageManager.rotateBitmap returns the turned bitmap, which replaces the picture; the cast
	 * assumes a BitmapDrawable.
	 */
	private void rotate(int flag) {
		try {
			if (flag == 0) {
				// Each tap turns the picture a quarter: right clockwise, left anticlockwise.
				rotateDegree = 90;
			} else {
				rotateDegree = -90;
			}
			Bitmap bitmap = ImageManager.rotateBitmap(rotateDegree,
					((BitmapDrawable) currentImageView.getDrawable()).getBitmap());
			currentImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * ImageManager.flipBitmap returns the flipped bitmap, which replaces the picture.
	 */
	private void flip(int flag) {
		try {
			Bitmap bitmap = ImageManager.flipBitmap(
					((BitmapDrawable) currentImageView.getDrawable()).getBitmap(), flag);
			currentImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	private void edit() {
		// The bitmap is handed over through Session; onResume shows Session.bitmap when comingSite
		// is IMAGE_EDITOR on return.
		Session.setBitmap(((BitmapDrawable) currentImageView.getDrawable()).getBitmap());
		Intent intent = new Intent(this, EditorActivity.class);
		startActivity(intent);
	}

	private void share() {
		try {
			// Writes the collage to a fixed file in the temp folder, replacing the last share,
			// then sends it as a PNG stream.
			String shareCollagePath = Constant.TMP_DIR + "share.png";
			// Called from a click on the UI thread, runOnUiThread inside saveBitMap runs at once,
			// so the file is written before the share intent starts.
			saveBitMap(this, wrapper, shareCollagePath);
			
			File file = new File(shareCollagePath);
		    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    sharingIntent.setType("image/png");
		    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		    startActivity(Intent.createChooser(sharingIntent, "Share"));

		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	private void gotoGallery() {
		try {
			// WS makes onResume rebuild the frame when this screen comes back from the gallery.
			Session.comingSite = Constant.COMING_SITE.WS;
			Intent intent = new Intent(WorkSpaceActivity.this, GalleryActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Frees the view's current bitmap before a new one is set; any exception is only logged.
	 */
	private void recycleImageBit(ImageView img) {
		try {
			if (img.getDrawable() != null) {
				Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
					Log.e(TAG, "imageView recycled : " + img);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Holds the path of the last saved collage.
	 */
	private DirTO galleryThumb = new DirTO();
	
	/**
	 * Save the collage to the picture directory
	 */
	public void saveCollage() {
		try {
			saveBitMap(this, wrapper,null);	
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Order: strip overlay tools, drop the selection look, choose the file, render wrapper, write
	 * the PNG, update the thumbnail, restore the selection, then scan the file.
	 */
	private void saveBitMap(final Context context, final View drawView, final String shareCollagePath){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(final RelativeLayout box : stickerTextBoxes) {
					// Only boxes whose tools are showing are stripped; the tools come back on the
					// box's next touch rather than after saving.
					if(box.getTag() == null || box.getTag().equals(false)) {
						removeStickerTextTools(box);
					}
				}
				
				// The selection border and padding are removed so they are not captured in the
				// image.
				if(bottomImageMenu.getVisibility() == View.VISIBLE) {
					deselectCurrentImage();
				}
				
		        File pictureFileDir = new File(Constant.MAIN_DIR);
		        if (!pictureFileDir.exists()) {
		        boolean isDirectoryCreated = pictureFileDir.mkdirs();
		        // A failed mkdirs is only logged, and the write further down then fails with an
		        // IOException that is caught and logged.
		        if(!isDirectoryCreated)
		            Log.i("ATG", "Can't create directory to save the image");
		        }
		     
		        
			        String filename = "";
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			        
			        
			        if(shareCollagePath == null) {
				        // The counter is stored before the file is written, so each save gets a
				        // new name, e.g. PE1.png and then PE2.png.
				        int nextID = prefs.getInt("PHOTO_ID", 0);
				        nextID++;
				        filename = pictureFileDir.getPath() + File.separator+"PE"+nextID+".png";
			
				        SharedPreferences.Editor editor = prefs.edit();
				        editor.putInt("PHOTO_ID", nextID);
				        editor.commit();
			        } else {
			        	filename = shareCollagePath;
			        	
			        	
			        	File tmpDir = new File(Constant.TMP_DIR);
				    	// The temp folder is created only for shares, since shared files go there.
				    	if(!tmpDir.exists()) {
				    		tmpDir.mkdirs();
				    	} 
			        	
			        }
		        
			        File pictureFile = new File(filename);
		 
		        // Renders the view at its current laid-out size, including overlays and the
		        // current ratio.
		        Bitmap bitmap = getBitmapFromView(drawView);
		        try {
		            pictureFile.createNewFile();
		            FileOutputStream oStream = new FileOutputStream(pictureFile);
		            // PNG is lossless, so the quality value of 100 has no effect.
		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
		            oStream.flush();
		            oStream.close();
		            
		            
		            // The old thumbnail is recycled and replaced by a 60 by 80 copy of the saved
		            // bitmap.
		            recycleImageBit(galleryImageView);
		            galleryImageView.setImageBitmap(ImageManager.getResizedBitmap(bitmap, 60, 80));
		            galleryThumb.setPath(filename);
		            
		            Toast.makeText(WorkSpaceActivity.this, "Saved in /sdcard/COLLAGE_PE", Toast.LENGTH_SHORT).show();
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        	Log.i("TAG", "There was an issue saving the image.");
		        }
		        
		        
		        // Puts the selection look back after capture, so the user still sees which picture
		        // is selected.
		        if(bottomImageMenu.getVisibility() == View.VISIBLE) {
					selectCurrentImage();
				}
		 
		        // Scanning makes the file appear in the device's media store; the completion
		        // callback does nothing.
		        scanGallery(WorkSpaceActivity.this, pictureFile.getAbsolutePath());
		 
			        
			}
		});
    }
	

	/**
	 * Draws the view's background onto a new ARGB_8888 bitmap, or white if it has none, then the
	 * view and its children on top.
	 */
	private Bitmap getBitmapFromView(View view) {
	  //Define a bitmap with the same size as the view
	  Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
	  //Bind a canvas to it
	  Canvas canvas = new Canvas(returnedBitmap);
	  //Get the view's background
	  Drawable bgDrawable =view.getBackground();
	  if (bgDrawable!=null) 
	    //has background drawable, then draw it on the canvas
	    bgDrawable.draw(canvas);
	   else 
	    //does not have background drawable, then draw white background on the canvas
	    canvas.drawColor(Color.WHITE);
	   // draw the view on the canvas
	  view.draw(canvas);
	  //return the bitmap
	  return returnedBitmap;
	} 
	
	/**
	 * Any exception from the scan request is only printed.
	 */
	private void scanGallery(Context cntx, String path) {
        try{
            MediaScannerConnection.scanFile(cntx, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
	
	// Saves the collage in the background while showing a progress dialog
	private class TaskExecuter extends AsyncTask<String,Void,String>{
		
		/**
		 * Created with the task and shown in onPreExecute; onPostExecute dismisses it if it is
		 * still showing.
		 */
		private ProgressDialog dialog = new ProgressDialog(WorkSpaceActivity.this);
		 
	    public TaskExecuter(){    
	       
	    }


	    @Override
	    protected String doInBackground(String... params) {         
	    	saveCollage();
	    	RateManager.manageRate(WorkSpaceActivity.this);
	        
	        // The result string is not read by onPostExecute.
	        return "Executed"; 	
	    }

		@Override
	    protected void onPostExecute(String result) {
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    }

	    @Override
	    protected void onPreExecute() {  
	    	dialog.setMessage("Saving ...");
	        dialog.show();
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {

	    }

	}
	
}
