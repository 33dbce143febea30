/*
 * Listens for the 120000 city-change message from LocationCenter. For each CityInfo it carries, it
 * replaces the device's push tags with an app tag, a network-type tag, a fixed id tag and, when
 * the city has a non-empty code, a city-code tag. A synchronized singleton creates its Handler in
 * the constructor and registers it with LocationCenter, and destroy unregisters it and drops the
 * context.
 */
package com.quavafen.location.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavafen.config.AppConfig;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.core.LocationCenter;
import com.quavafen.utils.network.NetworkUtils;

/**
 * 位置信息handler。
 */
public class LocationPushHandler {
    private Context context;

    private Handler handler;

    private static LocationPushHandler instance;

    private final boolean enabled = false;

    private final String tag = "LocationHandler";

    private LocationPushHandler(Context context) {
        this.context = context;
        createHandler();
    }

    public static synchronized LocationPushHandler getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPushHandler(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.unregisterHandler();
            instance = null;
        }
    }

    private void createHandler() {
        // The no-argument Handler binds to the looper of the thread that first calls getInstance,
        // so that thread must have a Looper.
        handler = new Handler() {
            public void handleMessage(Message message) {
                int what = message.what;
                if (context != null) {
                    switch (what) {
                        // 城市切换消息
                        case 120000:
                            // instanceof already rules out null; any other payload is ignored.
                            if (message.obj != null && message.obj instanceof CityInfo) {
                                CityInfo cityInfo = (CityInfo) message.obj;
                                if (context != null) {
                                    Context appContext = context.getApplicationContext();
                                    PushManager pm = PushManager.getInstance();
                                    //应用标签
                                    Tag signTag = new Tag();
                                    signTag.setName(String.valueOf(AppConfig.APP_TAG));
                                    //网络标签
                                    Tag networkTag = new Tag();
                                    networkTag.setName(NetworkUtils.getNetworkType(appContext));
                                    //设置城市标签
                                    Tag cityTag = null;
                                    if (cityInfo != null) {
                                        String cityCode = cityInfo.cityCode;
                                        // A null or empty cityCode leaves out the city tag rather
                                        // than sending an empty name.
                                        if (cityCode != null && !TextUtils.isEmpty(cityCode)) {
                                            cityTag = new Tag();
                                            cityTag.setName(cityCode);
                                        }
                                    }
                                    //固定标签
                                    Tag idTag = new Tag();
                                    idTag.setName(String.valueOf(AppConfig.APP_TAG));
                                    // The third argument is the current time in milliseconds as a
                                    // string, which gives each tag request a new value.
                                    pm.setTag(appContext, cityTag == null ? new Tag[]{signTag, networkTag, idTag} :
                                            new Tag[]{signTag, networkTag, idTag, cityTag}
                                            , String.valueOf(System.currentTimeMillis()));
                                }
                            }
                            break;
                    }
                }
            }

        };
        // Registers for type 120000 only, so no other message type reaches this handler.
        LocationCenter.getInstance(context).addHandlerForType(120000, handler);
    }

    /**
     * 注销handler。
     */
    public void unregisterHandler() {
        LocationCenter.getInstance(context).removeHandler(handler);
        handler = null;
        // With context cleared, any message still queued falls through the null check in
        // handleMessage and does nothing.
        context = null;
    }


}
