/*
 * Completes a generic payment at once by posting message 0, which the base handler reports as
 * success on the main thread; the PayInfo is ignored.
 */
package com.gardetor.xiongxionghua.c;

import android.os.Message;

import com.gardetor.xiongxionghua.c.b.PayInfo;

public class SimplePayment extends BasePayment {

    @Override
    protected void startPayment() {
        Message message = handler.obtainMessage();
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    protected void pay(PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        startPayment();
    }
}
