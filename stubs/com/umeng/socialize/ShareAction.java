// Stand-in for Umeng Share 6.x com.umeng.socialize.ShareAction: no sharing service here, share() reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Takes what the app would share (text, link, image) without keeping it, as nothing is shared here;
 * only the platform and the listener are used.
 */
public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sharing is not available here: the listener hears onError on the main thread.
     */
    public void share() {
        final UMShareListener listener = callback;
        if (listener == null) {
            // Without a callback nothing happens at all, unlike Umeng, which still starts the
            // share.
            return;
        }
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new UnsupportedOperationException("sharing is not available"));
            }
        });
    }
}
