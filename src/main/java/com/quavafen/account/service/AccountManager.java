/*
 * Keeps the app's signed-in account state: a token and a user record, cached in memory and saved
 * as strings in the account_data preferences file. Login, logout, profile update, profile fetch
 * and verification-code requests go through AccountNetController. Each outcome is reported by
 * posting an android.os.Message with a numeric what code to a MessageBus under a numeric type
 * channel, and callers subscribe with registerHandler. The getters load lazily from preferences,
 * while the setters write through to preferences and broadcast a change message. One
 * AccountListener, stored by startLoginActivity, is notified on the main thread when a login
 * returns user info.
 */
package com.quavafen.account.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.log.Logger;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageBus;
import com.quavafen.upload.UploadFileManager;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.model.UploadOptions;
import com.quavafen.upload.notification.UploadNotificationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义管理类，负责成员及与外部交互解耦
 */
public class AccountManager {


    /**
     * 描述: 单例模式</br>
     */
    private static volatile AccountManager instance = null;

    /**
     * 主线程Handler
     */
    private Handler mainHandler;

    /**
     * 描述: 用户信息</br>
     */
    private UserInfo userInfo;

    /**
     * 描述: 用户授权Token</br>
     */
    private String token;

    /**
     * Set by startLoginActivity, and set to null by startLoginSilently. notifyAccountAttached
     * reads it after a login that returns user info. Only one listener is held, so each call
     * replaces the previous one.
     */
    private AccountListener listener;

    /**
     * 描述: 互斥访问对象</br>
     */
    private Object lock = new Object();

    /**
     * 描述: 上下文</br>
     */
    private Context context;

    /**
     * 描述: 消息分发机制</br>
     */
    private MessageBus dispatcher;

    /**
     * 描述: 输入登陆/注册</br>
     */
    private int mode = TYPE_LOGIN;

    /**
     * 描述: 登陆</br>
     */
    public static final int TYPE_LOGIN = 1;

    /**
     * 描述: 注册</br>
     */
    public static final int TYPE_REGISTER = 2;

