/*
 * Keeps the running Application in a static field as the global Context, sets up the default
 * ImageLoader, and counts started activities through lifecycle callbacks so hasActiveActivity can
 * tell whether any activity is in the started state.
 */
package com.gardetor.xiongxionghua;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局Context，记录前台页面，初始化图片加载器
 */
public class QuavafenApplication extends Application {

    /**
     * Null until onCreate runs, so getContext and getInstance return null before then.
     */
    private static QuavafenApplication instance;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. For example, after A starts, B
     * starts and A stops, it is 1.
     */
    private int startedActivities;

    public static Context getContext() {
        return instance;
    }

    public static QuavafenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Init comes before any activity starts, so every later ImageLoader call finds it set up.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 是否有可见的页面
     */
    public boolean hasActiveActivity() {
        return startedActivities > 0;
    }
}
