/*
 * Parses one ad source entry from JSON and orders entries by priority, so sorting a list puts the
 * lowest priority number at the front.
 */
package com.quavafen.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 广告位配置中的一个广告源（adConfigs[].details[]）。自然顺序按 priority 升序。
 */
public class AdSourceItem implements Comparable<AdSourceItem> {
    private String adSourceId;
    private int priority;
    private long expireTime;
    private ArrayList<Integer> channelIds;

    /**
     * A missing expireTime never expires; a missing channelIds list matches every channel.
     */
    public static AdSourceItem parse(JSONObject json) {
        AdSourceItem item = new AdSourceItem();
        item.adSourceId = json.optString("adSourceId");
        // A missing priority reads as 0, which sorts ahead of any positive priority.
        item.priority = json.optInt("priority");
        // Long.MAX_VALUE as the fallback makes a missing expireTime compare later than any real
        // time.
        item.expireTime = json.optLong("expireTime", Long.MAX_VALUE);
        JSONArray array = json.optJSONArray("channelIds");
        // channelIds stays null when the key is absent, but becomes an empty list when the array
        // is present and empty.
        if (array != null) {
            item.channelIds = new ArrayList<Integer>();
            for (int i = 0; i < array.length(); i++) {
                item.channelIds.add(array.optInt(i));
            }
        }
        return item;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public ArrayList<Integer> getChannelIds() {
        return channelIds;
    }

    @Override
    public int compareTo(AdSourceItem another) {
        // Compares instead of subtracting, so large priorities cannot overflow; e.g. priorities 1
        // and 3 give -1.
        return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
    }
}
