/*
 * Returns the device's default WebView User-Agent, computed on the first call and cached for the
 * process.
 */
package com.quavafen.ad.net;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 广告请求使用的User-Agent：与系统WebView的一致
 */
public class UserAgentHelper {

	private static String userAgent;

	public static synchronized String getUserAgent(Context context) {
		if (userAgent == null) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Exception e) {
				// WebView不可用时使用系统http.agent
				userAgent = System.getProperty("http.agent", "");
			}
			// Ensures a non-null result even if both sources give null, so later calls skip the
			// lookup.
			if (userAgent == null) {
				userAgent = "";
			}
		}
		return userAgent;
	}
}
