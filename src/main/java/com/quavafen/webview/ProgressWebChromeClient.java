/*
 * Does the same job as the X5 client, for the system android.webkit WebView. It passes a page's
 * file-upload request to the FileChooserCallback given at construction, through either the
 * single-Uri openFileChooser or the Uri-array onShowFileChooser. With no listener, the request is
 * answered with null or declined.
 */
package com.quavafen.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 系统WebView的WebChromeClient：把网页的文件选择(input type=file)交给容器处理，
 * 进度和定位由使用者重写 onProgressChanged / onGeolocationPermissionsShowPrompt
 */
public class ProgressWebChromeClient extends WebChromeClient {

    public interface FileChooserCallback {
        /** Android 4.x 的文件选择 */
        void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType);

        /** Android 5.0 以上的文件选择 */
        void openFileChooser(ValueCallback<Uri[]> valueCallback);
    }

    private FileChooserCallback listener;

    public ProgressWebChromeClient(FileChooserCallback listener) {
        this.listener = listener;
    }

    // Android 4.1 - 4.4 (隐藏接口，系统按名字调用)
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // capture is dropped, and only the accept type is forwarded; a null listener still gets
        // uploadFile answered with null.
        if (listener != null) {
            listener.openFileChooser(uploadFile, acceptType);
        } else {
            uploadFile.onReceiveValue(null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // true means the listener now owns filePathCallback and must answer it; false declines the
        // request.
        if (listener == null) {
            return false;
        }
        listener.openFileChooser(filePathCallback);
        return true;
    }
}
