/*
 * Builds the account HTTP requests that AccountManager calls and adds them to a shared Volley
 * request queue. Each request method starts from the common header parameters, adds its own
 * fields, wraps the JSON with wrapRequestBody and queues a BusinessJsonRequest, after which Volley
 * calls the given listeners. Login, logout and verification-code use named paths under loan-user,
 * while update and fetch both use common URL key 5. Most methods pass JSON and other exceptions up
 * to the caller, and AccountManager turns them into failure messages.
 */
package com.quavafen.account.service;

import com.gardetor.xiongxionghua.QuavafenApplication;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoParser;
import com.android.volley.Response;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.RequestQueueManager;
import com.quavafen.base.net.BusinessJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号接口
 */
public class AccountNetController extends BaseApi {
    private static AccountNetController instance;
    private final boolean debug = false;
    private final String tag = "AccountNetControler";

    /**
     * Uses the application context when obtaining the queue from RequestQueueManager.
     */
    private AccountNetController() {
        context = QuavafenApplication.getContext();
        requestQueue = RequestQueueManager.getRequestQueue(context);
    }

    /**
     * Created lazily, once, under the class lock.
     */
    public static AccountNetController getInstance() {
        if (instance == null) {
            synchronized (AccountNetController.class) {
                if (instance == null) {
                    instance = new AccountNetController();
                }
            }
        }
        return instance;
    }

    /**
     * 登录接口
     */
    public void login(String phone, String code,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errListener) throws Exception {
        String url = buildUrl("loan-user", "/login");
        JSONObject json = buildHeadParams();
        // type is fixed at 1 for this request, and the phone number is sent as username.
        json.put("type", 1);
        json.put("username", phone);
        json.put("code", code);
        BusinessJsonRequest request = new BusinessJsonRequest(url,
              wrapRequestBody(json), listener,errListener);
        requestQueue.add(request);
    }

    /**
     * 退出登录
     */
    public void logout(String userId, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errListener) throws Exception {
        String url = buildUrl("loan-user", "/logout");
        JSONObject json = buildHeadParams();
        json.put("userid", userId);
        BusinessJsonRequest request = new BusinessJsonRequest(url,
                wrapRequestBody(json), listener,
                errListener);
        requestQueue.add(request);
    }

    /**
     * 获取手机验证码
     */
    public void requestVerificationCode(String phone, int type,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errListener)
            throws Exception {
        String url = buildUrl("loan-user", "/verification-code");
        JSONObject json = buildHeadParams();
        json.put("phone", phone);
        json.put("type", type);
        BusinessJsonRequest request = new BusinessJsonRequest(url,
                wrapRequestBody(json), listener,
                errListener);
        requestQueue.add(request);
    }

    /**
     * 更新用户基本信息
     */
    public void updateUserInfo(UserInfo userInfo,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errListener) {
        // Uses the same URL key as fetchUserInfo, and the serialized record goes under userinfo. A
        // JSONException is only printed, so no request is queued and neither listener is ever
        // called.
        String url = buildCommonUrl(5);
        JSONObject json;
        try {
            json = buildHeadParams();
            json.put("userid", userInfo.getUserId());
            json.put("userinfo", UserInfoParser.toJson(userInfo));

            BusinessJsonRequest request = new BusinessJsonRequest(url,
                    wrapRequestBody(json), listener,
                    errListener);
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户详细信息
     */
    public void fetchUserInfo(String userId, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errListener) throws Exception {
        String url = buildCommonUrl(5);
        JSONObject json = buildHeadParams();
        json.put("userid", userId);
        BusinessJsonRequest request = new BusinessJsonRequest(url,
                wrapRequestBody(json), listener,
                errListener);
        requestQueue.add(request);
    }

    @Override
    protected String getApiPath() {
        return "loan_user";
    }

    @Override
    public String buildCommonUrl(int key) {
        return super.buildCommonUrl(key);
    }

    @Override
    public JSONObject buildHeadParams() {
        return super.buildHeadParams();
    }

}
