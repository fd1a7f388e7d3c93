/*
 * Lists every .jpg, .jpeg or .png under external storage as a 120 px thumbnail and lets the user
 * tap to toggle a selection. findPictures fills paths and thumbs side by side during onCreate; the
 * adapter draws thumbs and checks the path at the same index against selected. Next copies
 * selected, in tap order, into Session.selectedImages and then either returns to the workspace or
 * opens PickGridActivity, depending on Session.comingSite.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cv.image.gallery.DirTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: the pictures on the device, to select for the collage.
 */
public class GalleryActivity extends Activity {

	// Log Tag
	private static final String TAG = "GalleryActivity";

	private static final int THUMB_SIZE = 120;

	/**
	 * paths.get(i) is the file of thumbs.get(i); findPictures keeps the two lists the same length.
	 */
	private List<String> paths = new ArrayList<String>();

	private List<Bitmap> thumbs = new ArrayList<Bitmap>();

	// selected paths, in the order they were tapped
	private List<String> selected = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);

		findPictures(Environment.getExternalStorageDirectory());

		final int activeColorBg = getResources().getColor(R.color.ui_active_bg);
		final ArrayAdapter<Bitmap> adapter = new ArrayAdapter<Bitmap>(this, 0, thumbs) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (convertView == null) ? new ImageView(GalleryActivity.this) : (ImageView) convertView;
				imageView.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
				imageView.setImageBitmap(getItem(position));
				// A selected picture is framed in the active colour.
				boolean isSelected = selected.contains(paths.get(position));
				imageView.setBackgroundColor(isSelected ? activeColorBg : Color.TRANSPARENT);
				// The 8 px padding lets the background colour show as a frame around the
				// thumbnail.
				int padding = isSelected ? 8 : 0;
				imageView.setPadding(padding, padding, padding, padding);
				return imageView;
			}
		};

		GridView gridView = (GridView) findViewById(R.id.gallery_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String path = paths.get(position);
				// remove returns false when the path was not selected, so one tap selects and a
				// second deselects; taps on 2, 0, 1, 1 leave pictures 2 then 0.
				if (!selected.remove(path)) {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				next();
			}
		});
	}

	/**
	 * Walks the folders below dir for picture files and makes their thumbnails.
	 */
	private void findPictures(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable folder, which ends that branch of the walk.
		if (files == null) {
			return;
		}
		// Sorted by path, so thumbnails appear in name order; pic0, pic1 and pic2 take positions
		// 0, 1 and 2.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findPictures(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				try {
					Bitmap bitmap = ImageManager.getBitmapFromSDCard(file.getPath());
					thumbs.add(ImageManager.getResizedBitmap(bitmap, THUMB_SIZE, THUMB_SIZE));
					// Added only after the thumbnail succeeded, so a file that fails to decode
					// adds to neither list.
					paths.add(file.getPath());
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		}
	}

	private void next() {
		// Replaces the previous selection entirely rather than adding to it.
		Session.selectedImages.clear();
		for (String path : selected) {
			DirTO dir = new DirTO();
			dir.setPath(path);
			Session.selectedImages.add(dir);
		}

		// From the workspace's gallery button: its onResume redraws the frame with this selection.
		if (Session.comingSite != null && Session.comingSite.equals(Constant.COMING_SITE.WS)) {
			finish();
		} else {
			startActivity(new Intent(this, PickGridActivity.class));
		}
	}
}
