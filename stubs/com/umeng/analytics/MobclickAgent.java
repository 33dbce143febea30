// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): nothing is sent, the last configuration is kept.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static volatile UMAnalyticsConfig config;

    public static void startWithConfigure(UMAnalyticsConfig analyticsConfig) {
        // Only kept; Umeng's SDK starts its analytics session here.
        config = analyticsConfig;
    }

    /** The configuration given to the last startWithConfigure, or null. */
    public static UMAnalyticsConfig getConfig() {
        return config;
    }

    /** The app's key and channel; only the channel is kept, for a test to read. */
    public static class UMAnalyticsConfig {
        public final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.channelId = channelId;
        }
    }
}
