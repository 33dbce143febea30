// Stands in for the Android support library (v4 NestedScrollingChildHelper): finds a nested-scrolling parent and hands the scroll steps to the platform ViewParent callbacks.
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {
    private final View view;
    private ViewParent parent;
    private boolean enabled;
    private final int[] loc = new int[2];

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // Switching an enabled helper to enabled again keeps its nested scroll going here, whereas
        // the support library's helper stops the nested scroll whenever it is enabled at the time
        // of the call.
        if (this.enabled && !enabled) stopNestedScroll();
        this.enabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return enabled;
    }

    public boolean hasNestedScrollingParent() {
        return parent != null;
    }

    public boolean startNestedScroll(int axes) {
        if (parent != null) return true;
        if (!enabled) return false;
        View child = view;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p.onStartNestedScroll(child, view, axes)) {
                parent = p;
                p.onNestedScrollAccepted(child, view, axes);
                return true;
            }
            if (p instanceof View) child = (View) p;
        }
        return false;
    }

    public void stopNestedScroll() {
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parent = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (!enabled || parent == null) return false;
        if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
            if (offsetInWindow != null) offsetInWindow[0] = offsetInWindow[1] = 0;
            return false;
        }
        view.getLocationInWindow(loc);
        int x = loc[0], y = loc[1];
        parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        moved(x, y, offsetInWindow);
        return true;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (!enabled || parent == null) return false;
        if (dx == 0 && dy == 0) {
            if (offsetInWindow != null) offsetInWindow[0] = offsetInWindow[1] = 0;
            return false;
        }
        view.getLocationInWindow(loc);
        int x = loc[0], y = loc[1];
        int[] c = consumed != null ? consumed : new int[2];
        c[0] = c[1] = 0;
        parent.onNestedPreScroll(view, dx, dy, c);
        moved(x, y, offsetInWindow);
        return c[0] != 0 || c[1] != 0;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return enabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return enabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private void moved(int x, int y, int[] offsetInWindow) {
        if (offsetInWindow == null) return;
        view.getLocationInWindow(loc);
        offsetInWindow[0] = loc[0] - x;
        offsetInWindow[1] = loc[1] - y;
    }
}
