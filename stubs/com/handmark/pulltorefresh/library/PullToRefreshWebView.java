// Stand-in for the pull-to-refresh library's PullToRefreshWebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * An android WebView with pull-to-refresh. A refresh ends by itself when the page reports 100%
 * progress (unless the app replaces the chrome client).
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
        WebView webView = new InternalWebView(context, attrs);
        webView.setId(NO_ID);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView webView = getRefreshableView();
        return webView.getScrollY() >= contentBottom(webView) - webView.getHeight();
    }

    @SuppressWarnings("deprecation")
    private static int contentBottom(WebView webView) {
        return (int) Math.floor(webView.getContentHeight() * webView.getScale());
    }

    /** Hands its fling overscroll to the pull-to-refresh layout. */
    final class InternalWebView extends WebView {

        InternalWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {
            boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshWebView.this, deltaX, scrollX, deltaY, scrollY,
                    Math.max(0, contentBottom(this) - getHeight()), isTouchEvent);
            return result;
        }
    }
}
