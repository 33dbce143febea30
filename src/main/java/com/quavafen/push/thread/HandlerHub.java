/*
 * Process-wide background thread for push work: the first getInstance starts it, and it is not
 * quit by this class.
 */
package com.quavafen.push.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 推送消息处理共用的后台线程
 */
public class HandlerHub {

    private static HandlerHub instance;

    private final HandlerThread thread;

    private HandlerHub() {
        thread = new HandlerThread("push-handler-hub");
        thread.start();
    }

    public static synchronized HandlerHub getInstance() {
        if (instance == null) {
            instance = new HandlerHub();
        }
        return instance;
    }

    /**
     * HandlerThread.getLooper waits until the started thread has prepared its looper.
     */
    public Looper getLooper() {
        return thread.getLooper();
    }
}
