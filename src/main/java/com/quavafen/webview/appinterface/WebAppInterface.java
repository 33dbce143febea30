/*
 * Binds the shared JS bridge to a system WebView and its pull-to-refresh wrapper, both set by the
 * host after construction. Page events are routed to the container in priority order, scripts run
 * through loadUrl, and releaseViews drops both views when the bridge is destroyed.
 */
package com.quavafen.webview.appinterface;

import android.app.Activity;
import android.webkit.WebView;

import com.gardetor.xiongxionghua.fragment.BaseFragment;
import com.gardetor.xiongxionghua.widget.SwipeRefreshWebView;
import com.quavafen.webview.WebViewContainer;
import com.quavafen.webview.WebViewListener;

/**
 * 系统WebView的JS接口"Platform"
 */
public class WebAppInterface extends BaseWebAppInterface {

    private WebView webView;
    private SwipeRefreshWebView pullToRefreshWebView;

    public WebAppInterface(Activity activity) {
        super(activity);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setPullToRefreshWebView(SwipeRefreshWebView pullToRefreshWebView) {
        this.pullToRefreshWebView = pullToRefreshWebView;
    }

    @Override
    protected void dispatchPageEvent(int mode, String iconColor, String textColor, String backgroundColor,
                                     String titleImg, String scrolledColor) {
        // Only the first match receives the event: a BaseFragment container, then an Activity that
        // is a WebViewListener, then an Activity that is a WebViewContainer. If none matches, the
        // event is dropped.
        if (container instanceof BaseFragment) {
            ((BaseFragment) container).dispatchWebAction(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        } else if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onPageEvent(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        } else if (activity instanceof WebViewContainer) {
            ((WebViewContainer) activity).setActionBarMode(mode, iconColor, textColor, backgroundColor,
                    titleImg, scrolledColor, webView);
        }
    }

    @Override
    protected void applyRefreshEnable(boolean enable) {
        // Before setPullToRefreshWebView or after release, the switch is ignored.
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setRefreshEnable(enable);
        }
    }

    @Override
    protected void loadJs(String script) {
        // Scripts are run as javascript: urls through loadUrl; without a WebView they are dropped.
        if (webView != null) {
            webView.loadUrl(script);
        }
    }

    @Override
    protected void releaseViews() {
        webView = null;
        pullToRefreshWebView = null;
    }
}
