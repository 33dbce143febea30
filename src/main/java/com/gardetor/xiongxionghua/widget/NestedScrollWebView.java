/*
 * A WebView that acts as a nested-scrolling child, so a parent can take vertical drags both before
 * and after the page scrolls. onTouchEvent turns each gesture into nested-scroll calls. DOWN
 * starts a vertical nested scroll, MOVE offers the drag to the parent before and after the page's
 * own share, and UP, CANCEL or a second pointer stops it. Each of these calls is passed on to a
 * NestedScrollingChildHelper made in initialize. lastTouchY and nestedYOffset carry state between
 * the events of one gesture. onScrollChanged reports each scroll delta to an optional callback.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * Y of the last touch, corrected for how far the parent moved this view, so each MOVE's delta
     * measures only finger travel.
     */
    private int lastTouchY;

    /**
     * Running total of the window offsets the parent applied during the current gesture. It is
     * added to every incoming event.
     */
    private int nestedYOffset;

    /**
     * Output array reused on every dispatch. Index 1 holds the vertical offset of this view in the
     * window.
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Output array reused on every pre-scroll. Index 1 holds how much of the vertical delta the
     * parent consumed.
     */
    private final int[] scrollConsumed = new int[2];

    private ScrollChangedCallback scrollChangedCallback;

    private NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(Context context) {
        super(context);
        initialize();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // The helper has to exist before the next call, because setNestedScrollingEnabled
        // delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // The copy, not the caller's event, receives the parent's offsets during MOVE, on top of
        // the total offset of the gesture so far.
        MotionEvent trackedEvent = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            // Reset at the start of each gesture, so offsets from the previous one are not applied
            // again.
            nestedYOffset = 0;
        }
        // The raw Y is read before the offset is added, so deltas and lastTouchY stay in
        // untranslated coordinates.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedYOffset);
        trackedEvent.offsetLocation(0, nestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                ret = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastTouchY 300 and eventY 280
                // give a delta of 20.
                int deltaY = lastTouchY - eventY;
                // The parent gets the first claim. Whatever it consumed is removed from the delta.
                // How far it moved this view is added to the copied event and to the gesture
                // total.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }
                lastTouchY = eventY - scrollOffset[1];
                final int oldY = getScrollY();
                // Clamps the page's share so the scroll never goes above the top. With oldY 10 and
                // deltaY -30, the page takes -10 and the remaining -20 is reported to the parent
                // as unconsumed.
                final int scrolledDeltaY = Math.max(0, oldY + deltaY) - oldY;
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, scrollOffset)) {
                    lastTouchY -= scrollOffset[1];
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }
                // The corrected copy, not the original event, is what the WebView scrolls by. The
                // copy is recycled afterwards.
                ret = super.onTouchEvent(trackedEvent);
                trackedEvent.recycle();
                break;
            // A second finger ends the nested scroll the same way a lift or cancel does.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                ret = super.onTouchEvent(event);
                break;
        }

        return ret;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            // Passes on only the change since the last scroll position, not the absolute position.
            scrollChangedCallback.onScrolled(l - oldl, t - oldt);
        }
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return scrollChangedCallback;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback onScrollChangedCallback) {
        this.scrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Receives the horizontal and vertical scroll change each time the page scrolls.
     */
    public static interface ScrollChangedCallback {
        void onScrolled(int dx, int dy);
    }
}
