package com.quavafen.ad.net;

import org.json.JSONObject;

/**
 * 批量广告应答（batch_ma）中的一条广告，保留服务器下发的原始字段。
 */
public class AdItem {
    private JSONObject json;

    /**
     * A null object gives an item with empty data.
     */
    public static AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        // An empty object keeps json non-null, so readers of the raw fields need no null check.
        item.json = json != null ? json : new JSONObject();
        return item;
    }
}
