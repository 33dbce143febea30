// Stand-in for Umeng Share 6.x com.umeng.socialize.media.UMImage (an image to share, given by url).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
