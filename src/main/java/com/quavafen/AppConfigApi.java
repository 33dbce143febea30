/*
 * Singleton client for three configuration calls. Each call wraps the inherited head parameters
 * into a request body, sends it to the path buildPath makes from a fixed suffix, and queues it on
 * the requestQueue inherited from BaseApi. The parsed JSON or the Volley error message is then
 * passed to the caller's listener, and no callback runs when the listener is null. All three calls
 * share one request field, and the last parsed AppInfo is kept in the appInfo field.
 */
package com.quavafen;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONObject;

public class AppConfigApi extends BaseApi {

    private static AppConfigApi instance;

    private AppConfigApi() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still end up with one shared instance.
     */
    public static synchronized AppConfigApi getInstance() {
        if (instance == null) {
            instance = new AppConfigApi();
        }
        return instance;
    }

    @Override
    protected String getApiPath() {
        return "loan-app";
    }

    /**
     * Overwritten by every fetch call, so it refers only to the most recent request, not one per
     * call.
     */
    private BusinessJsonRequest request;
    /**
     * Stays null until the first successful fetchAppInfo response and is replaced by each later
     * one.
     */
    private AppInfo appInfo;

    public void fetchAppInfo(final AppInfoListener listener) {
        JSONObject obj = wrapRequestBody(buildHeadParams());
        request = new BusinessJsonRequest(buildPath("/app-info"), obj,
                new Response.Listener<JSONObject>()

                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A fresh AppInfo is built per response, so an object already handed to a
                        // listener is not changed by later fetches.
                        appInfo = new AppInfo();
                        // optString gives an empty string, not null, for any key the response
                        // lacks, so missing keys reach the setters as empty strings.
                        String icon = response.optString("icon");
                        String name = response.optString("name");
                        String largeIcon = response.optString("largeStartupPageIcon");
                        String smallIcon = response.optString("smallStartupPageIcon");
                        String userAgreementUrl = response.optString("userAgreementUrl");
                        String privacyUrl = response.optString("privacyAgreementUrl");
                        appInfo.setIcon(icon);
                        appInfo.setName(name);
                        appInfo.setSmallIcon(smallIcon);
                        appInfo.setLargeIcon(largeIcon);
                        appInfo.setUserAgreementUrl(userAgreementUrl);
                        appInfo.setPrivacyAgreementUrl(privacyUrl);
                        if (listener != null) {
                            listener.onSuccess(appInfo);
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
        // Volley DefaultRetryPolicy with a 30000 ms timeout, one retry and backoff multiplier 0,
        // so the retry also gets 30000 ms and there are at most two attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 0)
        );
        requestQueue.add(request);
    }

    public void fetchMineIconSwitch(final BooleanListener listener) {
        JSONObject obj = wrapRequestBody(buildHeadParams());
        request = new BusinessJsonRequest(buildPath("/business-switch/show-mine-icon"), obj,
                new Response.Listener<JSONObject>()

                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing "open" key reads as false, and the listener then gets
                        // onResult(false) rather than onError.
                        boolean result = response.optBoolean("open", false);
                        if (listener != null) {
                            listener.onResult(result);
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

    public void fetchMandatoryLogin(final LoginSwitchListener listener) {
        JSONObject obj = wrapRequestBody(buildHeadParams());
        request = new BusinessJsonRequest(buildPath("/business-switch/mandatory-login"), obj,
                new Response.Listener<JSONObject>()

                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean without a default also falls back to false, and a missing
                        // loginUrl arrives as an empty string.
                        boolean result = response.optBoolean("open");
                        String url = response.optString("loginUrl");
                        if (listener != null) {
                            listener.onResult(result, url);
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
     * Gets onSuccess with the parsed AppInfo or onError with the Volley error's message.
     */
    public interface AppInfoListener {
        void onSuccess(AppInfo appInfo);

        void onError(String msg);
    }

    public interface BooleanListener {

        void onResult(boolean result);

        void onError(String msg);
    }

    /**
     * result is the "open" switch and url the "loginUrl" string, both read from the same response.
     */
    public interface LoginSwitchListener {

        void onResult(boolean result, String url);

        void onError(String msg);
    }
}
