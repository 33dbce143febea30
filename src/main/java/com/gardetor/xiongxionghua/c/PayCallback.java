package com.gardetor.xiongxionghua.c;

/**
 * BasePayment calls one of these on the main thread for each handled result.
 */
public interface PayCallback {

    void onPayWaitConfirm();

    void onPaySuccess();

    void onPayFailed(Throwable error);

}
