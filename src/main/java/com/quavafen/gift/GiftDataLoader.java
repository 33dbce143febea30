/*
 * Requests gift banners from the server and hands them to a GiftLoadCallback. requestGifts builds
 * the common URL and head parameters through BaseApi, adds the gift type and a fixed position, and
 * queues a JSON request. A response with a "list" array is parsed into banners and delivered
 * through a main-thread Handler. A missing list, a request error or an exception while building
 * shows an error and reports failure. parseGifts is a separate static helper that maps a JSON
 * array to GiftDataInfo entries.
 */
package com.quavafen.gift;

import android.os.Handler;
import android.os.Looper;

import com.common.log.Logger;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.base.net.RequestQueueManager;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.carlife.parser.ConfigParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftDataLoader extends BaseApi {

    public interface GiftLoadCallback {

        void onSuccess(ArrayList<CommonBannerInfo> list);

        void onFailure();
    }

    /**
     * Bound to the main looper, so parsed results and missing-list failures reach the callback on
     * the UI thread.
     */
    private Handler mainHandler;

    public static final int DEFAULT_GIFT_TYPE = 12; ///< 默认的礼品类型

    /**
     * Uses the application context and the request queue obtained for it, rather than any
     * activity's context.
     */
    public GiftDataLoader() {
        context = QuavafenApplication.getContext();
        requestQueue = RequestQueueManager.getRequestQueue(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entries that are not JSON objects are skipped, missing keys get optString's default, and a
     * null array yields an empty list.
     */
    public static ArrayList<GiftDataInfo> parseGifts(JSONArray jsonArray) {
        ArrayList<GiftDataInfo> list = new ArrayList<GiftDataInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    GiftDataInfo giftInfo = new GiftDataInfo();
                    giftInfo.setImageUrl(jsonObject.optString("imgurl"));
                    giftInfo.setLaunchUrl(jsonObject.optString("launch_params"));
                    list.add(giftInfo);
                }
            }
        }
        return list;
    }

    @Override
    protected String getApiPath() {
        return "utils_service";
    }

    public void requestGifts(final int giftType, final GiftLoadCallback callback) {
        final String url = buildCommonUrl(17);
        Logger.debug(giftType + ", " + url);

        try {
            JSONObject data = buildHeadParams();
            data.put("type", giftType);
            data.put("position", 1);

            // Without a request queue nothing is sent and the callback is never called.
            if (requestQueue != null) {
                BusinessJsonRequest req = new BusinessJsonRequest(url, wrapRequestBody(data),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.json(response.toString());
                            JSONArray array = response.optJSONArray("list");
                            if (array != null) {
                                // The banners are parsed on the response thread; only the callback
                                // is posted to the main thread.
                                final ArrayList<CommonBannerInfo> giftList = ConfigParser.parseBanners(array);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(giftList);
                                    }
                                });
                            } else {
                                // A response without a "list" array counts as a failure: an error
                                // is shown first, then the callback hears of it.
                                NetErrorHandler.showError(context, null);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure();
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.debug(volleyError);
                        NetErrorHandler.showError(context, volleyError);
                        // This error path calls the callback directly rather than through
                        // mainHandler.
                        callback.onFailure();
                    }
                });
                requestQueue.add(req);
            }
        } catch (Exception e) {
            // Failures while building the request, such as a JSON put error, show an error and
            // report failure synchronously on the caller's thread.
            e.printStackTrace();
            NetErrorHandler.showError(context, e);
            callback.onFailure();
        }
    }
}
