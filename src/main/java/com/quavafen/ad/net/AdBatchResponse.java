/*
 * Holds one batch ad reply decoded from a JSON object: a status code, two info strings, type
 * strings, a session id, a count and a list of AdItem entries. fromJson fills the fields directly
 * with opt lookups, so a missing key becomes 0 or an empty string instead of raising an error. The
 * getters and setters let callers read or replace any field after parsing.
 */
package com.quavafen.ad.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBatchResponse {

	private int responseCode;
	private String infoEn;
	private String infoCn;
	
	private String maType;
	private String adType;
	private String sessionId;
	private int batchCount;
	private ArrayList<AdItem> batchAds;
	
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getInfoEn() {
		return infoEn;
	}
	public void setInfoEn(String infoEn) {
		this.infoEn = infoEn;
	}
	public String getInfoCn() {
		return infoCn;
	}
	public void setInfoCn(String infoCn) {
		this.infoCn = infoCn;
	}
	public String getMaType() {
		return maType;
	}
	public void setMaType(String maType) {
		this.maType = maType;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getBatchCount() {
		return batchCount;
	}
	public void setBatchCount(int batchCount) {
		this.batchCount = batchCount;
	}
	public ArrayList<AdItem> getBatchAds() {
		return batchAds;
	}
	public void setBatchAds(ArrayList<AdItem> batchAds) {
		this.batchAds = batchAds;
	}
	
	/**
	 * Returns null only for a null argument. batchAds stays null when "batch_ma" is absent or not
	 * an array. An element that getJSONObject cannot return as an object throws JSONException and
	 * is skipped after its stack trace is printed, so the list can be shorter than the array.
	 * batchCount is read separately and never compared with the list size.
	 */
	public static AdBatchResponse fromJson(JSONObject json) {
		
		if (json != null) {
			AdBatchResponse response = new AdBatchResponse();
			response.responseCode = json.optInt("rc");
			response.infoEn = json.optString("info_en");
			response.infoCn = json.optString("info_cn");
			response.maType = json.optString("matype");
			response.adType = json.optString("adtype");
			response.sessionId = json.optString("sessionid");
			response.batchCount = json.optInt("batch_cnt");

			JSONArray array = json.optJSONArray("batch_ma");
			if (array != null) {
				ArrayList<AdItem> items = new ArrayList<AdItem>();
				for (int i = 0; i < array.length(); ++i) {
					try {
						items.add(AdItem.fromJson(array.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				response.batchAds = items;
			}

			return response;
		}

		return null;
	}
}
