/*
 * Carries one payment request: the channel type, the order string handed to the channel, and four
 * callback strings for the start, success, failure and waiting stages. fromJson maps snake_case
 * JSON keys onto these fields.
 */
package com.gardetor.xiongxionghua.c.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
    //支付宝APP支付请求参数字符串
    private String payInfo;
    //支付类型，0是通用支付，1是支付宝支付，2是微信
    private int payType;
    //访问支付前调用
    private String startCallbackJs;
    //支付失败时调用
    private String failCallbackJs;
    //支付成功时调用
    private String successCallbackJs;
    //支付等待时调用，支付宝用
    private String waitConfirmCallbackJs;

    /**
     * PayManager acts on 0, 1 and 2; any other value leaves no channel created.
     */
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getStartCallbackJs() {
        return startCallbackJs;
    }

    public void setStartCallbackJs(String startCallbackJs) {
        this.startCallbackJs = startCallbackJs;
    }

    public String getFailCallbackJs() {
        return failCallbackJs;
    }

    public void setFailCallbackJs(String failCallbackJs) {
        this.failCallbackJs = failCallbackJs;
    }

    public String getSuccessCallbackJs() {
        return successCallbackJs;
    }

    public void setSuccessCallbackJs(String successCallbackJs) {
        this.successCallbackJs = successCallbackJs;
    }

    public String getWaitConfirmCallbackJs() {
        return waitConfirmCallbackJs;
    }

    public void setWaitConfirmCallbackJs(String waitConfirmCallbackJs) {
        this.waitConfirmCallbackJs = waitConfirmCallbackJs;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public static PayInfo fromJson(String json) {
        PayInfo payInfo = new PayInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString and optInt return defaults for missing keys, so an absent paytype becomes
            // 0, the generic type, and absent strings are non-null.
            payInfo.setPayInfo(jsonObject.optString("payinfo"));
            payInfo.setPayType(jsonObject.optInt("paytype"));

            payInfo.setStartCallbackJs(jsonObject.optString("start_callback_js"));
            payInfo.setSuccessCallbackJs(jsonObject.optString("success_callback_js"));
            payInfo.setFailCallbackJs(jsonObject.optString("fail_callback_js"));
            payInfo.setWaitConfirmCallbackJs(jsonObject.optString("wait_confirm_callback_js"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payInfo;
    }
}
