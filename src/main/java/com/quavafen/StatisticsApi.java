/*
 * Singleton client that sends two activity reports, each carrying the inherited head parameters
 * wrapped into the request body and queued on BaseApi's requestQueue. The response body is
 * ignored: success only triggers onSuccess, and a Volley failure passes the error message to
 * onError, with nothing called for a null listener. Both calls share one request field and the
 * same 30-second, single-retry policy.
 */
package com.quavafen;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONObject;

public class StatisticsApi extends BaseApi {

    private static StatisticsApi instance;

    private StatisticsApi() {
    }

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized StatisticsApi getInstance() {
        if (instance == null) {
            instance = new StatisticsApi();
        }
        return instance;
    }

    @Override
    protected String getApiPath() {
        return "loan-statistics";
    }

    /**
     * Overwritten by each report call, so it refers only to the latest request.
     */
    private BusinessJsonRequest request;

    public void reportActive(final ActiveListener listener) {
        JSONObject obj = wrapRequestBody(buildHeadParams());
        // Sent on every call; reportFirstActive differs only in its path, and neither method
        // checks whether a report was already sent.
        request = new BusinessJsonRequest(buildPath("/app-active/every"), obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error.getMessage());
                }
            }
        });
        // Timeout 30000 ms, one retry and multiplier 0, so at most two attempts, each allowed
        // 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 0)
        );
        requestQueue.add(request);
    }

    public void reportFirstActive(final ActiveListener listener) {
        JSONObject obj = wrapRequestBody(buildHeadParams());
        request = new BusinessJsonRequest(buildPath("/app-active/first"), obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error.getMessage());
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 0)
        );
        requestQueue.add(request);
    }

    /**
     * onSuccess carries no data because the response is discarded.
     */
    public interface ActiveListener {
        void onSuccess();

        void onError(String message);
    }
}
