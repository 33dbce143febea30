/*
 * A process-wide singleton whose initialize() runs the background startup sequence: active-user
 * reporting, push handler setup with a message refresh, ad source loading, a queued location
 * callback, and finally a channel dispatch to SurviveManager. It keeps only the application
 * context. A private SharedPreferences flag makes first-active reporting repeat on each start
 * until one report succeeds.
 */
package com.quavafen.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.StatisticsApi;
import com.quavafen.ad.AdSourceService;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.handler.BackgroundMessageHandler;
import com.quavafen.push.handler.GetMessageHandler;
import com.quavafen.push.handler.MainDialogHandler;
import com.quavafen.push.handler.NotificationMessageHandler;
import com.quavafen.config.AppConfig;
import com.quavafen.location.core.LocationCenter;
import com.quavafen.location.core.LocationInfo;
import com.quavafen.location.push.LocationPushHandler;
import com.quavafen.retention.SurviveManager;

/**
 * 启动后台部分的唯一入口，由MainService在 action_main_activity_create 时调用
 */
public class AppInitializer {

    private static final String PREFS_NAME = "app_initializer";
    private static final String KEY_FIRST_ACTIVE_REPORTED = "first_active_reported";

    private static AppInitializer instance;

    private final Context context;

    private AppInitializer(Context context) {
        // The application context lets the long-lived singleton avoid holding the Activity or
        // Service that called it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls return it and do not
     * use their context argument.
     */
    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    /**
     * Each call reruns all four steps, including another active report and another location
     * request.
     */
    public void initialize() {
        reportActive();
        startPush();
        startLocation();
        SurviveManager.getInstance(context).dispatch(AppConfig.CHANNEL);
    }

    /**
     * 城市切换时设置推送标签（MainService在主线程调用，handler绑定主线程Looper），再排队一次定位
     */
    private void startLocation() {
        // The returned instance is not kept; the call only makes sure the handler exists before
        // the location request is queued.
        LocationPushHandler.getInstance(context);
        LocationCenter.getInstance(context).queueCallback(new LocationCenter.LocationCallback() {
            @Override
            public void onLocationUpdated(LocationInfo info) {
                // The callback only logs the city and coordinates; other use of the location
                // happens elsewhere.
                android.util.Log.i("AppInitializer", "location: " + info.getCity() + " " + info.getLatLng());
            }
        });
    }

    /**
     * 推送消息的后台处理（角标、跳转、悬浮窗、首页弹窗、按地址取消息、通知栏），交给它们已存的消息，再加载广告源
     */
    private void startPush() {
        // None of these instances is stored; they are obtained so each handler exists before
        // refreshMessages runs.
        BackgroundMessageHandler.getInstance(context);
        MainDialogHandler.getInstance(context);
        GetMessageHandler.getInstance(context);
        NotificationMessageHandler.getInstance(context);
        PushMessageManager.getInstance(context).refreshMessages();
        // Passing null means the outcome of loading ad sources is not observed here.
        AdSourceService.getInstance().loadAdSources(null);
    }

    /**
     * 每次启动上报活跃；首次活跃只在未成功上报过时上报，成功后记下
     */
    private void reportActive() {
        StatisticsApi.getInstance().reportActive(null);
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The flag defaults to false, so a fresh install or cleared app data reports first-active
        // again.
        if (!prefs.getBoolean(KEY_FIRST_ACTIVE_REPORTED, false)) {
            StatisticsApi.getInstance().reportFirstActive(new StatisticsApi.ActiveListener() {
                @Override
                public void onSuccess() {
                    // Only success sets the flag; onError leaves it false, so the next initialize
                    // tries again.
                    prefs.edit().putBoolean(KEY_FIRST_ACTIVE_REPORTED, true).apply();
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }
}
