/*
 * Holds the file path of one picture the user picked; GalleryActivity.next builds one of these per
 * selected picture for Session.selectedImages.
 */
package com.cv.image.gallery;

/**
 * A picture file of the gallery.
 */
public class DirTO {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
