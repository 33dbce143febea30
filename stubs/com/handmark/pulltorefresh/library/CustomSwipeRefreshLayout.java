// Stand-in for the modified pull-to-refresh library's CustomSwipeRefreshLayout (around an X5 web view).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Swipe-to-refresh around a Tencent X5 web view. The X5 view is a frame whose page scrolls inside,
 * so whether the page is at its top is asked of the view given to {@link #setmChildViewGroup}
 * (getWebScrollY), not of the frame.
 */
public class CustomSwipeRefreshLayout extends CustomNormalSwipeRefreshLayout {

    private ViewGroup mChildViewGroup;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmChildViewGroup(ViewGroup childViewGroup) {
        this.mChildViewGroup = childViewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mChildViewGroup instanceof X5WebView) {
            X5WebView webView = (X5WebView) mChildViewGroup;
            return !webView.isEnableSwipe() || webView.getWebScrollY() > 0;
        }
        return super.canChildScrollUp();
    }
}
