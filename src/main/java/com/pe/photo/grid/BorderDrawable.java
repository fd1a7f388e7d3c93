/*
 * Paints up to four filled strips inside its bounds, one per side, from the widths and colors
 * arrays indexed by the side constants. Every setter goes through set, which calls invalidateSelf
 * so the holding view redraws. Width-only and colour-only setters keep the other value, so a
 * colour given to a side of width 0 is stored but shows only once a width is set. The area between
 * the strips stays unpainted.
 */
package com.pe.photo.grid;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A box background that paints each side's border in that side's width and colour; a side of
 * width 0 has no border.
 */
public class BorderDrawable extends Drawable {

	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	/**
	 * Pixels, all 0 at first, so a new drawable paints nothing.
	 */
	private final int[] widths = new int[4];

	private final int[] colors = new int[4];

	private final Paint paint = new Paint();

	@Override
	public void draw(Canvas canvas) {
		// Left and right strips span the full height and are drawn last, so they cover the
		// corners: bounds 0, 0, 100, 50 with top 4 and left 2 give the left colour to x 0..1, y
		// 0..3.
		Rect b = getBounds();
		drawSide(canvas, TOP, b.left, b.top, b.right, b.top + widths[TOP]);
		drawSide(canvas, BOTTOM, b.left, b.bottom - widths[BOTTOM], b.right, b.bottom);
		drawSide(canvas, LEFT, b.left, b.top, b.left + widths[LEFT], b.bottom);
		drawSide(canvas, RIGHT, b.right - widths[RIGHT], b.top, b.right, b.bottom);
	}

	private void drawSide(Canvas canvas, int side, int left, int top, int right, int bottom) {
		if (widths[side] != 0) {
			paint.setColor(colors[side]);
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	private void set(int side, int width, int color) {
		widths[side] = width;
		colors[side] = color;
		invalidateSelf();
	}

	public void setTopBorder(int width, int color) { set(TOP, width, color); }
	public void setBottomBorder(int width, int color) { set(BOTTOM, width, color); }
	public void setLeftBorder(int width, int color) { set(LEFT, width, color); }
	public void setRightBorder(int width, int color) { set(RIGHT, width, color); }

	public void setTopBorderWidth(int width) { set(TOP, width, colors[TOP]); }
	public void setBottomBorderWidth(int width) { set(BOTTOM, width, colors[BOTTOM]); }
	public void setLeftBorderWidth(int width) { set(LEFT, width, colors[LEFT]); }
	public void setRightBorderWidth(int width) { set(RIGHT, width, colors[RIGHT]); }

	public void setTopBorderColor(int color) { set(TOP, widths[TOP], color); }
	public void setBottomBorderColor(int color) { set(BOTTOM, widths[BOTTOM], color); }
	public void setLeftBorderColor(int color) { set(LEFT, widths[LEFT], color); }
	public void setRightBorderColor(int color) { set(RIGHT, widths[RIGHT], color); }

	public int getTopBorderWidth() { return widths[TOP]; }
	public int getBottomBorderWidth() { return widths[BOTTOM]; }
	public int getLeftBorderWidth() { return widths[LEFT]; }
	public int getRightBorderWidth() { return widths[RIGHT]; }

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, since the inside is never painted and the colours may carry alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
