package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Bar container (CompActionBar, WebActionBar) that tells a listener when it is tapped twice, e.g. to
 * scroll the page below back to the top. Taps on its buttons still go to the buttons.
 */
public class DoubleClickView extends FrameLayout {

	public interface OnDoubleClickListener {
		void onDoubleClick(DoubleClickView view);
	}

	private OnDoubleClickListener doubleClickListener;

	private final GestureDetector gestureDetector;

	public DoubleClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickListener != null) {
					doubleClickListener.onDoubleClick(DoubleClickView.this);
					return true;
				}
				return false;
			}
		});
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		this.doubleClickListener = listener;
	}

	/** Watches every touch without taking it, so the children keep their clicks. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Keeps receiving the gesture on the bar's empty space, so a second tap there is seen.
		return doubleClickListener != null;
	}
}
