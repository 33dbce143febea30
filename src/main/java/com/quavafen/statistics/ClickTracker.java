/*
 * Wraps StatisticsReporter.reportEvent with the default page key: track uses the click view state,
 * and report uses the state view state.
 */
package com.quavafen.statistics;

import android.content.Context;

/**
 * 点击与事件统计：统一通过StatisticsReporter上报到 loan-statistics/stat
 */
public class ClickTracker {

    /**
     * 上报一次点击，key为事件名（如 mine_info_click），不带位置
     */
    public static void track(Context context, String key) {
        track(context, key, -1);
    }

    /**
     * 上报一次点击，position为列表位置，-1表示无位置
     */
    public static void track(Context context, String key, int position) {
        // key is sent both as the event name and as the detail argument; position -1 means no
        // position.
        StatisticsReporter.getInstance().reportEvent(TrackingKeys.EventKeys.PageKeys.defaultPage,
                TrackingKeys.EventKeys.ViewStateKeys.click, key, position, key);
    }

    /**
     * 上报一条状态事件，type为事件类型，detail为详细信息（如定位失败的诊断信息）
     */
    public static void report(Context context, String type, String detail) {
        // State events always carry position -1.
        StatisticsReporter.getInstance().reportEvent(TrackingKeys.EventKeys.PageKeys.defaultPage,
                TrackingKeys.EventKeys.ViewStateKeys.state, type, -1, detail);
    }
}
