package com.quavafen.webview;

import android.webkit.WebView;

/**
 * WebView返回数据的接口
 *
 */
public interface WebViewListener {

    /** 没有类型 **/
    int TYPE_NONE = 0;
    /** 第一组 **/
    int TYPE_ONE = 1;
    /** 第二组 **/
    int TYPE_TWO = 2;
    /** 第三组 **/
    int TYPE_THREE = 3;
    /** 第四组 **/
    int TYPE_FOUR = 4;

    /**
     * 网页设置的标题栏模式和颜色（BaseWebAppInterface.setActionBarMode）
     * @param mode 标题栏模式
     * @param iconColor 图标的颜色
     * @param textColor 标题文字的颜色
     * @param backgroundColor 背景色或背景图片的地址
     * @param titleImg 标题栏图标和点击回调 {"icon_src", "callback_js"}
     * @param scrolledColor 沉浸标题栏滚动后图标的颜色
     */
    public void onPageEvent(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, WebView webView);

    /**
     * The same event for pages hosted in com.tencent.smtt.sdk.WebView. Implementers must handle
     * both overloads.
     */
    public void onPageEvent(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, com.tencent.smtt.sdk.WebView webView);

}
