// Stand-in for the pull-to-refresh library's OverscrollHelper.
package com.handmark.pulltorefresh.library;

/**
 * Lets a refreshable view's fling past its start or end show the pull-to-refresh header or footer
 * for a moment, then settle back.
 */
public final class OverscrollHelper {

    /** Overscroll of a view whose scroll range ends at 0 (a list scrolls its children, not itself). */
    static final int DEFAULT_SCROLL_RANGE = 0;

    /** How far from an edge still counts as being at the edge. */
    static final int FUZZY_THRESHOLD = 0;

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
            int deltaY, int scrollY, boolean isTouchEvent) {
        overScrollBy(view, deltaX, scrollX, deltaY, scrollY, DEFAULT_SCROLL_RANGE, isTouchEvent);
    }

    /**
     * Called from the refreshable view's overScrollBy. A touch overscroll is left to the pull gesture;
     * a fling (isTouchEvent false) past the start shows the header, past the end the footer, by the
     * overshoot halved and never more than the header's size. Back inside the range, the view settles.
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
            int deltaY, int scrollY, int scrollRange, boolean isTouchEvent) {
        if (view == null || isTouchEvent || !view.isPullToRefreshOverScrollEnabled()
                || view.isRefreshing()) {
            return;
        }
        PullToRefreshBase.Mode mode = view.getMode();
        int newScroll = scrollY + deltaY;
        if (newScroll < -FUZZY_THRESHOLD) {
            if (mode.showHeaderLoadingLayout()) {
                int max = view.getHeaderContentSize();
                view.setHeaderScroll(Math.max(newScroll / 2, -max));
                view.settleLater();
            }
        } else if (newScroll > scrollRange + FUZZY_THRESHOLD) {
            if (mode.showFooterLoadingLayout()) {
                int max = view.getFooterContentSize();
                view.setHeaderScroll(Math.min((newScroll - scrollRange) / 2, max));
                view.settleLater();
            }
        } else if (view.getScrollY() != 0) {
            view.smoothScrollTo(0);
        }
    }
}
