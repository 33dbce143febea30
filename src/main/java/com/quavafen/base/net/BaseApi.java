/*
 * Base for API classes that send Volley requests; each instance takes the application context and
 * the request queue when constructed. Subclasses build URLs from the server root given by
 * resolveBaseUrl, their own getApiPath, and query parameters carrying shandle, handle and a
 * timestamp. Request bodies wrap the payload with the same handle values, and buildHeadParams
 * supplies a device and session object from buildCommonParams. After release the callback, queue
 * and context are null, so the instance cannot send further requests.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.gardetor.xiongxionghua.QuavafenApplication;
import com.quavafen.account.service.AccountManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quavafen.data.city.CityCodeStore;
import com.quavafen.config.AppConfig;
import com.quavafen.debug.DebugConfig;
import com.quavafen.location.core.LatLng;
import com.quavafen.location.core.LocationCenter;
import com.quavafen.utils.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api基类，放一些网络请求的公用方法
 *
 */
public abstract class BaseApi {

    /**
     * Debug builds send 0 and other builds 1; fixed once when the class loads.
     */
    private static final int SHANDLE = DebugConfig.isDebug() ? 0 : 1;
    @Deprecated
    private static final int DEFAULT_HANDLE = 0;

    /**
     * Callback that subclasses invoke when a request ends or fails; onError receives whatever
     * objects the caller passes.
     */
    public interface ApiCallback {
        /**
         * 请求结束处理操作
         */
        void onFinish();

        /**
         * 请求错误处理
         *
         * @param error 错误对象
         */
        void onError(Object... error);
    }

    protected Context context;
    protected ApiCallback callback;
    protected RequestQueue requestQueue;

    protected BaseApi() {
        context = QuavafenApplication.getContext();
        requestQueue = RequestQueueManager.getRequestQueue(context);
    }

    protected abstract String getApiPath();

    /**
     * With funcId 5 in a release build the result is root, API path and "/common", then
     * ?funid=5&shandle=1&handle=0&rd= followed by the current milliseconds.
     */
    protected String buildCommonUrl(int funcId) {
        StringBuilder sb = new StringBuilder();
        String url = getServerUrl() + getApiPath() + "/common";
        sb.append(url);
        sb.append("?funid=");
        sb.append(funcId);
        sb.append("&shandle=");
        sb.append(SHANDLE);
        sb.append("&handle=");
        sb.append(DEFAULT_HANDLE);
        sb.append("&rd=");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Unlike buildCommonUrl, the path comes from the arguments rather than getApiPath, so
     * servicePrefix and method must carry their own separators.
     */
    protected String buildUrl(String servicePrefix, String method) {
        StringBuilder sb = new StringBuilder();
        String url = getServerUrl() + servicePrefix + method;
        sb.append(url);
        sb.append("?shandle=");
        sb.append(SHANDLE);
        sb.append("&handle=");
        sb.append(DEFAULT_HANDLE);
        sb.append("&rd=");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Returns the bare path with no query parameters.
     */
    protected String buildPath(String prefix) {
        return getServerUrl() + getApiPath() + prefix;
    }

    protected String getServerUrl() {
        return resolveBaseUrl();
    }

    public static String resolveBaseUrl() {
        String baseUrl = null;
        // In debug builds a non-empty custom URL from ServerUrlStore overrides the fixed roots;
        // otherwise the same flag picks the debug or release root.
        if (DebugConfig.isDebug()) {
            baseUrl = ServerUrlStore.getInstance().getCustomUrl();
            if (!baseUrl.isEmpty()) {
                return baseUrl;
            }
        }
        if (DebugConfig.isDebug()) {
            baseUrl = "http://test.server.example/";
        } else {
            baseUrl = "https://server.example/";
        }
        return baseUrl;
    }

    public static JSONObject buildCommonParams() {
        Context context = QuavafenApplication.getContext();
        JSONObject params = new JSONObject();
        // Without an application context an empty object is returned.
        if (context != null) {
            try {
                params.put("pversion", "30");
                params.put("phoneid", NetworkUtils.getPhoneId(context));
                params.put("", NetworkUtils.getPhoneId(context));
                params.put("imei", NetworkUtils.getImei(context));
                params.put("cversionname", NetworkUtils.getVersionName(context));
                params.put("channel", AppConfig.CHANNEL);
                params.put("lang", NetworkUtils.getLanguage(context));
                params.put("imsi", NetworkUtils.getImsi(context));
                params.put("dpi", NetworkUtils.getDpi(context));
                params.put("", Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT);
                params.put("net", NetworkUtils.getNetworkType(context));
                params.put("cversion", NetworkUtils.getVersionCode(context));
                params.put("phone", Build.MODEL);
                params.put("platform", "android");
                params.put("access_token", AccountManager.getInstance().getToken());
                String cityId = CityCodeStore.getInstance(context).getCityId();
                // An empty or "-1" city id is sent as an empty string.
                params.put("cityid", TextUtils.isEmpty(cityId) || cityId.equals("-1") ? "" : cityId);
                params.put("gcityid", CityCodeStore.getInstance(context).getGpsCityId());
                LatLng lastLocation = LocationCenter.getInstance(context).getLastLatLng();
                params.put("lng", lastLocation.longitude);
                params.put("lat", lastLocation.latitude);
                params.put("prdid", "16007");
            } catch (JSONException e) {
                // A JSONException stops filling at the failing key; keys already added stay and
                // the partial object is returned.
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Puts the payload under "data" beside handle and shandle; if building fails the unwrapped
     * payload is returned.
     */
    protected JSONObject wrapRequestBody(JSONObject o) {
        try {
            JSONObject body = new JSONObject();
            body.put("handle", DEFAULT_HANDLE);
            body.put("shandle", SHANDLE);
            body.put("data", o);
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return o;
        }
    }

    protected JSONObject buildHeadParams() {
        JSONObject o = new JSONObject();
        try {
            o.put("phead", buildCommonParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static void logDebug(String msg) {
        if (DebugConfig.isDebug())
            Log.i(BaseApi.class.getName(), msg);
    }

    /**
     * 设置请求结果处理回调
     */
    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public void release() {
        if (callback != null) {
            callback = null;
        }
        if (requestQueue != null) {
            // The filter accepts every request, so this cancels everything on this queue, not only
            // requests made by this instance.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue = null;
        }
        context = null;
    }
}
