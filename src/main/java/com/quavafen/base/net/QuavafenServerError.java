/*
 * Volley error carrying the server's code and text; getMessage prefers the server text over the
 * exception message.
 */
package com.quavafen.base.net;

import com.android.volley.VolleyError;

/**
 * 业务层错误：服务器返回了result.status不为1的结果
 */
public class QuavafenServerError extends VolleyError {

    private int errorCode;
    private String message;

    public QuavafenServerError(String exceptionMessage) {
        super(exceptionMessage);
    }

    /** 状态没有读取的地方，不保存 */
    public void setStatus(int status) {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 服务器给出的提示文字（result.msg）；没有时为异常描述
     */
    @Override
    public String getMessage() {
        // E.g. constructed with "status 0" and given an empty message, this returns "status 0"; a
        // non-empty server message wins.
        return message != null && !message.isEmpty() ? message : super.getMessage();
    }
}
