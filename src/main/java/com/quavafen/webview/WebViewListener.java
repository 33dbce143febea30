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
     *
     * @param type 类型的id
     * @param orderType 订单的类型
     * @param orderId 订单的id
     * @param total 合计费用的金额
     * @param money 支付金额
     * @param status 判断订单的状态是否正确，操作成功还是取消，返回正常状态值
     */
    public void onPageEvent(int type, String orderType, String orderId, String total, String money, String status, WebView webView);

    public void onPageEvent(int type, String orderType, String orderId, String total, String money, String status, com.tencent.smtt.sdk.WebView webView);

}
