/*
 * Connects the X5 web view to the page bridge's shared logic, carrying out its page events,
 * refresh switch, script loading and release on the views held here. Both views are set after
 * construction and may still be null, so script loading and the refresh switch first check for
 * null.
 */
package com.quavafen.webview.appinterface;

import android.app.Activity;

import com.gardetor.xiongxionghua.fragment.BaseFragment;
import com.gardetor.xiongxionghua.widget.SwipeRefreshX5WebView;
import com.quavafen.webview.WebViewContainer;
import com.quavafen.webview.WebViewListener;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView的JS接口"Platform"
 */
public class X5WebAppInterface extends BaseWebAppInterface {

    /**
     * Set through setWebView; it is null until then and again after releaseViews, and loadJs then
     * does nothing.
     */
    private WebView webView;
    private SwipeRefreshX5WebView pullToRefreshWebView;

    public X5WebAppInterface(Activity activity) {
        super(activity);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setPullToRefreshWebView(SwipeRefreshX5WebView pullToRefreshWebView) {
        this.pullToRefreshWebView = pullToRefreshWebView;
    }

    @Override
    protected void dispatchPageEvent(int mode, String iconColor, String textColor, String backgroundColor,
                                     String titleImg, String scrolledColor) {
        // Receivers are tried in this order: a BaseFragment container, then the activity as
        // WebViewContainer, then as WebViewListener. If none matches, the event is dropped.
        if (container instanceof BaseFragment) {
            ((BaseFragment) container).dispatchWebAction(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        } else if (activity instanceof WebViewContainer) {
            ((WebViewContainer) activity).setX5ActionBarMode(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        } else if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onPageEvent(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        }
    }

    @Override
    protected void applyRefreshEnable(boolean enable) {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setRefreshEnable(enable);
        }
    }

    @Override
    protected void loadJs(String script) {
        if (webView != null) {
            // The script goes to loadUrl exactly as given; no prefix is added here.
            webView.loadUrl(script);
        }
    }

    @Override
    protected void releaseViews() {
        // The views are no longer referenced after release, and later calls do nothing because of
        // the null checks.
        webView = null;
        pullToRefreshWebView = null;
    }
}
