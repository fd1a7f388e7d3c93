/*
 * Shows each string in a simple_list_item_1 row; PickGridActivity feeds it the grid names.
 */
package com.pe.photo.grid;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Items of a text grid menu, such as the ratios.
 */
public class GridRatioItemAdapter extends ArrayAdapter<String> {

	public GridRatioItemAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
