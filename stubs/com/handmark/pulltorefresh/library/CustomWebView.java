// Stand-in for the modified pull-to-refresh library's CustomWebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * An android WebView that reports its vertical scroll position to an {@link OnScrollChangedCallback},
 * and says whether a swipe-to-refresh parent may start a pull on it.
 */
public class CustomWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    private boolean enableSwipe = true;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    /** false: a CustomNormalSwipeRefreshLayout around this view starts no pull. */
    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    public boolean isEnableSwipe() {
        return enableSwipe;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(t);
        }
    }
}
