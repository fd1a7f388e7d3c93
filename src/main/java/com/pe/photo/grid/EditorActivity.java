/*
 * Shows the picture left in Session.bitmap and lets the user pick one of four colour matrices for
 * it. Each effect button filters Session.bitmap into a new bitmap kept in result; only Done writes
 * result back through Session.setBitmap and sets comingSite before finishing.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Colour effects on the picture of the selected box, which WorkSpaceActivity hands in as
 * Session.bitmap.
 */
public class EditorActivity extends Activity {

	private static final int[] EFFECT_IDS = { R.id.effect_original, R.id.effect_grey, R.id.effect_sepia,
			R.id.effect_negative };

	/**
	 * Four by five colour matrices in row order, one row per output R, G, B, A with a constant in
	 * the fifth column; EFFECTS[i] belongs to EFFECT_IDS[i], so both arrays need the same length
	 * and order.
	 */
	private static final float[][] EFFECTS = {
			{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 },
			{ -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 } };

	private Bitmap result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);

		final ImageView imageView = (ImageView) findViewById(R.id.editor_image);
		// Starts as the incoming picture, so Done without any effect hands it back unchanged.
		result = Session.bitmap;
		imageView.setImageBitmap(result);

		for (int i = 0; i < EFFECT_IDS.length; i++) {
			final float[] effect = EFFECTS[i];
			findViewById(EFFECT_IDS[i]).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Always filters Session.bitmap rather than result, so effects replace each
					// other instead of stacking.
					result = applyEffect(Session.bitmap, effect);
					imageView.setImageBitmap(result);
				}
			});
		}

		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// WorkSpaceActivity.onResume puts the result into the selected box.
				Session.setBitmap(result);
				Session.comingSite = Constant.COMING_SITE.IMAGE_EDITOR;
				finish();
			}
		});
	}

	private Bitmap applyEffect(Bitmap source, float[] effect) {
		Bitmap edited = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// The negative matrix turns each channel c into 255 - c, so red comes out cyan; the source
		// bitmap is only read.
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(effect)));
		new Canvas(edited).drawBitmap(source, 0, 0, paint);
		return edited;
	}
}
