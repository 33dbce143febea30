/*
 * Static helpers shared by pages on both the system WebView and the X5 WebView, most of them in
 * matching pairs of overloads. They cover setting up WebView features, handing non-web urls to
 * other apps, and adding or removing the JS interface by origin as the page navigates. They also
 * post JSON bodies and tear a WebView down in a fixed order. Origin checks compare scheme, host
 * and port against the url the app first opened.
 */
package com.quavafen.webview.appinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * WebView的公共设置和操作（系统WebView和X5 WebView各一份）
 */
public class WebViewInterfaceUtils {

    /** JS接口的名字 */
    public static final String JS_INTERFACE_NAME = "Platform";

    /**
     * 打开网页需要的功能：javascript、DOM storage、数据库、文件访问、定位、自适应屏幕
     */
    public static void setFullFunctionForWebView(Context context, WebView webView) {
        // A null WebView is ignored, so callers can pass one that may not exist yet.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from Lollipop on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (context != null) {
            // Geolocation permissions are stored under the app's private files folder; with no
            // Context this step is skipped.
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        }
    }

    /**
     * Same settings as the system overload, applied to the X5 WebSettings.
     */
    public static void setFullFunctionForWebView(Context context, com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) {
            return;
        }
        com.tencent.smtt.sdk.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (context != null) {
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        }
    }

    /**
     * 网页内跳转的url不是网页（tel:、mailto:、intent:、其他应用的scheme）时交给系统打开
     *
     * @return true 已处理，WebView不再加载该url
     */
    public static boolean handleUrlIntent(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // Lower-casing is used only to test the scheme; the url itself is parsed as written.
        String lower = url.trim().toLowerCase();
        // These schemes stay with the WebView, and false lets it load them as usual.
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:")
                || lower.startsWith("data:")) {
            return false;
        }
        try {
            Intent intent;
            if (lower.startsWith("intent:")) {
                // The intent: url is parsed into a full Intent. BROWSABLE is then added and any
                // explicit component or selector is cleared, so it is resolved only by its action,
                // data and categories.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // NEW_TASK is required because the Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有能打开的应用：不交给WebView（否则显示错误页）
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 网页内跳转到url前调用：和应用打开的网页appUrl同源（scheme、host、port相同）的网页可以使用JS接口，
     * 其他网站的网页不能使用（移除JS接口，回到同源网页时再加上；下一个网页加载时生效）
     */
    public static void bindJsInterface(WebView webView, Object jsInterface, String appUrl, String url) {
        if (isSameOrigin(appUrl, url)) {
            webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        } else {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    public static void bindJsInterface(com.tencent.smtt.sdk.WebView webView, Object jsInterface, String appUrl, String url) {
        if (isSameOrigin(appUrl, url)) {
            webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        } else {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    /**
     * 返回上一个网页（调用前canGoBack()为true），JS接口按上一个网页是否和appUrl同源加上或移除
     */
    public static void goBack(WebView webView, Object jsInterface, String appUrl) {
        WebBackForwardList list = webView.copyBackForwardList();
        // The previous entry's url is read before goBack(), so the interface state matches the
        // page being returned to.
        bindJsInterface(webView, jsInterface, appUrl, list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl());
        webView.goBack();
    }

    public static void goBack(com.tencent.smtt.sdk.WebView webView, Object jsInterface, String appUrl) {
        com.tencent.smtt.sdk.WebBackForwardList list = webView.copyBackForwardList();
        bindJsInterface(webView, jsInterface, appUrl, list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl());
        webView.goBack();
    }

    /**
     * url和appUrl是否同源：scheme、host、port都相同
     */
    public static boolean isSameOrigin(String appUrl, String url) {
        // A null url on either side is never same-origin, so the interface gets removed.
        if (appUrl == null || url == null) {
            return false;
        }
        Uri app = Uri.parse(appUrl.trim());
        Uri target = Uri.parse(url.trim());
        return equalsIgnoreCase(app.getScheme(), target.getScheme())
                && equalsIgnoreCase(app.getHost(), target.getHost()) && app.getPort() == target.getPort();
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        // Two null parts count as equal, so urls without a host still match each other.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * POST方式打开url，请求体是data的JSON文本
     */
    public static void postUrlData(WebView webView, String url, JSONObject data) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.postUrl(url, toBytes(data));
        }
    }

    public static void postUrlData(com.tencent.smtt.sdk.WebView webView, String url, JSONObject data) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.postUrl(url, toBytes(data));
        }
    }

    private static byte[] toBytes(JSONObject data) {
        // A null body is sent as {}.
        String text = data == null ? "{}" : data.toString();
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 always exists on Android, so this platform-default fallback only satisfies the
            // checked exception.
            return text.getBytes();
        }
    }

    /**
     * 释放WebView：停止加载，移除JS接口，从界面上移除后销毁
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // Loading stops and the interface is removed first, so no page script can reach the
            // bridge during teardown. The view is detached from its parent before destroy(), and
            // any failure is logged and swallowed.
            webView.stopLoading();
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyWebView(com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // Same teardown steps as the system overload, for an X5 WebView.
            webView.stopLoading();
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
