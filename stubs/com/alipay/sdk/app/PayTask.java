// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: payment is not rebuilt, every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment is made: payV2 answers resultStatus "4000" (not paid) unless a test has set its own
 * answer with {@link #setResultForTest(Map)}.
 */
public class PayTask {

    private static volatile Map<String, String> testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the answer every later payV2 gives; null restores the unpaid answer. */
    public static void setResultForTest(Map<String, String> result) {
        testResult = result;
    }

    /**
     * orderInfo and showPayLoading are ignored, while the SDK pays with them.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> preset = testResult;
        if (preset != null) {
            return new HashMap<String, String>(preset);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付服务不可用，订单未支付");
        return result;
    }
}
