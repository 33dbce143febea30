// Stand-in for the pull-to-refresh library's PullToRefreshWebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * An android WebView with pull-to-refresh: a refresh reloads the page and ends when the page
 * reports 100% progress (unless the app replaces the chrome client).
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    private final WebChromeClient completeOnLoad = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                onRefreshComplete();
            }
        }
    };

    public PullToRefreshWebView(Context context) {
        super(context);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain WebView with no id, unlike the library, which builds an internal subclass that
        // passes fling overscroll to OverscrollHelper and gives it the id R.id.webview.
        WebView webView = new WebView(context, attrs);
        webView.setId(NO_ID);
        return webView;
    }

    @Override
    boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    void refresh() {
        getRefreshableView().reload();
    }
}
