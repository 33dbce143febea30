// Stand-in for the pull-to-refresh library's OverscrollHelper.
package com.handmark.pulltorefresh.library;

/**
 * Lets a refreshable view's fling past its top show the pull-to-refresh header for a moment, then
 * settle back.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /**
     * Called from the refreshable view's overScrollBy. A touch overscroll is left to the pull gesture;
     * a fling (isTouchEvent false) past the top shows the header, by half the overshoot and never more
     * than the header's size. Back inside the range, the view settles.
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
            int deltaY, int scrollY, boolean isTouchEvent) {
        if (view == null || isTouchEvent || view.isRefreshing()) {
            return;
        }
        // Only the top is handled here; the library also overscrolls past the end.
        int newScroll = scrollY + deltaY;
        if (newScroll < 0) {
            view.setHeaderScroll(Math.max(newScroll / 2, -view.getHeaderContentSize()));
            view.settleLater();
        } else if (view.getScrollY() != 0) {
            view.smoothScrollTo(0);
        }
    }
}