    /**
     * Uses the application-wide context from QuavafenApplication, so preference access and
     * activity starts do not depend on any caller's context. The main-looper handler lets
     * callbacks hand work to the UI thread.
     */
    private AccountManager() {
        context = QuavafenApplication.getContext();
        dispatcher = new MessageBus();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 得到单例
     */
    public static AccountManager getInstance() {
        // The outer unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance, and
        // the volatile field makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }

        }
        return instance;
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        // Loads from preferences only while the cache is null. If nothing is stored or the JSON
        // fails to parse, loadUserInfo returns null, and the load is tried again on the next call.
        synchronized (UserInfo.class) {
            if (userInfo == null) {
                userInfo = loadUserInfo();
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        synchronized (UserInfo.class) {
            this.userInfo = userInfo;
            // Saves the serialized form before broadcasting what 11024 on type 9. Because commit
            // is synchronous, a handler that reads preferences in response already sees the new
            // value.
            saveUserInfo(UserInfoParser.toJsonString(userInfo));
            sendMessage(9, 11024);
        }
    }

    /**
     * 获取AccessToken
     */
    public String getToken() {
        synchronized (lock) {
            // An empty token is treated like null, so the cached value is reloaded. Once the key
            // is removed, preferences return the empty default, so callers get an empty string
            // rather than null when no token is stored.
            if (token == null || token.isEmpty()) {
                token = loadToken();
            }
            return token;
        }
    }

    public void setToken(String token) {
        updateToken(token, false);
    }

    public void updateToken(String token, boolean isLogout) {
        synchronized (lock) {
            // Acts only when the token really changes: from null to a value, or from a value to a
            // different value or to null. For example, setting A when A is held does nothing,
            // while setting B saves B and sends what 11025 on type 9.
            if ((this.token == null && token != null)
                    || (this.token != null && !this.token.equals(token))) {
                String oldToken = this.token;
                this.token = token;
                saveToken(token);
                Message msg = new Message();
                msg.what = 11025;
                // For a logout the message carries the token being replaced, so receivers can
                // still tell which session ended; otherwise obj stays null.
                if (isLogout) {
                    msg.obj = oldToken;
                }
                sendMessage(9, msg);
            }
        }
    }

    private void saveUserInfo(String content) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously on the calling thread.
        SharedPreferences setting = context.getSharedPreferences(
                "account_data", 0);
        setting.edit().putString("account_userino", content)
                .commit();
    }

    private UserInfo loadUserInfo() {
        SharedPreferences setting = context.getSharedPreferences(
                "account_data", 0);
        String jsonContent = setting.getString("account_userino",
                "");
        UserInfo userInfo = null;
        // An empty string means nothing was stored. A parse error is printed and also leaves the
        // result null.
        if (!jsonContent.isEmpty()) {
            try {
                userInfo = UserInfoParser.fromJson(new JSONObject(jsonContent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    private void saveToken(String token) {
        SharedPreferences setting = context.getSharedPreferences(
                "account_data", 0);
        setting.edit()
                .putString("account_token", token)
                .commit();
    }

    private String loadToken() {
        SharedPreferences setting = context.getSharedPreferences(
                "account_data", 0);
        // Passing null to putString in saveToken removes the key, so after a cleared token this
        // falls back to the empty default.
        return setting.getString("account_token",
                "");
    }

    /**
     * 加载本地数据，判断是否处于登录状态
     */
    public boolean isLoggedIn() {
        // Counts as logged in only for a non-empty token. Each getToken call takes the lock and
        // may read preferences.
        return getToken() != null && !getToken().isEmpty();
    }

    /**
     * 退出登录操作
     */
    public void logout() {
        // Announces the start with what 11009 on type 3. A successful response then sends 11010
        // with the old token, while a network error or a thrown exception sends 11011.
        sendMessage(3,
                11009);
        try {
            // Any exception raised while building or queuing the request, including while reading
            // the user id, is caught below and reported as 11011.
            AccountNetController.getInstance().logout(getUserInfo().getUserId(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(response);
                            // Reads the token before clearSession wipes it, so the success message
                            // can still carry it.
                            String access_token = getToken();
                            clearSession();
                            Message msg = new Message();
                            msg.what = 11010;
                            msg.obj = access_token;
                            sendMessage(3, msg);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(error);
                            Message msg = new Message();
                            msg.what = 11011;
                            msg.obj = error;
                            sendMessage(3, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(3,
                    11011);
        }
    }

    /**
     * 清理本地用户登录信息
     */
    public void clearSession() {
        // Order of messages: the token change is broadcast first, with the old token attached,
        // then the user-record change, and only then is the whole preferences file emptied. The
        // final clear uses apply, which writes in the background, unlike the commit used by the
        // save helpers.
        updateToken(null, true);
        setUserInfo(null);
        SharedPreferences setting = context.getSharedPreferences(
                "account_data", 0);
        setting.edit().clear().apply();
    }

    public void requireLogin(AccountListener listener) {
        startLoginActivity(listener, true);
    }

    /**
     * Stores the listener before launching, so a later successful login can notify it.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    public void startLoginActivity(AccountListener listener, boolean toast) {
        this.listener = listener;
        if (toast) {
            Toast.makeText(context, R.string.aa, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLoginSilently() {
        // Goes through requireLogin, so the toast is still shown and any stored listener is
        // replaced with null.
        requireLogin(null);
    }

    public void loginWithCode(final String phone, String code) {
        // Sends what 11000 on type 1 at the start; the outcome follows as 11001 or 11002 on the
        // same type. A thrown exception also ends in 11002.
        sendMessage(1,
                11000);
        try {
            AccountNetController.getInstance().login(phone, code,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(response);
                            int loginState = response.optInt("login_state");
                            int isfirst = 0;
                            // A login_state of 0, which is also optInt's default when the field is
                            // missing, takes the success path. Any other value sends 11002 with no
                            // payload.
                            if (loginState == 0) {
                                String accessToken = response.optString("access_token", null);
                                UserInfo userInfo;
                                // The token, user record and listener notification are handled
                                // only when access_token is present. Without it, 11001 is still
                                // sent, with isfirst left at 0.
                                if (accessToken != null) {
                                    setToken(accessToken);
                                    JSONObject userInfoJson = response.optJSONObject("userinfo");
                                    if (userInfoJson != null) {
                                        userInfo = UserInfoParser.fromJson(userInfoJson);
                                        setUserInfo(userInfo);
                                        // Called only after a returned user record has been saved,
                                        // so a listener that calls getUserInfo sees it.
                                        notifyAccountAttached();
                                    }
                                    isfirst = response.optInt("isfirst",0);
                                }

                                // arg1 carries login_state, which is always 0 on this path, and
                                // arg2 carries the isfirst flag. obj holds the action string,
                                // which optString turns into an empty string when the field is
                                // missing.
                                Message msg = new Message();
                                msg.what = 11001;
                                msg.arg1 = loginState;
                                msg.arg2 = isfirst;
                                msg.obj = response.optString("action");
                                sendMessage(1, msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 11002;
                                sendMessage(1, msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(error);
                            Message msg = new Message();
                            msg.what = 11002;
                            msg.obj = error;
                            sendMessage(1, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(1,
                    11002);
        }
    }

    private void notifyAccountAttached() {
        // Posting to the main looper runs the listener on the UI thread, whatever thread calls
        // this. The field is read again when the runnable runs, so whichever listener is stored at
        // that moment is the one notified.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        AccountListener listener = AccountManager.this.listener;
                        if (listener != null) {
                            listener.onAccountAttach();
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(UserInfo userInfo) {
        // Same as uploadUserInfo with no avatar, so success is reported as 11012 as soon as the
        // profile response arrives.
        uploadUserInfo(userInfo, null);
    }

    /**
     * 更新用户信息
     */
    public void uploadUserInfo(final UserInfo userInfo, final String avatarPath) {
        // Outcomes go to type 4: 11012 with the user record on success, and 11013 on failure. When
        // an avatar path is given, the file upload starts only after the profile response has
        // returned a user record.
        AccountNetController.getInstance().updateUserInfo(userInfo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(response);
                        String accessToken = response.optString("access_token", null);
                        UserInfo userInfo = null;
                        if (accessToken != null) {
                            setToken(accessToken);
                            JSONObject userInfoJson = response.optJSONObject("userinfo");
                            if (userInfoJson != null) {
                                userInfo = UserInfoParser.fromJson(userInfoJson);
                                setUserInfo(userInfo);
                            }
                        }

                        // A response without access_token or without userinfo counts as a failure,
                        // even when the HTTP call itself succeeded.
                        if (userInfo == null) {
                            sendMessage(4,
                                    11013);
                        } else if (avatarPath == null || TextUtils.isEmpty(avatarPath.trim())) {
                            Message msg = new Message();
                            msg.what = 11012;
                            msg.obj = userInfo;
                            sendMessage(4, msg);
                        } else {
                            // Copied into a final local so the anonymous upload listener below can
                            // refer to it.
                            final UserInfo responseInfo = userInfo;
                            // 请求成功后开始上传有选择的文件
                            uploadFiles(new String[]{avatarPath},
                                    new UploadNotificationListener() {
                                        @Override
                                        public void onCancelled(UploadOptions objs) {
                                            super.onCancelled(objs);
                                            AccountManager manager = AccountManager.getInstance();
                                            UserInfo userInfo = manager.getUserInfo();
                                            userInfo.setAvatar(ImageDownloader.Scheme.FILE.wrap(avatarPath));
                                            manager.setUserInfo(userInfo);
                                            sendMessage(4,
                                                    11014);
                                            Message msg = new Message();
                                            msg.what = 11012;
                                            // obj is the record from the profile response, not the
                                            // stored record just updated with the local avatar.
                                            msg.obj = responseInfo;
                                            sendMessage(4, msg);
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            sendMessage(4,
                                                    11013);
                                        }

                                        @Override
                                        public void onFailed(UploadOptions objs) {
                                            super.onFailed(objs);
                                            sendMessage(4,
                                                    11013);
                                        }
                                    });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(error);
                        Message msg = new Message();
                        msg.what = 11013;
                        msg.obj = error;
                        sendMessage(4, msg);
                    }
                });
    }


    /**
     * 通过用户id获取用户信息
     */
    public void fetchUserInfo(String id) {
        // Outcomes go to type 11. 11028 is sent at the start and 11029 with the record on success.
        // 11030 is sent when the response lacks a token or user record, on a network error, or on
        // a thrown exception.
        sendMessage(11,
                11028);
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.fetchUserInfo(id, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug(response);
                    String accessToken = response.optString("access_token", null);
                    UserInfo userInfo = null;
                    if (accessToken != null) {
                        // A fetch response that carries a token replaces both the stored token and
                        // the user record, the same way a login does.
                        setToken(accessToken);
                        JSONObject userInfoJson = response.optJSONObject("userinfo");
                        if (userInfoJson != null) {
                            userInfo = UserInfoParser.fromJson(userInfoJson);
                            setUserInfo(userInfo);
                        }
                    }

                    if (userInfo == null) {
                        sendMessage(11,
                                11030);
                    } else {
                        Message msg = new Message();
                        msg.what = 11029;
                        msg.obj = userInfo;
                        sendMessage(11, msg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error);
                    Message msg = new Message();
                    msg.what = 11030;
                    msg.obj = error;
                    sendMessage(11, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(11,
                    11030);
        }
    }

    /**
     * 发送验证码
     *
     * @param phone 电话
     * @param type  验证码类型
     */
    public void sendVerificationCode(String phone, final int type) {
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.requestVerificationCode(phone, type,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(response);
                            // Missing fields come through as defaults: num becomes an empty
                            // string, and status stays 0 when result is absent.
                            String num = response.optString("num");
                            JSONObject result = response.optJSONObject("result");
                            int status = 0;
                            if (result != null) {
                                status = result.optInt("status");
                            }
                            Message msg = new Message();
                            msg.what = 11026;
                            msg.arg1 = status;
                            // arg2 echoes the requested type, so one handler on type 10 can tell
                            // which kind of code request replied.
                            msg.arg2 = type;
                            msg.obj = num;
                            sendMessage(10, msg);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(error);
                            Message msg = new Message();
                            msg.what = 11027;
                            msg.obj = error;
                            sendMessage(10, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(10,
                    11027);
        }
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(final String avatarPath) {
        // Outcomes go to type 4. onCancelled stores the local file URI as the avatar and sends
        // 11014, while onError and onFailed send 11015 rather than the 11013 used by
        // uploadUserInfo.
        String[] files = {avatarPath};
        uploadFiles(files, new UploadNotificationListener() {
            @Override
            public void onCancelled(UploadOptions objs) {
                super.onCancelled(objs);
                AccountManager manager = AccountManager.getInstance();
                UserInfo userInfo = manager.getUserInfo();
                userInfo.setAvatar(ImageDownloader.Scheme.FILE.wrap(avatarPath));
                manager.setUserInfo(userInfo);
                sendMessage(4,
                        11014);
            }

            @Override
            public void onError(VolleyError error) {
                sendMessage(4,
                        11015);
            }

            @Override
            public void onFailed(UploadOptions objs) {
                super.onFailed(objs);
                sendMessage(4,
                        11015);
            }
        });
    }

    /**
     * 上传文件
     */
    public void uploadFiles(final String files[],
                            final UploadListener listener) {
        // 请求上传的地址
        AccountNetController controller = AccountNetController.getInstance();
        // Builds the target from common URL key 10, using the same header parameters as the other
        // account requests. UploadFileManager performs the transfer and reports back through the
        // given listener.
        String reqUrl = controller.buildCommonUrl(10);
        // 请求上传的头部参数
        JSONObject headerParams = controller.buildHeadParams();
        // 发起上传
        UploadFileManager.getInstance(context).requestUpload(files, reqUrl,
                headerParams, listener);
    }

    /**
     * Any int is accepted; the value is not checked against TYPE_LOGIN or TYPE_REGISTER.
     */
    public void setMode(int type) {
        mode = type;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 描述: 注册Handler</br>
     */
    public void registerHandler(Handler handler) {
        // Null handlers are ignored. This form registers with the bus without a type, while the
        // two-argument form registers for one type channel.
        if (handler != null && dispatcher != null) {
            dispatcher.register(handler);
        }
    }

    /**
     * 注册指定消息接收
     */
    public void registerHandler(int type, Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.register(type, handler);
        }
    }

    /**
     * 拆除已注册接收消息Handler
     */
    public void unregisterHandler(int type, Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.unregister(type, handler);
        }
    }

    /**
     * 拆除已注册接收消息Handler
     */
    public void unregisterHandler(Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.unregister(handler);
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(int type, int what) {
        // Builds a new Message with only what set; arg1, arg2 and obj keep their default values.
        if (dispatcher != null) {
            Message msg = new Message();
            msg.what = what;
            dispatcher.send(type, msg);
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(int type, Message msg) {
        // A null message is dropped without any report.
        if (msg != null && dispatcher != null) {
            dispatcher.send(type, msg);
        }
    }

    /**
     * Single callback type; notifyAccountAttached runs it on the main thread after a login returns
     * user info.
     */
    public interface AccountListener {

        void onAccountAttach();
    }

}
