/*
 * Turns splash-ad JSON into the SplashAdResponse and AdInfo objects that SplashAdManager filters.
 * parseSplashAds reads the timestamp and maps each array element through parseSplashAd.
 * parseSplashAd copies fields with opt lookups, so missing keys default to 0 or empty, then parses
 * the date strings and the city id list.
 */
package com.quavafen.ad.splash;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdParser {

	public static SplashAdResponse parseSplashAds(JSONObject json) {
		if (json != null) {
			SplashAdResponse ads = new SplashAdResponse();
			ads.setTimeStamp(json.optLong("time_stamp"));
			JSONArray array = json.optJSONArray("advertisements");
			if (array != null) {
				List<AdInfo> list = new ArrayList<AdInfo>();
				for (int i = 0; i < array.length(); ++i) {
					// optJSONObject yields null for an element that is not an object.
					// parseSplashAd then returns null, and that null is kept in the list.
					JSONObject objJs = array.optJSONObject(i);
					list.add(parseSplashAd(objJs));
				}
				ads.setAdvertisements(list);
			}
			return ads;
		}
		return null;
	}

	public static AdInfo parseSplashAd(JSONObject json) {
		if (json != null) {
			AdInfo ad = new AdInfo();
			ad.setId(json.optLong("id"));
			ad.setChannel(json.optInt("channel"));
			ad.setImgUrl(json.optString("imgurl"));
			ad.setMaxVersionCode(json.optInt("max_version_code"));
			ad.setMinVersionCode(json.optInt("min_version_code"));
			ad.setAction(json.optString("action"));
			ad.setPersistTime(json.optInt("persist_time"));
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime = json.optString("start_time");
			String endTime = json.optString("end_time");
			// If start_time fails to parse, control jumps to the catch, so end_time is not parsed
			// either and stays null.
			try {
				if (!TextUtils.isEmpty(startTime)) {
					ad.setStartTime(format.parse(startTime));
				}
				if (!TextUtils.isEmpty(endTime)) {
					ad.setEndTime(format.parse(endTime));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String cityIdsStr = json.optString("cityids");
			try {
				// "cityids" holds JSON array text inside a string, and String.valueOf turns
				// numeric ids such as 440300 into "440300". When the key is missing, optString
				// gives "" and the constructor throws, so cityIds stays unset and isAdValid
				// applies no city restriction.
				JSONArray array = new JSONArray(cityIdsStr);
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); ++i) {
					list.add(String.valueOf(array.get(i)));
				}
				ad.setCityIds(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ad;
		}
		return null;
	}

}
