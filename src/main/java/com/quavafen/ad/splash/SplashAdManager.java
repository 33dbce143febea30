/*
 * Fetches splash-screen ads from the server and hands the first suitable one to an AdListener.
 * loadSplashAd sends a request built from the BaseApi head params on the shared requestQueue. On a
 * reply it runs SplashAdParser, then pickAd, which walks the ads in order and applies the version,
 * city, channel and time checks in isAdValid. One lazily created instance is reached through
 * getInstance. Results and errors go only to the listener, so a null listener drops them.
 */
package com.quavafen.ad.splash;

import android.os.Looper;

import com.common.log.Logger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.config.AppConfig;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.core.LocationCenter;
import com.quavafen.res.AppUtils;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class SplashAdManager extends BaseApi {

	private static SplashAdManager instance;

	private SplashAdManager() {
	}

	public static synchronized SplashAdManager getInstance() {
		if (instance == null) {
			instance = new SplashAdManager();
		}
		return instance;
	}

	@Override
	protected String getApiPath() {
		return "loan-app";
	}

	public void loadSplashAd(final AdListener listener) {
		JSONObject rootObject = buildHeadParams();
		BusinessJsonRequest jsonRequest = new BusinessJsonRequest(
				buildPath("/advertisement/splash-screen"), wrapRequestBody(rootObject),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.debug(response.toString());
						SplashAdResponse adResp = SplashAdParser
								.parseSplashAds(response);
						// Finding no usable ad is reported through onAdFailed, the same callback
						// used for network errors, but with a fixed message.
						AdInfo myAd = pickAd(adResp);
						if (listener != null) {
							if (myAd != null) {
								listener.onAdLoaded(myAd);
							} else {
								listener.onAdFailed("parse xmiles ad error");
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error(error);
						if (listener != null) {
							listener.onAdFailed(error.toString());
						}
					}
				});
		// Allows 2000 ms per attempt and one retry, so at most two attempts. A backoff multiplier
		// of 0 keeps the timeout unchanged between them.
		DefaultRetryPolicy retry = new DefaultRetryPolicy(2000, 1, 0);
		jsonRequest.setRetryPolicy(retry);
		requestQueue.add(jsonRequest);
	}

	/**
	 * Returns the first advertisement in server order that isAdValid accepts. Gives null if context
	 * is null, the list is missing or no advertisement is valid.
	 */
	private AdInfo pickAd(SplashAdResponse adResp) {
		if (context != null) {
			int versionCode = AppUtils.getVersionCode(context,
					context.getPackageName());
			if (adResp.getAdvertisements() != null) {
				Iterator<AdInfo> iterator = adResp.getAdvertisements()
						.iterator();
				while (iterator.hasNext()) {
					AdInfo ad = iterator.next();
					if (isAdValid(versionCode, ad)) {
						return ad;
					}
				}
			}
		}
		return null;
	}

	/**
	 * An ad passes only if all four checks hold. For the version check, both bounds 0 means any
	 * version. A positive max gives an inclusive [min, max] range. A positive min alone gives a
	 * lower bound, for example min 10, max 0 and version 12 is valid. Any other combination stays
	 * false.
	 */
	private boolean isAdValid(int versionCode, AdInfo ad) {
		boolean valid = false;
		if (ad != null) {
			boolean versionValid = false;
			if (ad.getMaxVersionCode() == 0 && ad.getMinVersionCode() == 0) {
				versionValid = true;
			} else if (ad.getMaxVersionCode() > 0) {
				versionValid = (versionCode <= ad.getMaxVersionCode() && versionCode >= ad
						.getMinVersionCode());
			} else if (ad.getMinVersionCode() > 0) {
				versionValid = versionCode >= ad.getMinVersionCode();
			}

			boolean cityValid = true;
			CityInfo cityInfo = null;
			// LocationCenter.getInstance is called only on the main thread or when peekInstance is
			// non-null. Otherwise cityInfo stays null and the city check passes.
			if (Looper.myLooper() == Looper.getMainLooper()
					|| LocationCenter.peekInstance() != null) {
				cityInfo = LocationCenter.getInstance(context).getCurrentCity();
			}
			// Filtering applies only when the current city is known, its name is not the
			// placeholder compared here, and the ad lists city ids. For example, server id 440000
			// matches local code 440300 by "44", while 440100 must match exactly.
			if (cityInfo != null && !"未知".equals(cityInfo.cityName)
					&& ad.getCityIds() != null && !ad.getCityIds().isEmpty()) {
				cityValid = false;
				String cityCode = cityInfo.cityCode;
				Iterator<String> cityIdsIterator = ad.getCityIds().iterator();
				while (cityIdsIterator.hasNext()) {
					String cityCodeFromServer = cityIdsIterator.next();
					// ids ending in "0000" stand for a whole province: match on its first two digits
					if (cityCodeFromServer.endsWith("0000")) {
						if (cityCode.startsWith(cityCodeFromServer.substring(0,
								2))) {
							cityValid = true;
							break;
						}
					} else if (cityCode.equals(cityCodeFromServer)) {
						cityValid = true;
						break;
					}
				}

			}
			
			boolean channelValid = false;
			// Channel 9999 matches every build. Any other value must equal AppConfig.CHANNEL.
			if (ad.getChannel() == 9999 || ad.getChannel() == AppConfig.CHANNEL) {
				channelValid = true;
			}
			boolean timeValid = false;
			long currentTime = new Date().getTime();
			// Both bounds are inclusive, and a missing bound leaves that side of the window open.
			if ((ad.getStartTime() == null && ad.getEndTime() == null)) {
				timeValid = true;
			} else if (ad.getStartTime() != null && ad.getEndTime() != null) {
				timeValid = (currentTime >= ad.getStartTime().getTime() && currentTime <= ad.getEndTime().getTime());
			} else if (ad.getStartTime() != null && ad.getEndTime() == null) {
				timeValid = currentTime >= ad.getStartTime().getTime();
			} else if (ad.getStartTime() == null && ad.getEndTime() != null) {
				timeValid = currentTime <= ad.getEndTime().getTime();
			}

			valid = (versionValid && cityValid && channelValid && timeValid);
		}

		return valid;
	}

}
