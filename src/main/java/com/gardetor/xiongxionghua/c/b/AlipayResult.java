/*
 * Holds the map returned by the Alipay payV2 call and pulls out its resultStatus.
 */
package com.gardetor.xiongxionghua.c.b;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 resultStatus。
 * resultStatus 9000 支付成功，8000 处理中（等待确认），其他为失败。
 */
public class AlipayResult {
    private Map<String, String> rawResult;

    private String resultStatus = "";

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * A null map or a missing key leaves the status "", which is also what getResultStatus returns
     * before parse is called.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        String value = rawResult.get("resultStatus");
        resultStatus = value == null ? "" : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
