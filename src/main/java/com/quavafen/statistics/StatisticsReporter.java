/*
 * Sends tracking events to the statistics service as JSON requests on the Volley queue inherited
 * from BaseApi. Both report methods start from buildHeadParams, add page, position, log type,
 * module and function id, wrap the object with wrapRequestBody and queue a BusinessJsonRequest
 * whose listeners only log. If the queue is null nothing is sent, and a JSONException is logged
 * and drops the event.
 */
package com.quavafen.statistics;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.carlife.bean.ServiceItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter extends BaseApi {

    /**
     * Lazily created singleton; getInstance builds it under a class lock on first use.
     */
    public static StatisticsReporter instance;

    public static StatisticsReporter getInstance() {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter();
                }
            }
        }

        return instance;
    }

    public void reportServiceItem(ServiceItemInfo serviceItem, String page, String logType, String ckModule, int position) {
        // A local copy of the inherited queue means the null check and the add use the same
        // reference.
        RequestQueue requestQueue = this.requestQueue;
        if (requestQueue != null) {
            try {
                JSONObject headParams = buildHeadParams();
                headParams.put("page", page);
                // -1 means no position and is sent as an empty string; any other value is sent as
                // the number.
                headParams.put("position", position == -1 ? "" : position);
                headParams.put("log_type", logType);
                headParams.put("ck_module", ckModule);

                String functionId = null;
                // A null item sends an empty function id; otherwise the item's name is sent.
                if (serviceItem == null) {
                    functionId = "";
                } else {
                    functionId = serviceItem.getName();
                }
                headParams.put("functionid", functionId);

                // 请求地址
                String url = buildUrl("loan-statistics", "/stat");
                // 初始化
                BusinessJsonRequest request = new BusinessJsonRequest(url, wrapRequestBody(headParams),
                        new Response.Listener<JSONObject>() {

                            // Responses and errors are only logged; nothing reaches the caller.
                            @Override
                            public void onResponse(final JSONObject response) {
                                com.common.log.Logger.debug(response.toString());
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        com.common.log.Logger.error(error);
                    }
                });
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like reportServiceItem, except the function id is passed in directly and the URL comes from
     * buildPath with only "/stat".
     */
    public void reportEvent(String page, String log_type, String ck_module, int position, String functionid) {
        RequestQueue requestQueue = this.requestQueue;
        if (requestQueue != null) {
            try {
                JSONObject headParams = buildHeadParams();
                headParams.put("page", page);
                headParams.put("position", position == -1 ? "" : position);
                headParams.put("log_type", log_type);
                headParams.put("ck_module", ck_module);
                // org.json removes a key when given null, so a null function id is left out rather
                // than sent.
                headParams.put("functionid", functionid);

                // 请求地址
                String url = buildPath("/stat");
                // 初始化
                BusinessJsonRequest request = new BusinessJsonRequest(url, wrapRequestBody(headParams),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                com.common.log.Logger.debug(response.toString());
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        com.common.log.Logger.error(error);
                    }
                });
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The service name given to BaseApi; it matches the name passed explicitly to buildUrl in
     * reportServiceItem.
     */
    @Override
    protected String getApiPath() {
        return "loan-statistics";
    }

}
