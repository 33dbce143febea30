/*
 * Chooses a payment channel from the pay type and runs it with the callback given at construction.
 * Each pay call rebuilds the channel through createPayment. The channel is left null for an
 * unknown type, or for a non-simple type without an Activity; in that case nothing happens and the
 * callback is never invoked.
 */
package com.gardetor.xiongxionghua.c;

import android.app.Activity;

import com.gardetor.xiongxionghua.c.b.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private BasePayment payment;
    private PayCallback callback;

    public PayManager(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(PayInfo payInfo, Activity activity) {
        createPayment(activity, payInfo.getPayType());
        if (payment != null) {
            payment.pay(payInfo, callback);
        }
    }

    /**
     * Reads paytype from the JSON first. Unparseable JSON leaves the type at -1, so no channel is
     * created, while a missing key makes optInt return 0 and selects the simple channel.
     */
    public void pay(String payInfo, Activity activity) {
        int payType = -1;
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            payType = jsonObject.optInt("paytype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createPayment(activity, payType);
        if (payment != null) {
            payment.pay(PayInfo.fromJson(payInfo), callback);
        }
    }

    private void createPayment(Activity activity, int payType) {
        payment = null;
        if (activity == null && payType != PayType.TYPE_SIMPLE) {
            return;
        }
        switch (payType) {
            case PayType.TYPE_SIMPLE:
                payment = new SimplePayment();
                break;
            case PayType.TYPE_ALIPAY:
                payment = new AlipayPayment(activity);
                break;
            case PayType.TYPE_WECHAT:
                payment = new WechatPayment(activity.getApplicationContext());
                break;
            default:
                break;
        }
    }

    public void pay(PayInfo payInfo) {
        pay(payInfo, null);
    }
}
