package com.quavafen.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.StatisticsApi;

/**
 * 启动后台部分的唯一入口，由MainService在 action_main_activity_create 时调用
 */
public class AppInitializer {

    private static final String PREFS_NAME = "app_initializer";
    private static final String KEY_FIRST_ACTIVE_REPORTED = "first_active_reported";

    private static AppInitializer instance;

    private final Context context;

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    public void initialize() {
        reportActive();
    }

    /**
     * 每次启动上报活跃；首次活跃只在未成功上报过时上报，成功后记下
     */
    private void reportActive() {
        StatisticsApi.getInstance().reportActive(null);
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_FIRST_ACTIVE_REPORTED, false)) {
            StatisticsApi.getInstance().reportFirstActive(new StatisticsApi.ActiveListener() {
                @Override
                public void onSuccess() {
                    prefs.edit().putBoolean(KEY_FIRST_ACTIVE_REPORTED, true).apply();
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }
}
