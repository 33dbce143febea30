// Stand-in for the modified pull-to-refresh library's PullToRefreshX5WebView (Tencent X5 web view).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * A Tencent X5 WebView with pull-to-refresh; the X5 view reports its page scroll through
 * getWebScrollY. A refresh reloads the page and ends when the page reports 100% progress.
 */
public class PullToRefreshX5WebView extends PullToRefreshBase<WebView> {

    private final WebChromeClient completeOnLoad = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                onRefreshComplete();
            }
        }
    };

    public PullToRefreshX5WebView(Context context) {
        super(context);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshX5WebView(Context context, Mode mode) {
        super(context, mode);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    public PullToRefreshX5WebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        getRefreshableView().setWebChromeClient(completeOnLoad);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        webView.setId(NO_ID);
        return webView;
    }

    @Override
    boolean isReadyForPull() {
        return getRefreshableView().getWebScrollY() == 0;
    }

    @Override
    void refresh() {
        getRefreshableView().reload();
    }
}
