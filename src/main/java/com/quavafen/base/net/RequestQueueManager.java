package com.quavafen.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局共享的Volley请求队列
 */
public class RequestQueueManager {

    private static RequestQueue requestQueue;
    private static Context queueContext;

    /**
     * 取得共享队列；应用Context变化时（如测试中重建了Application）重新创建
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }
}
