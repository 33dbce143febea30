/*
 * Base for the payment channels. Each channel stores the callback and the order string, starts a
 * payment, and reports the outcome by posting a Message to a handler bound to the main looper, so
 * callbacks always run on the main thread. Message 0 means success outright; message 1 carries an
 * Alipay result map whose status chooses among success, pending and failure.
 */
package com.gardetor.xiongxionghua.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardetor.xiongxionghua.c.b.AlipayResult;
import com.gardetor.xiongxionghua.c.b.PayInfo;

import java.util.Map;

public abstract class BasePayment {
    /**
     * Created in the constructor, so it exists before any subclass's pay can call startPayment.
     */
    protected Handler handler;
    PayCallback callback;
    String payInfo;

    BasePayment() {
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With no callback set, results are dropped.
                if(callback != null) {
                    switch (msg.what) {
                        //通用支付
                        case 0:
                            callback.onPaySuccess();
                            break;
                        case 1:
                            AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                            alipayResult.parse();
                            // Status 9000 maps to success and 8000 to waiting for confirmation;
                            // any other value becomes a failure with a fixed message.
                            switch (alipayResult.getResultStatus()) {
                                case "9000":
                                    callback.onPaySuccess();
                                    break;
                                case "8000":
                                    callback.onPayWaitConfirm();
                                    break;
                                default:
                                    callback.onPayFailed(new Throwable("支付失败"));
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    protected abstract void startPayment();

    protected abstract void pay(PayInfo payInfo, PayCallback callback);
}
