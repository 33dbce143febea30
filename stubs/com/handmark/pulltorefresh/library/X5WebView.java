// Stand-in for the modified pull-to-refresh library's X5WebView (a Tencent X5 web view).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * A Tencent X5 WebView that reports its page's vertical scroll position to an
 * {@link OnScrollChangedCallback}, and says whether a swipe-to-refresh parent may start a pull on it.
 * The X5 view is a frame around the real web view, so its page scroll is getWebScrollY, not getScrollY.
 */
public class X5WebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    private boolean enableSwipe = true;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    /** false: a CustomSwipeRefreshLayout around this view starts no pull. */
    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    public boolean isEnableSwipe() {
        return enableSwipe;
    }

    /** The X5 SDK calls this with the inner web view's scroll values when the page scrolls. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(t);
        }
    }
}
