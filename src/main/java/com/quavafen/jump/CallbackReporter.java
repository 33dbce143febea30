/*
 * Fires one-off HTTP callback requests whose responses are only logged. getInstance lazily creates
 * the single shared reporter. Each post method hands a request to the inherited requestQueue and
 * returns at once. postCallback sends a BusinessJsonRequest carrying the header parameters from
 * buildHeadParams, while postStringCallback sends a plain StringRequest. The list variants loop
 * over the single-URL methods, so each URL becomes its own independent request, and nothing is
 * reported back to the caller.
 */
package com.quavafen.jump;

import com.common.log.Logger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallbackReporter extends BaseApi {

    /**
     * Lazily created by getInstance; the private constructor leaves that method as the only way to
     * obtain an instance.
     */
    private static CallbackReporter instance;

    private CallbackReporter() {
    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building a
     * second reporter; later calls return without locking.
     */
    public static CallbackReporter getInstance() {
        if (instance == null) {
            synchronized (CallbackReporter.class) {
                if (instance == null) {
                    instance = new CallbackReporter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getApiPath() {
        return null;
    }

    public void postCallback(String url) {
        Logger.debug(url);
        // Exceptions thrown while building headers or enqueuing are caught and printed; network
        // failures arrive later through the error listener instead.
        try {
            JSONObject headerJsonObject = buildHeadParams();
            // The request runs asynchronously, so this method returns before any response;
            // DefaultRetryPolicy(30 * 1000, 2, 0) gives each attempt a 30000 ms timeout and 2
            // retries, 3 attempts in all, and a backoff multiplier of 0 keeps every retry at 30000
            // ms.
            requestQueue.add(new BusinessJsonRequest(url,
                    wrapRequestBody(headerJsonObject),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error);
                }
            }).setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 0)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postCallbacks(ArrayList<String> urls) {
        // A null list sends nothing; duplicate URLs are each posted again.
        if (urls != null) {
            for (String url : urls) {
                postCallback(url);
            }
        }

    }

    public void postStringCallback(String url) {
        Logger.debug(url);
        try {
            // The three-argument StringRequest issues a GET with no body and no header parameters,
            // unlike postCallback; the same 30-second, two-retry policy applies.
            requestQueue.add(new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Logger.debug(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error);
                }
            }).setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 0)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postStringCallbacks(ArrayList<String> urls) {
        // A null list sends nothing; each URL is requested separately through postStringCallback.
        if (urls != null) {
            for (String url : urls) {
                postStringCallback(url);
            }
        }
    }
}
