/*
 * Holds the app info the server returns: startup settings inherited from StartupConfig, plus
 * agreement URLs and ad fields kept as plain strings.
 */
package com.quavafen;

/**
 * loan-app/app-info 返回的应用信息：启动配置（图标、名称、启动页图片）加协议地址
 */
public class AppInfo extends StartupConfig {

    private String userAgreementUrl;
    private String privacyAgreementUrl;
    private String adId;
    private String adLink;

    /**
     * Reads the inherited name, so the app name and the startup name are the same value.
     */
    public String getAppName() {
        return getName();
    }

    /**
     * The logo URL is the inherited icon value.
     */
    public String getLogoUrl() {
        return getIcon();
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public String getPrivacyUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdLink() {
        return adLink;
    }
}
