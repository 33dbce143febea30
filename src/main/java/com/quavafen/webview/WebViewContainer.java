package com.quavafen.webview;

/**
 * X5网页容器提供给JS接口的标题栏操作
 */
public interface WebViewContainer {

    /** 显示标题栏 */
    void showTitleBar();

    /** 隐藏标题栏菜单 */
    void hideTitleBar();

    /**
     * 标题栏模式和颜色（系统WebView）
     */
    void setActionBarMode(int mode, String iconColor, String textColor, String backgroundColor,
                   String titleImg, String scrolledColor, android.webkit.WebView webView);

    /**
     * 标题栏模式和颜色（X5 WebView）
     */
    void setX5ActionBarMode(int mode, String iconColor, String textColor, String backgroundColor,
                     String titleImg, String scrolledColor, com.tencent.smtt.sdk.WebView webView);
}
