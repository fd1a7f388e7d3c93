/*
 * Shows each typeface as the sample word "Abc" in a simple_list_item_1 row.
 */
package com.pe.photo.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Items of the font grid: a sample word in each font.
 */
public class GridFontItemAdapter extends ArrayAdapter<Typeface> {

	public GridFontItemAdapter(Context context, Typeface[] typeFaces) {
		super(context, android.R.layout.simple_list_item_1, typeFaces);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates a TextView and fills it from the Typeface's toString; text and
		// typeface are then overwritten, on recycled views too.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText("Abc");
		textView.setTypeface(getItem(position));
		return textView;
	}
}
