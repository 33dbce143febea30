/*
 * Plain Serializable holder for an image address and a launch parameter string, with getters and
 * setters that do no checks, so either may be null.
 */
package com.quavafen.gift;

import java.io.Serializable;

/**
 * 礼品数据：图片地址和点击后的跳转参数（JumpLauncher 的 JSON）。
 */
public class GiftDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageUrl;
    private String launchUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }
}
