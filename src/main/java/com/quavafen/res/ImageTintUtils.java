package com.quavafen.res;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints an ImageView's icon with one colour, over the icon's shape only. The tint stays on the view,
 * so an image set later (e.g. loaded from the network) is tinted too.
 */
public class ImageTintUtils {

	public static void tint(ImageView imageView, int color) {
		if (imageView == null) {
			return;
		}
		// SRC_IN keeps the icon's alpha and replaces its colours. It needs API 21 or later.
		imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
		imageView.setImageTintList(ColorStateList.valueOf(color));
	}
}
