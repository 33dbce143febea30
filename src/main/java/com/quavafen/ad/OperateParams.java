package com.quavafen.ad;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * operate 14（广告配置）消息的 operateParams：适用版本范围、下发时间和各位置的广告配置。
 */
public class OperateParams {
    private String versionRange;
    private long operateTime;
    private JSONArray adConfigs;

    /**
     * Never returns null: a null object gives empty params.
     */
    public static OperateParams parse(JSONObject json) {
        OperateParams params = new OperateParams();
        if (json != null) {
            // The version range is read from the appVersion key and the operate time from
            // timestamp; a missing timestamp reads as 0.
            params.versionRange = json.optString("appVersion");
            params.operateTime = json.optLong("timestamp");
            // A missing adConfigs array stays null; isEmpty handles both null and zero length.
            params.adConfigs = json.optJSONArray("adConfigs");
        }
        return params;
    }

    /**
     * True when there is no ad configuration to use.
     */
    public boolean isEmpty() {
        return adConfigs == null || adConfigs.length() == 0;
    }

    /**
     * "min~max", either bound may be empty; see AdConfigFilter.isInVersionRange.
     */
    public String getVersionRange() {
        return versionRange;
    }

    public long getOperateTime() {
        return operateTime;
    }
}
