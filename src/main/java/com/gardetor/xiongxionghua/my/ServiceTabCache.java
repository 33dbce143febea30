/*
 * Loads the service entries of the profile page from the server, parses the "tabs" array into
 * ServiceItemInfo items and gives them to a ServiceTabCallback. Each successful server reply is
 * stored whole in SharedPreferences, under one key for debug builds and another for release
 * builds. loadCachedPage runs the stored reply through the same handleResponse path without
 * writing it back. reportClick sends a click statistic for an entry. All of this goes through one
 * shared instance and its prefs.
 */
package com.gardetor.xiongxionghua.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.common.log.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.parser.ConfigParser;
import com.quavafen.debug.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面服务入口的请求与本地缓存
 */

public class ServiceTabCache extends BaseApi {
    private static ServiceTabCache instance;

    private SharedPreferences prefs;

    private static final String PREF_NAME = "mine";
    private static final String KEY_CACHE = "cache";
    private static final String KEY_CACHE_TEST = "cache_test";

    private ServiceTabCache(){
        // Uses the context field inherited from BaseApi; the preferences file is private to the
        // app.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ServiceTabCache getInstance(){
        if (instance==null){
            synchronized (ServiceTabCache.class){
                if (instance==null){
                    instance = new ServiceTabCache();
                }
            }
        }
        return instance;
    }

    /**
     * While requestQueue is null nothing is sent and the callback is never called.
     */
    public void requestServices(@NonNull final ServiceTabCallback callback){
        if (requestQueue!=null){
            JSONObject params = buildHeadParams();
            requestQueue.add(new BusinessJsonRequest(
                    buildUrl("loan-app", "/icon/my-page"), wrapRequestBody(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(response.toString());
                            // fromCache is false, so this reply overwrites the stored cache.
                            handleResponse(response, false, callback);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.warn(error);
                    // The callback gets the text of the VolleyError.
                    callback.onError(error.toString());
                }
            }));
        }
    }

    public void reportClick(ServiceItemInfo itemInfo, final int pos){
        if (requestQueue!=null){
            try {
                JSONObject params = buildHeadParams();
                // Fixed page and module fields plus the tapped position and the entry's name as
                // functionid; the reply is only logged.
                params.put("page", "main");
                params.put("position", pos);
                params.put("log_type", "click");
                params.put("ck_module", "maintab");
                params.put("functionid", itemInfo.getName());
                requestQueue.add(new BusinessJsonRequest(
                        buildUrl("loan-statistics", "/stat"),
                        wrapRequestBody(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.warn(error);
                    }
                }));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole response is stored, not only the tabs array, so a cached replay parses the same
     * structure. A missing "tabs" array is passed to the parser as null.
     */
    private void handleResponse(@NonNull JSONObject response, boolean fromCache, ServiceTabCallback callback){
        JSONArray itemObjs = response.optJSONArray("tabs");
        ArrayList<ServiceItemInfo> itemInfos = ConfigParser.parseServiceItems(itemObjs);
        if (!fromCache){
            prefs.edit().putString(getCacheKey(), response.toString()).apply();
        }
        if (callback!=null){
            callback.onLoaded(itemInfos);
        }
    }

    @NonNull
    private String getCacheKey() {
        // Separate keys keep debug and release data apart in the same preferences file.
        return DebugConfig.isDebug()? KEY_CACHE_TEST : KEY_CACHE;
    }

    public void loadCachedPage(@NonNull ServiceTabCallback callback){
        // An empty default means nothing is cached, which reports onError("null"); stored text
        // that is not valid JSON reports the exception text instead.
        String cache = prefs.getString(getCacheKey(), "");
        if (!TextUtils.isEmpty(cache)){
            try {
                handleResponse(new JSONObject(cache), true, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(e.toString());
            }
        } else {
            callback.onError("null");
        }
    }

    @Override
    protected String getApiPath() {
        return "loan_service";
    }

    public interface ServiceTabCallback {
        void onLoaded(ArrayList<ServiceItemInfo> serviceItemInfos);
        void onError(String message);
    }
}
