/*
 * Banner data that adds a display mode and a list of recommended apps to the image and launch
 * fields inherited from GiftDataInfo. BannerAppData entries inherit those fields as well and add
 * app details; both types are Serializable through GiftDataInfo.
 */
package com.quavafen.gift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用 banner：showType 1 为图片（imageUrl + launchUrl），2 为推荐应用列表。
 */
public class CommonBannerInfo extends GiftDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int showType;
    private ArrayList<BannerAppData> recomendApps;

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setRecomendApps(List<BannerAppData> recomendApps) {
        // Copies into an ArrayList, so the field keeps its declared serializable type whatever
        // List is passed and later changes to the caller's list do not reach it; null stays null.
        this.recomendApps = recomendApps == null ? null : new ArrayList<BannerAppData>(recomendApps);
    }

    /**
     * 推荐应用：图片、跳转参数、包名、名称、简介和截止时间。
     */
    public static class BannerAppData extends GiftDataInfo {

        private static final long serialVersionUID = 1L;

        private String pkgName;
        private String name;
        private String content;
        private long endTime;

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
