/*
 * Asks the server whether the new-user guide is switched on and for the guide page URL, then hands
 * the result to a GuideCallback. One shared instance keeps the last parsed URL and head flag in
 * fields. If a later response has no launchParams, the earlier values are reported again. Network
 * errors are logged and passed on as the error message.
 */
package com.gardetor.xiongxionghua.fragment.guide;

import com.common.log.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONObject;

/**
 * 新手引导页和开关生效
 */

public class NewUserGuide extends BaseApi {
    private static NewUserGuide instance;
    /**
     * Value reported as hasHead when the response asks for a head; otherwise hasHead is 0.
     */
    public static int enabledCode = 0x01;
    private String guideUrl;
    private boolean withHead;

    private NewUserGuide(){}

    public static synchronized NewUserGuide getInstance(){
        if(instance==null){
            instance = new NewUserGuide();
        }
        return instance;
    }

    public void requestGuideSwitch(final GuideCallback callback){
        JSONObject params = buildHeadParams();
        requestQueue.add(new BusinessJsonRequest(buildPath("/new-user-guide/switch"), wrapRequestBody(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when "open" is missing, so a response without it reports
                // the guide as off.
                boolean open = response.optBoolean("open");
                JSONObject guideUrlObj = response.optJSONObject("guidePageUrl");
                if(guideUrlObj!=null){
                    JSONObject launchParams = guideUrlObj.optJSONObject("launchParams");
                    if(launchParams!=null){
                        guideUrl = launchParams.optString("htmlUrl");
                        withHead = launchParams.optBoolean("withHead");
                    }
                }

                // Turns the boolean into the int the callback expects: withHead true gives
                // enabledCode (1), false gives 0.
                int hasHead = 0;
                if(withHead){
                    hasHead = enabledCode;
                }
                if (callback!=null){
                    callback.onResult(open, guideUrl, hasHead);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(error.getMessage());
                if (callback!=null){
                    callback.onError(error.getMessage());
                }
            }
        }));
    }

    @Override
    protected String getApiPath() {
        return "loan-app";
    }

    public interface GuideCallback{
        void onResult(boolean isEnable, String guideUrl, int hasHead);
        void onError(String message);
    }
}
