// Stand-in for Umeng Share 6.x's image to share: UMImage(Context, url).
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image given by url, handed to ShareAction.withMedia; nothing is shared here, so it is not kept.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
