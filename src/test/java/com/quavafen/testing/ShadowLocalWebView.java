package com.quavafen.testing;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView runs no pages. With @Config(shadows = ShadowLocalWebView.class) a WebView (also the
 * system WebView inside the X5 one) sends each http(s) page request to its server as a browser would: GET
 * with the additional headers of loadUrl, or POST with the body of postUrl (kept: getLastPostData). Then, on
 * the main looper, its clients hear onPageStarted, onReceivedError (server unreachable), onProgressChanged
 * 100 and onPageFinished. javascript: URLs are only recorded (getLastLoadedUrl, and all of them: getScripts).
 */
@Implements(WebView.class)
public class ShadowLocalWebView extends ShadowWebView {

    @RealObject
    private WebView realView;
    private byte[] lastPostData;
    private final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Keeps ShadowWebView's record, so getLastLoadedUrl and getLastAdditionalHttpHeaders still
        // report this load.
        super.loadUrl(url, additionalHttpHeaders);
        // javascript: URLs do not start with "http", so request ignores them and this list is
        // their only trace.
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
        }
        request(url, additionalHttpHeaders, null);
    }

    public List<String> getScripts() {
        return scripts;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Records the posted URL as the last loaded one, with no headers.
        super.loadUrl(url, null);
        lastPostData = postData;
        request(url, null, postData);
    }

    public byte[] getLastPostData() {
        return lastPostData;
    }

    private void request(final String url, Map<String, String> headers, byte[] body) {
        // Only http(s) URLs are requested; null, about:blank and javascript: URLs get no client
        // callbacks at all.
        if (url == null || !url.startsWith("http")) {
            return;
        }
        boolean reached;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            // Null headers are iterated as an empty map.
            for (Map.Entry<String, String> header : headers == null ? Map.<String, String>of().entrySet() : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // The request runs on the calling thread, so loadUrl blocks for up to 3 s connect plus
            // 5 s read.
            int code = connection.getResponseCode();
            // Status codes of 400 and up still count as reached; only an exception counts as
            // unreachable. getErrorStream may return null, hence the null check.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                while (in != null && in.read() >= 0) {
                    // the page is not shown
                }
            }
            connection.disconnect();
            reached = true;
        } catch (Exception e) {
            reached = false;
        }
        final boolean loaded = reached;
        // Callbacks are posted to the main looper, so tests see them only after idling it, as
        // LocalServerRule.await does.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Clients are read when the task runs, so a client set after loadUrl still hears this
            // load.
            WebViewClient client = getWebViewClient();
            WebChromeClient chrome = getWebChromeClient();
            if (client != null) {
                client.onPageStarted(realView, url, null);
                if (!loaded) {
                    client.onReceivedError(realView, WebViewClient.ERROR_CONNECT, "unreachable", url);
                }
            }
            if (chrome != null) {
                chrome.onProgressChanged(realView, 100);
            }
            if (client != null) {
                client.onPageFinished(realView, url);
            }
        });
    }
}
