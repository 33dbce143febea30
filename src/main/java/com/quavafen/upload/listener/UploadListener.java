package com.quavafen.upload.listener;

import com.android.volley.VolleyError;
import com.quavafen.upload.model.UploadOptions;

/**
 * 上传回调，全部在主线程调用。一次上传的顺序：
 * <ol>
 * <li>{@link #onError(VolleyError)}：请求无法受理（没有文件、文件不存在、地址为空），此后不再回调；</li>
 * <li>{@link #onSuccess(UploadOptions)}：请求已受理、任务已建立并开始（重试时再次回调）；</li>
 * <li>{@link #onStart()}：工作线程开始发送；</li>
 * <li>{@link #onProgress(UploadOptions, int, String, double)}：发送进度；</li>
 * <li>{@link #onCancelled(UploadOptions)}：全部文件上传完成，任务结束并移出管理器；
 * 或{@link #onFailed(UploadOptions)}：上传失败，任务保留以便重试；</li>
 * <li>{@link #onStop()}：工作线程结束本次发送。</li>
 * </ol>
 */
public interface UploadListener {

    void onStart();

    /**
     * Always posted last in a run; after removal mid-upload it is the only callback following
     * onStart.
     */
    void onStop();

    void onError(VolleyError error);

    void onSuccess(UploadOptions options);

    /**
     * Despite its name, this is the completion callback: every file was accepted by the server.
     */
    void onCancelled(UploadOptions options);

    void onFailed(UploadOptions options);

    /**
     * @param index       正在上传的文件序号（从0开始）
     * @param suffixOfUrl 该文件的文件名（路径最后一段）
     * @param progress    该文件已发送的比例，0到1
     */
    void onProgress(UploadOptions options, int index, String suffixOfUrl, double progress);
}
