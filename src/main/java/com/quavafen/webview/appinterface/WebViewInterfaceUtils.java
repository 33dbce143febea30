package com.quavafen.webview.appinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (context != null) {
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        }
    }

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
        String lower = url.trim().toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:")
                || lower.startsWith("data:")) {
            return false;
        }
        try {
            Intent intent;
            if (lower.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有能打开的应用：不交给WebView（否则显示错误页）
            e.printStackTrace();
        }
        return true;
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
        String text = data == null ? "{}" : data.toString();
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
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
