/*
 * Holds one upload task's fixed inputs plus two volatile flags shared by the main thread and the
 * upload worker. Ids come from one shared counter, so each instance in a process gets a distinct,
 * increasing id.
 */
package com.quavafen.upload.model;

import com.quavafen.upload.listener.UploadListener;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一次上传任务：文件、地址、请求参数、回调和状态
 */
public class UploadOptions {

    /**
     * Seeding with the current time makes the first id time-based rather than starting at 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long id;
    private final String[] files;
    private final String url;
    private final JSONObject headParams;
    private final UploadListener listener;

    /**
     * volatile because the worker writes running while the main thread reads it in startUpload.
     */
    private volatile boolean retry;
    private volatile boolean running;

    public UploadOptions(String[] files, String url, JSONObject headParams, UploadListener listener) {
        this.id = NEXT_ID.incrementAndGet();
        // A null array becomes an empty one, so getFileCount then returns 0.
        this.files = files != null ? files.clone() : new String[0];
        this.url = url;
        this.headParams = headParams;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public String[] getFiles() {
        // Returns a copy so callers cannot change the task's paths.
        return files.clone();
    }

    public int getFileCount() {
        return files.length;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getHeadParams() {
        return headParams;
    }

    public UploadListener getListener() {
        return listener;
    }

    /**
     * 标记下一次startUpload为失败后的重试
     */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
