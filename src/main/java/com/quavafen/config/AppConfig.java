package com.quavafen.config;

/**
 * 应用的渠道与版本常量
 */
public class AppConfig {

    /** 渠道号（上报、广告渠道过滤使用）；SurviveManager只检查 [CODE_BASE+5000, CODE_BASE+6000) 的渠道，取其第一个 */
    public static final int CHANNEL = 5000;

    /** 广告配置中匹配的渠道ID，与渠道号相同 */
    public static final int channelId = CHANNEL;

    /** 版本号，作为推送标签 */
    public static final int VERSION_CODE = 1;

    /** 产品标识，作为推送标签（与公共参数prdid一致） */
    public static final int APP_TAG = 16007;

    /** 留存码的基数 */
    public static final int CODE_BASE = 0;
}
