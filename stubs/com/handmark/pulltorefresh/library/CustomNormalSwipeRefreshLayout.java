// Stand-in for the modified pull-to-refresh library's CustomNormalSwipeRefreshLayout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe-to-refresh around a web page. A gesture that starts mostly sideways stays with the page
 * (carousels, sliders), and a {@link CustomWebView} child with swipe turned off starts no pull.
 */
public class CustomNormalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean horizontalGesture;

    public CustomNormalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!horizontalGesture && dx > touchSlop && dx > dy) {
                    horizontalGesture = true;
                }
                if (horizontalGesture) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CustomWebView && !((CustomWebView) child).isEnableSwipe()) {
                return true;
            }
        }
        return super.canChildScrollUp();
    }
}
