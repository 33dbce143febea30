/*
 * Hands a page's file-upload request from the X5 WebView to the FileChooserCallback given at
 * construction, for both the older single-Uri openFileChooser entry and the Uri-array
 * onShowFileChooser entry. With no callback, the older entry answers null at once and the newer
 * one declines.
 */
package com.quavafen.webview;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView的WebChromeClient：把网页的文件选择(input type=file)交给容器处理，
 * 进度和定位由使用者重写 onProgressChanged / onGeolocationPermissionsShowPrompt
 */
public class BaseWebChromeClient extends WebChromeClient {

    public interface FileChooserCallback {
        /** Android 4.x 的文件选择 */
        void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType);

        /** Android 5.0 以上的文件选择 */
        void openFileChooser(ValueCallback<Uri[]> valueCallback);
    }

    private FileChooserCallback callback;

    public BaseWebChromeClient(FileChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        if (callback != null) {
            callback.openFileChooser(uploadFile, acceptType);
        } else {
            uploadFile.onReceiveValue(null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning true commits the callback to answering filePathCallback later; returning false
        // leaves the request unhandled by this client.
        if (callback == null) {
            return false;
        }
        callback.openFileChooser(filePathCallback);
        return true;
    }
}
