/*
 * String constants naming backend services: the service names and LOAN_UTILS use underscores,
 * while each *_KEY constant uses hyphens, so the two forms differ even for the same words.
 */
package com.quavafen.base.net;

/**
 * 接口名称管理
 *
 */
public interface ServiceNames {

	/**
	 * 客户端直播服务
	 */
	public static final String LIVE_SERVICE = "live_service";

	/**
	 * 用户服务
	 */
	public static final String LOAN_USER_SERVICE = "loan_user";
	/**
	 * Same words as LOAN_USER_SERVICE but hyphenated; use the constant instead of converting one
	 * form to the other.
	 */
	public static final String LOAN_USER_KEY = "loan-user";

	/**
	 * 推送api
	 */
	public static final String PUSH_SERVICE = "push_service";
	public static final String LOAN_PUSH_KEY = "loan-push";

	/**
	 * 工具服务
	 */
	public static final String UTILS_SERVICE = "utils_service";

	/**
	 * 贷款service
	 */
	public static final String LOAN_SERVICE = "loan_service";
	public static final String LOAN_DATASOURCE_KEY = "loan-datasource";
	public static final String LOAN_STATISTICS_KEY = "loan-statistics";
	public static final String LOAN_UTILS = "loan_utils";
	public static final String LOAN_APP_KEY = "loan-app";

    /**
     * 订单service
     */
    public static final String LOAN_ORDER_SERVICE = "loan_order_service";

    /**
     * 商城service
     */
    public static final String LOAN_MALL_SERVICE = "loan_mall_service";

}
