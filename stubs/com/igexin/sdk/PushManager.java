// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager; no push service runs, the tags set are only recorded.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private Tag[] tags;
    private String sn;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Records the tags (a copy) and the call's serial string. Returns 0, the SDK's success code.
     */
    public synchronized int setTag(Context context, Tag[] tagArray, String sn) {
        this.tags = tagArray != null ? tagArray.clone() : null;
        this.sn = sn;
        // Always 0 here; the SDK can also return failure codes.
        return 0;
    }

    /**
     * The tags of the last setTag call, or null before any.
     */
    public synchronized Tag[] getTags() {
        return tags != null ? tags.clone() : null;
    }

    public synchronized String getSn() {
        return sn;
    }
}
