/*
 * Starts a WeChat Pay request from the order JSON, and delivers the result to the PayCallback on
 * the handler from BasePayment. startPayment fills a PayReq, checks the install and the arguments,
 * then remembers this payment in the static waiting field before sending. onPayResp, called with
 * the reply, takes that payment and reports success or failure. pay must set payInfo and the
 * callback before startPayment runs.
 */
package com.gardetor.xiongxionghua.c;

import android.content.Context;

import com.gardetor.xiongxionghua.c.b.PayInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：payinfo 是服务端下单返回的 JSON（appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign）。请求交给微信后，结果由 WXPayEntryActivity 收到；
 * 未安装微信、参数无效或发送失败时通过 onPayFailed 报告。
 */
public class WechatPayment extends BasePayment {
    /** 已把请求交给微信、等待结果的支付 */
    static WechatPayment waiting;

    private Context context;

    public WechatPayment(Context context) {
        this.context = context;
    }

    @Override
    protected void startPayment() {
        try {
            // A null payInfo becomes "", which does not parse as JSON and ends in the
            // JSONException branch as a parameter error.
            JSONObject json = new JSONObject(payInfo == null ? "" : payInfo);
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            // The package field defaults to "Sign=WXPay" when the JSON leaves it out.
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");

            IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
            if (!api.isWXAppInstalled()) {
                postFailure("未安装微信");
                return;
            }
            api.registerApp(req.appId);
            if (!req.checkArgs()) {
                postFailure("支付参数错误");
                return;
            }
            // Set before sendReq so that a reply arriving at any point finds this payment. It is
            // cleared again if sending fails.
            waiting = this;
            if (!api.sendReq(req)) {
                waiting = null;
                postFailure("支付失败");
            }
        } catch (JSONException e) {
            postFailure("支付参数错误");
        }
    }

    /**
     * WXPayEntryActivity 收到的支付结果：errCode 0 成功，-2 用户取消，其他失败
     */
    public static void onPayResp(BaseResp resp) {
        WechatPayment payment = waiting;
        // Cleared first, so each stored payment answers one reply. A second reply, or a reply with
        // nothing waiting, is ignored.
        waiting = null;
        if (payment == null || resp == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Success is message 0 on the handler, which BasePayment handles.
            payment.handler.sendEmptyMessage(0);
        } else {
            payment.postFailure(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
        }
    }

    private void postFailure(final String reason) {
        // Failures are posted to the handler, so the callback runs on the handler's thread. A null
        // callback drops the failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayFailed(new Throwable(reason));
                }
            }
        });
    }

    @Override
    public void pay(PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        this.payInfo = payInfo.getPayInfo();
        startPayment();
    }
}
