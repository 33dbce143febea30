package com.gardetor.xiongxionghua.c.b;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 resultStatus、result、memo。
 * resultStatus 9000 支付成功，8000 处理中（等待确认），其他为失败。
 */
public class AlipayResult {
    private Map<String, String> rawResult;

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf("resultStatus");
        result = valueOf("result");
        memo = valueOf("memo");
    }

    private String valueOf(String key) {
        String value = rawResult.get(key);
        return value == null ? "" : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
