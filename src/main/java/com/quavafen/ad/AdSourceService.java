/*
 * Produces the ad source ids for the "TOP" position and hands them to an AdSourceCallback. When
 * shouldUpdateAdControl says an update is due, loadAdSources reads stored messages through
 * PushMessageManager and sends the messageId of the first ad-config message as lastId. The
 * server's reply goes to handleServerMessages, and ids are picked from the list that comes back.
 * When no update is due or the server request fails, loadTopAdSourcesFallback picks ids from
 * stored messages alone. In both paths the ids are chosen by AdConfigFilter.getAdSourceIds.
 */
package com.quavafen.ad;

import android.content.SharedPreferences;

import com.common.log.Logger;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.push.MessageCallback;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSourceService extends BaseApi {
    private static AdSourceService instance;
    private AdConfigFilter adFilter = new AdConfigFilter();
    /**
     * SharedPreferences key for the time of the last update in milliseconds, kept in a per-user
     * file by shouldUpdateAdControl.
     */
    String lastUpdateKey = "key_last_update_ad_control_time";

    public static AdSourceService getInstance() {
        if (instance == null) {
            synchronized (AdSourceService.class) {
                if (instance == null) {
                    instance = new AdSourceService();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getApiPath() {
        return "utils_service";
    }

    private AdSourceService() {
    }

    /**
     * Posts lastId and platform "android" with the head parameters to buildCommonUrl(13). Nothing
     * is sent when requestQueue is null or a put throws, and then neither listener is ever called.
     * No retry policy is set here, so the request's default applies.
     */
    public void requestLastMessage(long lastMessageid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (this.requestQueue != null) {
            try {
                JSONObject param = buildHeadParams();
                param.put("lastId", lastMessageid);
                param.put("platform", "android");
                this.requestQueue.add(new BusinessJsonRequest(buildCommonUrl(13), wrapRequestBody(param), listener, errorListener));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadAdSources(final AdSourceCallback callback) {
        // The check records the update time at once, so if the request below fails, the rest of
        // the hour still uses the fallback.
        if (shouldUpdateAdControl()) {
            PushMessageManager.getInstance(this.context).queryMessages(false, new MessageCallback() {
                @Override
                public void onResult(int what, ArrayList<MessageInfo> messageInfos) {
                    // Only 61002 and 61003 are handled; any other code returns without calling
                    // callback.
                    switch (what) {
                        case 61003:
                            if (callback != null) {
                                callback.onError("WHAT_GET_ALL_MESSAGE_ERROR");
                                return;
                            }
                            return;
                        case 61002:
                            // Takes the first message in filterList order; these messages are
                            // not sorted by time.
                            MessageInfo info = AdSourceService.this.adFilter.findFirstAdMessage(messageInfos);
                            // Stays 0 when there is no ad-config message or its params do not
                            // parse.
                            long lastMessageId = 0;
                            if (info != null) {
                                try {
                                    lastMessageId = new JSONObject(info.getResponseParams()).optJSONObject("operateParams").optLong("messageId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            AdSourceService.this.requestLastMessage(lastMessageId, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Logger.debug(response.toString());
                                    // The server reply is turned into messages by
                                    // PushMessageManager, and ids come from the list it returns,
                                    // not from the stored list read above.
                                    PushMessageManager.getInstance(AdSourceService.this.context).handleServerMessages(response, new MessageCallback() {
                                        @Override
                                        public void onResult(int what, ArrayList<MessageInfo> messageInfos) {
                                            switch (what) {
                                                // 64001 and 61003 become errors and 61002 is
                                                // searched; other codes leave callback uncalled.
                                                case 64001:
                                                    if (callback != null) {
                                                        callback.onError("WHAT_HANDLE_MESSAGE_ERROR");
                                                        return;
                                                    }
                                                    return;
                                                case 61002:
                                                    ArrayList<String> adSourceIds = AdSourceService.this.adFilter.getAdSourceIds(messageInfos, "TOP");
                                                    if (callback != null) {
                                                        // A null result and an empty one both become the
                                                        // same error.
                                                        if (adSourceIds == null || adSourceIds.isEmpty()) {
                                                            callback.onError("no find ad source");
                                                            return;
                                                        } else {
                                                            callback.onAdSourcesLoaded(adSourceIds);
                                                            return;
                                                        }
                                                    }
                                                    return;
                                                case 61003:
                                                    if (callback != null) {
                                                        callback.onError("WHAT_GET_ALL_MESSAGE_ERROR");
                                                        return;
                                                    }
                                                    return;
                                            }
                                        }
                                    });
                                    AdLogger.log(response.toString());
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // After a failed request, ids can still come from stored
                                    // messages that hold a usable TOP config.
                                    AdLogger.log(error.toString());
                                    AdSourceService.this.loadTopAdSourcesFallback(callback);
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }
            });
        } else {
            loadTopAdSourcesFallback(callback);
        }
    }

    /**
     * Reports TOP ids from the stored messages without calling requestLastMessage; result codes
     * and error strings match those in loadAdSources.
     */
    private void loadTopAdSourcesFallback(final AdSourceCallback callback) {
        PushMessageManager.getInstance(this.context).queryMessages(false, new MessageCallback() {
            @Override
            public void onResult(int what, ArrayList<MessageInfo> messageInfos) {
                switch (what) {
                    case 61003:
                        if (callback != null) {
                            callback.onError("WHAT_GET_ALL_MESSAGE_ERROR");
                            return;
                        }
                        return;
                    case 61002:
                        ArrayList<String> adSourceIds = AdSourceService.this.adFilter.getAdSourceIds(messageInfos, "TOP");
                        if (callback != null) {
                            if (adSourceIds == null || adSourceIds.isEmpty()) {
                                callback.onError("no find ad source");
                                return;
                            } else {
                                callback.onAdSourcesLoaded(adSourceIds);
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    // True at most once per hour; records the time of the update when it is due.
    private boolean shouldUpdateAdControl() {
        UserInfo info = AccountManager.getInstance().getUserInfo();
        // The preferences file is named by the user id, or "default" with no user, so each user
        // has their own timer; mode 0 is MODE_PRIVATE.
        SharedPreferences sp = this.context.getSharedPreferences(info != null ? info.getUserId() : "default", 0);
        long lastTime = sp.getLong(this.lastUpdateKey, 0);
        // 3600000 ms is one hour and the test is strict: with lastTime T, now T + 3600000 is not
        // due but T + 3600001 is. A missing key reads as 0, so the first call is due.
        boolean shouldUpdate = System.currentTimeMillis() - lastTime > 3600000;
        if (shouldUpdate) {
            // apply writes to disk asynchronously, but later reads in this process see the new
            // time at once.
            sp.edit().putLong(this.lastUpdateKey, System.currentTimeMillis()).apply();
        }
        return shouldUpdate;
    }
}
