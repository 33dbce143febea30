package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Bar container that CompActionBar and WebActionBar extend.
 */
public class DoubleClickView extends FrameLayout {

	/**
	 * Only constructor; subclasses must supply a defStyle, such as 0.
	 */
	public DoubleClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
