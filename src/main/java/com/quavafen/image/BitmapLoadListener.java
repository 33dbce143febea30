package com.quavafen.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener that sets the loaded bitmap as the background of the given view (e.g. a
 * title bar whose background is an image URL). A failed or cancelled load leaves it unchanged.
 */
public class BitmapLoadListener extends SimpleImageLoadingListener {

	private final View targetView;

	public BitmapLoadListener(View targetView) {
		this.targetView = targetView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The loader's view argument is ignored; the background always goes to targetView, which
		// may be null.
		if (targetView != null && loadedImage != null) {
			targetView.setBackground(new BitmapDrawable(targetView.getResources(), loadedImage));
		}
	}
}
