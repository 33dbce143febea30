package com.gardetor.xiongxionghua.c;

/**
 * 支付渠道
 */
public final class PayType {
    //通用
    public static final int TYPE_SIMPLE = 0;
    //支付宝
    public static final int TYPE_ALIPAY = 1;
    //微信
    public static final int TYPE_WECHAT = 2;
}
