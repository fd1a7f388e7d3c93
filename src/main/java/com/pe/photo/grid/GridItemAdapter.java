/*
 * Backs a grid of 36 dp square cells from an int array: colour swatches for type "B", drawable
 * resources for any other type.
 */
package com.pe.photo.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Items of a grid menu: "B" shows colour swatches, "S" sticker drawables.
 */
public class GridItemAdapter extends BaseAdapter {

	private Context context;

	private int[] items;

	private String type;

	public GridItemAdapter(Context context, int[] items, String type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (convertView == null) ? new ImageView(context) : (ImageView) convertView;
		// Converts 36 dp to pixels by the screen density, e.g. 72 px at density 2; the cast
		// truncates any fraction.
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		// The type is compared by value; anything other than "B" means the items are drawable ids.
		if ("B".equals(type)) {
			imageView.setBackgroundColor(items[position]);
		} else {
			imageView.setImageResource(items[position]);
		}
		return imageView;
	}
}
