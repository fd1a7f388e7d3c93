/*
 * A public-field record of one grid layout, built for Constant.GRID_MENU and listed by name in
 * PickGridActivity.
 */
package com.pe.photo.grid;

/**
 * A grid of the collage, as WorkSpaceActivity.drawFrame draws it.
 */
public class FrameTO {

	public int id;

	public String name;

	// 1: columns, 2: bands side by side, 3: columns of split sub rows
	public int type;

	/**
	 * Number of columns, or of bands for type 2; colPercent and row have this many entries in
	 * every GRID_MENU frame.
	 */
	public int col;

	// share of the frame for each column (type 2: each band); the entries sum to 1
	public float[] colPercent;

	// inner boxes of each column; 0 makes the column itself an image box
	public int[] row;

	// type 3 only: one entry for each inner row of all columns together
	public int[] subrows;

	/**
	 * Null in the type 1 and 2 frames of Constant.GRID_MENU; in type 3 it has as many entries as
	 * subrows.
	 */
	public float[] rowPercent;

	public FrameTO(int id, String name, int type, int col, float[] colPercent, int[] row, int[] subrows,
			float[] rowPercent) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.col = col;
		this.colPercent = colPercent;
		this.row = row;
		this.subrows = subrows;
		this.rowPercent = rowPercent;
	}
}
