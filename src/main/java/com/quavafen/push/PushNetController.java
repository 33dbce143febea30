/*
 * Volley-based network client for the push service, built on BaseApi and kept as a lazily created
 * singleton that uses the shared request queue. sendTokenUpdate posts the device token and a
 * logout token to the update path. releaseInstance clears the instance's references and drops the
 * singleton, so the next getInstance builds a new client.
 */
package com.quavafen.push;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.RequestQueueManager;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNetController extends BaseApi {

    private final boolean debug = false;
    private final String TAG = "PushNetControler";
    private static PushNetController instance = null;

    private PushNetController(Context context) {
        this.context = context;
        this.requestQueue = RequestQueueManager.getRequestQueue(this.context);
    }

    /**
     * Only the first caller's context is kept; PushMessageManager passes the application context.
     */
    public synchronized static PushNetController getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushNetController(ctx);
        }

        return instance;
    }

    /**
     * 上传token
     */
    public void sendTokenUpdate(String newToken, String logoutToken, Response.Listener<JSONObject> callbackListener,
            Response.ErrorListener errorListener) throws JSONException {
        // The body is BaseApi's head params plus gtId and logoutToken, wrapped by wrapRequestBody
        // before sending.
        String url = buildPath("/update");
        JSONObject obj = buildHeadParams();
        obj.put("gtId", newToken);
        obj.put("logoutToken", logoutToken);

        BusinessJsonRequest request = new BusinessJsonRequest(url, wrapRequestBody(obj), callbackListener, errorListener);
        // A 30000 ms timeout with 3 retries and a backoff multiplier of 0, so each of up to 4
        // attempts gets the same 30 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Once cleared, this instance can no longer send requests; releaseInstance also drops it so
     * getInstance creates a fresh one.
     */
    public void clearReferences() {
        context = null;
        requestQueue = null;
        callback = null;
    }

    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.clearReferences();
            instance = null;
        }
    }

    @Override
    protected String getApiPath() {
        return "loan-push";
    }
}
