/*
 * Volley JSON request that parses each response, decrypting it when needed, and then routes it by
 * the status in its result object. parseNetworkResponse turns the raw bytes into a JSONObject off
 * the main thread, and deliverResponse passes it to handleResult. Only status 1 reaches the
 * success listener; other statuses become a server error carrying status, error code and message,
 * and token expired or invalid statuses also start a silent login.
 */
package com.quavafen.base.net;

import android.util.Base64;

import com.quavafen.account.service.AccountManager;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavafen.utils.codec.CipherUtils;
import com.quavafen.util.file.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务层自定义的JsonRequest，支持对bizLogic的status字段值进行判
 * 断，以status为1作为业务调用成功的标记。
 */
public class BusinessJsonRequest extends JsonObjectRequest {

    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_INVALID_PARAM = -2;
    public static final int STATUS_TOKEN_EXPIRED = -3;
    public static final int STATUS_TOKEN_INVALID = -4;

    /**
     * Status read from the most recently handled response.
     */
    private int status;

    // Volley的监听器字段是私有的，这里保留自己的引用
    private final Response.Listener<JSONObject> listener;
    private final Response.ErrorListener errorListener;

    public BusinessJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public BusinessJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public String getBodyContentType() {
        // Declares JSON with the request's parameter encoding as charset.
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parseResponse;
        String jsonString = null;
        try {
            jsonString = FileUtils.bytesToString(response.data);
            // Only when the Content-Type header starts with the custom encrypted type is the body
            // Base64-decoded and decrypted; other types are parsed as plain JSON text. The header
            // name is matched exactly.
            if (response.headers != null && response.headers.get("Content-Type") != null
                    && response.headers.get("Content-Type").startsWith("application/x-xmiles")) {
                // 加密的响应体：先Base64解码再解密
                byte[] encrypted = Base64.decode(jsonString.getBytes(), Base64.DEFAULT);
                byte[] result = CipherUtils.decrypt(encrypted, "".getBytes());
                jsonString = new String(result);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Cache headers are derived from the response so Volley's cache rules apply to the
            // parsed object.
            parseResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure in decoding, decrypting or parsing becomes a ParseError, which Volley
            // delivers to the error listener.
            parseResponse = Response.error(new ParseError(e));
        }
        return parseResponse;
    }

    public String r() {
        return "txt";
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Replaces the default delivery so success depends on the business status, not just on the
        // HTTP result.
        handleResult(response);
    }

    protected void handleResult(JSONObject response) {
        try {
            QuavafenServerError error;
            // getJSONObject throws when result is missing or not an object, which reaches the
            // catch and reports a ParseError.
            JSONObject result = response.getJSONObject("result");
            if (result != null) {
                status = result.optInt("status");
            }
            // For example, status 1 passes the whole response to the listener; status -3 first
            // starts a silent login and then reports an error with status -3.
            if (status == STATUS_OK) {
                listener.onResponse(response);
            } else {
                if (status == STATUS_TOKEN_EXPIRED || status == STATUS_TOKEN_INVALID) {
                    AccountManager.getInstance().startLoginSilently();
                }
                // A missing errorcode or msg defaults to 0 or an empty string through optInt and
                // optString.
                int errCode = result.optInt("errorcode");
                String msg = result.optString("msg");
                error = new QuavafenServerError("service error, result:" + result.toString());
                error.setStatus(status);
                error.setErrorCode(errCode);
                error.setMessage(msg);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onErrorResponse(new ParseError(e));
            }
        }
    }
}
