/*
 * Receives the outcome of a splash ad load: the ad, or an error message.
 */
package com.quavafen.ad.splash;

/**
 * 开屏广告加载结果，两者只回调其一
 */
public interface AdListener {

	void onAdLoaded(AdInfo adInfo);

	void onAdFailed(String errMsg);
}
