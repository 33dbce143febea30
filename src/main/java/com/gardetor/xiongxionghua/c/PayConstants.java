package com.gardetor.xiongxionghua.c;

/**
 * 支付常量
 */
public interface PayConstants {

    /**
     * Interface fields are implicitly public, static and final.
     */
    String MERCHANT_ID = "YOUR_PID";
}
