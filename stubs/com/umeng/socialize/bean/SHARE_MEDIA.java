// Stand-in for Umeng Share 6.x com.umeng.socialize.bean.SHARE_MEDIA (the share platforms the app names).
package com.umeng.socialize.bean;

/**
 * Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
