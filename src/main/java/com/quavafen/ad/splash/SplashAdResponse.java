/*
 * Holds the splash ad response's timestamp and its list of ads; the list reference is stored as
 * given, so it is null until set.
 */
package com.quavafen.ad.splash;

import java.util.List;

/**
 * loan-app/advertisement/splash-screen 的解析结果
 */
public class SplashAdResponse {

	private long timeStamp;
	private List<AdInfo> advertisements;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public List<AdInfo> getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisements(List<AdInfo> advertisements) {
		this.advertisements = advertisements;
	}
}
