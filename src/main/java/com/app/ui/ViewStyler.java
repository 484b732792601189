/*
 * CENTER_CROP fills the view and crops any overflow, and with adjustViewBounds off the view's size
 * does not follow the image's aspect ratio.
 */
package com.app.ui;

import android.widget.ImageView;

/**
 * 头像和照片格子的统一样式。
 */
public class ViewStyler {

	public static void applyStyle(ImageView view) {
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setAdjustViewBounds(false);
	}
}
