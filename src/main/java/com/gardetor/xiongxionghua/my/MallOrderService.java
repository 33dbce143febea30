/*
 * Sends shop orders to the server and fetches them back, using one shared instance built on
 * BaseApi's request queue. Submitting only logs the reply. Fetching gives the reply to the
 * caller's listener. In both cases, errors are only logged. Both methods do nothing while
 * requestQueue is null.
 */
package com.gardetor.xiongxionghua.my;

import com.common.log.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城订单上报、处理类
 */

public class MallOrderService extends BaseApi {
    private static volatile MallOrderService instance;

    /**
     * Double-checked creation: the volatile field is read once without a lock and again under it,
     * so concurrent first calls create just one instance.
     */
    public static MallOrderService getInstance(){
        if (instance==null){
            synchronized (ServiceTabCache.class) {
                if (instance==null){
                    instance = new MallOrderService();
                }
            }
        }
        return instance;
    }

    public void submitOrders(String orders){
        if (requestQueue!=null){
            try {
                JSONObject params = buildHeadParams();
                // The orders string is sent unchanged under the "orders" key; a JSONException here
                // only prints a stack trace and no request is queued.
                params.put("orders", orders);
                requestQueue.add(new BusinessJsonRequest(buildCommonUrl(4),
                        wrapRequestBody(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.json(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(error.getMessage());
                    }
                }));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only success goes to the caller's listener; on a network error it is never called, so
     * callers get no failure signal.
     */
    public void fetchOrders(Response.Listener<JSONObject> listener){
        if (requestQueue!=null){
            JSONObject params = buildHeadParams();
            requestQueue.add(new BusinessJsonRequest(buildCommonUrl(8),
                    wrapRequestBody(params), listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(error.getMessage());
                }
            }));
        }
    }

    @Override
    protected String getApiPath() {
        return "loan_mall_service";
    }
}
