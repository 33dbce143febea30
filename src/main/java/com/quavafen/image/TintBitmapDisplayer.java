package com.quavafen.image;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded icon as a tintable drawable: in an ImageView it takes the view's image tint (set
 * by ImageTintUtils.tint, e.g. when a title bar changes colour), drawn over the icon's shape only.
 */
public class TintBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		View view = imageAware.getWrappedView();
		BitmapDrawable drawable = new BitmapDrawable(view != null ? view.getResources() : null, bitmap);
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			// SRC_IN draws the tint only where the icon has alpha. Views without a tint list keep
			// their own mode.
			if (imageView.getImageTintList() != null) {
				imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
			}
			imageView.setImageDrawable(drawable);
		} else {
			// Non-ImageView targets get the drawable through the wrapper, with no tint handling.
			imageAware.setImageDrawable(drawable);
		}
	}
}
