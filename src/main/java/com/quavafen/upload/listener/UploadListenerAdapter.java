/*
 * Abstract with an empty body for every UploadListener callback, so a subclass passed to
 * UploadFileManager, such as an anonymous one, handles only the events it overrides and the rest
 * are dropped.
 */
package com.quavafen.upload.listener;

import com.android.volley.VolleyError;
import com.quavafen.upload.model.UploadOptions;

/**
 * {@link UploadListener}的空实现，子类只覆盖需要的回调
 */
public abstract class UploadListenerAdapter implements UploadListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onError(VolleyError error) {
    }

    @Override
    public void onSuccess(UploadOptions options) {
    }

    @Override
    public void onCancelled(UploadOptions options) {
    }

    @Override
    public void onFailed(UploadOptions options) {
    }

    /**
     * Override to receive, per file, the index, the file name and a 0–1 fraction sent.
     */
    @Override
    public void onProgress(UploadOptions options, int index, String suffixOfUrl, double progress) {
    }
}
