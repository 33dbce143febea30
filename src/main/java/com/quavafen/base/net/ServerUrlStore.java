/*
 * Singleton that reads and writes a debug server URL in SharedPreferences, with a system property
 * as fallback; the preferences come from the application context on each call.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardetor.xiongxionghua.QuavafenApplication;

/**
 * 调试用的自定义服务器地址（如 http://127.0.0.1:PORT/），保存在SharedPreferences中。
 * 没有保存过时取系统属性 {@code quavafen.server_url}（启动器和测试在应用创建前即可设置），
 * 都没有时为空字符串。
 */
public class ServerUrlStore {

    public static final String PROPERTY_SERVER_URL = "quavafen.server_url";

    private static final String PREFS_NAME = "server_url";
    private static final String KEY_CUSTOM_URL = "custom_url";

    private static final ServerUrlStore instance = new ServerUrlStore();

    private ServerUrlStore() {
    }

    public static ServerUrlStore getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        Context context = QuavafenApplication.getContext();
        // Null before the application context exists; reads then fall back to the property and
        // writes are dropped.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * 自定义服务器地址，从不返回null
     */
    public String getCustomUrl() {
        SharedPreferences prefs = getPrefs();
        String url = prefs != null ? prefs.getString(KEY_CUSTOM_URL, null) : null;
        if (url == null || url.isEmpty()) {
            // The property value is returned as set, without the trailing slash that setCustomUrl
            // adds.
            url = System.getProperty(PROPERTY_SERVER_URL, "");
        }
        return url != null ? url : "";
    }

    /**
     * 设置自定义服务器地址，null或空字符串表示清除
     */
    public void setCustomUrl(String url) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        if (url == null || url.isEmpty()) {
            prefs.edit().remove(KEY_CUSTOM_URL).apply();
        } else {
            // A trailing slash is added once, e.g. "abc" is stored as "abc/" and "abc/" stays
            // unchanged.
            prefs.edit().putString(KEY_CUSTOM_URL, url.endsWith("/") ? url : url + "/").apply();
        }
    }
}
