/*
 * Measures text with the view's own paint: width is the advance rounded up, height is the font's
 * bottom minus top, so top -30 and bottom 8 give 38 whatever the text.
 */
package com.cv.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class UIHelper {

	/**
	 * @return {width, height} in pixels of the text drawn with the view's paint
	 */
	public static int[] getTextViewSizeFromText(String text, TextView textView) {
		Paint paint = textView.getPaint();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return new int[] { (int) Math.ceil(paint.measureText(text)), metrics.bottom - metrics.top };
	}
}
