/*
 * Lazily creates one Volley RequestQueue for the process and hands it to every caller.
 */
package com.quavafen.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局共享的Volley请求队列
 */
public class RequestQueueManager {

    private static RequestQueue requestQueue;

    /**
     * 取得共享队列：整个进程一个，各Api单例保存的队列始终可用
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used when available, so the queue does not keep the first
            // caller's Activity alive.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return requestQueue;
    }
}
