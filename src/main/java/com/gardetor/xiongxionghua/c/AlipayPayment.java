/*
 * Runs an Alipay app payment for the order string held in payInfo. pay stores the callback and the
 * order string, then startPayment calls the SDK's payV2 on a new thread, off the main thread. The
 * result map is posted to the base class's main-thread handler.
 */
package com.gardetor.xiongxionghua.c;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.gardetor.xiongxionghua.c.b.PayInfo;

import java.util.Map;

public class AlipayPayment extends BasePayment {
    private Activity activity;

    public AlipayPayment(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void startPayment() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // what = 1 routes the result map to the Alipay result parsing in BasePayment.
                Message message = new Message();
                message.what = 1;
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                message.obj = result;
                handler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void pay(PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        this.payInfo = payInfo.getPayInfo();
        startPayment();
    }
}
