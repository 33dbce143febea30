/*
 * Reports push-message statistics to the server: receipt, exposure, click and message-center click
 * each go to their own path through buildPath. Every report method builds the same body: head
 * parameters from buildHeadParams plus serverId and pushType. It wraps that body with
 * wrapRequestBody and queues a BusinessJsonRequest on the inherited requestQueue. Results come
 * back asynchronously through an optional Callback, which gets onSuccess for any delivered
 * response and onFailure with the Volley error message otherwise. One shared instance is created
 * lazily, and its request field keeps only the request queued last.
 */
package com.quavafen;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStatistics extends BaseApi {
    private static PushStatistics instance;
    /**
     * Overwritten by every report call, so earlier requests are reachable only through the queue.
     */
    private BusinessJsonRequest request;

    /**
     * Passing a null Callback skips both methods; onFailure receives VolleyError.getMessage(),
     * which can be null.
     */
    public interface Callback {
        void onFailure(String str);

        void onSuccess();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; with the constructor
     * private, this is the only way to get one.
     */
    public static synchronized PushStatistics getInstance() {
        if (instance == null) {
            instance = new PushStatistics();
        }
        return instance;
    }

    /**
     * Name this API gives BaseApi; the report methods pass only their own sub-path to buildPath.
     */
    @Override
    protected String getApiPath() {
        return "loan-statistics";
    }

    private PushStatistics() {
    }

    /**
     * Records a click on the push identified by serverId, with pushType sent as given; returns
     * right after queuing, before any network work.
     */
    public void reportClick(String serverId, int pushType, final Callback callback) {
        JSONObject bodyJson = buildHeadParams();
        // If a put fails, the stack trace is printed and the request is still sent with whatever
        // fields were added.
        try {
            bodyJson.put("serverId", serverId);
            bodyJson.put("pushType", pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.request = new BusinessJsonRequest(buildPath("/push/click"), wrapRequestBody(bodyJson), new Response.Listener<JSONObject>() {
            // The response body is not inspected; any response Volley delivers to this listener
            // counts as success.
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        });
        // 30-second timeout and one retry, with a backoff multiplier of 0 so the retry keeps the
        // same 30-second timeout: at most two attempts, about 60 seconds in all.
        this.request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.0f));
        this.requestQueue.add(this.request);
    }

    /**
     * Same body, callbacks and retry rules as reportClick, posted to the exposure path.
     */
    public void reportExposure(String serverId, int pushType, final Callback callback) {
        JSONObject bodyJson = buildHeadParams();
        try {
            bodyJson.put("serverId", serverId);
            bodyJson.put("pushType", pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.request = new BusinessJsonRequest(buildPath("/push/exposure"), wrapRequestBody(bodyJson), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        });
        this.request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.0f));
        this.requestQueue.add(this.request);
    }

    /**
     * Same as reportClick, posted to the receive path.
     */
    public void reportReceive(String serverId, int pushType, final Callback callback) {
        JSONObject bodyJson = buildHeadParams();
        try {
            bodyJson.put("serverId", serverId);
            bodyJson.put("pushType", pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.request = new BusinessJsonRequest(buildPath("/push/receive"), wrapRequestBody(bodyJson), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        });
        this.request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.0f));
        this.requestQueue.add(this.request);
    }

    /**
     * Same as reportClick, posted to the message-center click path.
     */
    public void reportMsgCenterClick(String serverId, int pushType, final Callback callback) {
        JSONObject bodyJson = buildHeadParams();
        try {
            bodyJson.put("serverId", serverId);
            bodyJson.put("pushType", pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.request = new BusinessJsonRequest(buildPath("/push/msgcenter-click"), wrapRequestBody(bodyJson), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        });
        this.request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0.0f));
        this.requestQueue.add(this.request);
    }
}
