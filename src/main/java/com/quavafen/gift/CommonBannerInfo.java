package com.quavafen.gift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用 banner：showType 1 为图片（imageUrl + launchUrl），2 为推荐应用列表。
 */
public class CommonBannerInfo extends GiftDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SHOW_TYPE_IMAGE = 1;
    public static final int SHOW_TYPE_APPS = 2;

    private int showType;
    private ArrayList<BannerAppData> recomendApps;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<BannerAppData> getRecomendApps() {
        return recomendApps;
    }

    public void setRecomendApps(List<BannerAppData> recomendApps) {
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

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
