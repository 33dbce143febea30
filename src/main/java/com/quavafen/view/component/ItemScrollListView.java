/*
 * A pull-to-refresh list that swaps in its own inner ListView and, for pulls from the start, its
 * own loading layout. The inner list reports overscroll to OverscrollHelper along with the outer
 * view. It also declines to intercept moves that are more horizontal than vertical. getListScrollY
 * estimates how far the list has scrolled from row heights it caches while rows are at the top.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.gardetor.xiongxionghua.widget.GableLoadingLayout;

import java.util.Dictionary;
import java.util.Hashtable;

public class ItemScrollListView extends PullToRefreshListView {

	/**
	 * Maps an adapter position to the height that row had when it was last seen as the first
	 * visible row.
	 */
	private Dictionary<Integer,Integer> cachedHeights = new Hashtable<Integer, Integer>();
	
	public ItemScrollListView(Context context) {
		super(context);
	}

	public ItemScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void onScrollReset(){}
	
	public int getListScrollY(){
		int y = 0;
		ListView listView = getRefreshableView();
		View topRow = listView.getChildAt(0);
		if(topRow != null){
			int topPosition = listView.getFirstVisiblePosition();
			// Rows above the first visible one that were never cached add nothing to the total.
			// E.g. with cached heights 100 and 120 for rows 0 and 1, and row 2 at the top with top
			// -30: y = 30 + 100 + 120 = 250.
			y = - topRow.getTop();
			cachedHeights.put(topPosition, topRow.getHeight());
			for(int i=0; i<topPosition;i++)
			if(cachedHeights.get(i) != null)
				y = cachedHeights.get(i) + y ;
		}
		return y;
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context,
			com.handmark.pulltorefresh.library.PullToRefreshBase.Mode mode,
			TypedArray attrs) {
		// Only the start end gets GableLoadingLayout; the other end keeps the library default.
		if(mode == Mode.PULL_FROM_START){
			return new GableLoadingLayout(context, mode, attrs);
		}
		return super.createLoadingLayout(context, mode, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new VerticalScroollListView(context, attrs);
	}

	protected class VerticalScroollListView extends
			PullToRefreshListView.InternalListView {
		private float lastTouchX = 0f;
		private float lastTouchY = 0f;

		public VerticalScroollListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Passes the outer view so the helper can act on the pull-to-refresh container; the
			// list's own overScrollBy result is returned unchanged.
			OverscrollHelper.overScrollBy(ItemScrollListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return returnValue;
		}

		@Override
		public boolean onInterceptTouchEvent(final MotionEvent ev) {
			// Let mostly horizontal moves pass through instead of
			// intercepting them for vertical scrolling
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Deltas are measured from the down point, not from the previous move, e.g. a move
				// of 40 across and 10 down is not intercepted.
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				final float dx = ev.getX() - lastTouchX;
				final float dy = ev.getY() - lastTouchY;

				if (Math.abs(dx) > Math.abs(dy)) {
					// If the user is scrolling more horizontally than
					// vertically, don't intercept this event.
					return false;
				}
				break;
			}

			return super.onInterceptTouchEvent(ev);
		}
	}

}
