/*
 * Mutable value type for a city, with public fields that default to an unknown marker. toString
 * and parse carry the three fields through JSON text, and equals and hashCode compare all three as
 * strings.
 */
package com.quavafen.location.city;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市信息。cityId 与 cityCode 都是城市的行政区划代码；未知城市为 "-1"（与 R.string.ey 一致）。
 * toString() 写成 JSON 文本，parse(String) 读回。
 */
public class CityInfo {

    public static final String UNKNOWN_ID = "-1";
    public static final String UNKNOWN_NAME = "未知";

    public String cityId = UNKNOWN_ID;
    public String cityCode = UNKNOWN_ID;
    public String cityName = UNKNOWN_NAME;

    public CityInfo() {
    }

    public CityInfo(String cityId, String cityCode, String cityName) {
        this.cityId = cityId;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    /**
     * 读回 toString() 的结果；空文本或无法解析时保持未知城市。
     */
    public CityInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Missing keys fall back to the unknown values; a parse failure leaves all three
            // fields as they were, which are the unknown defaults only on a fresh instance.
            cityId = json.optString("cityId", UNKNOWN_ID);
            cityCode = json.optString("cityCode", UNKNOWN_ID);
            cityName = json.optString("cityName", UNKNOWN_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null field is stored as no key at all, so parsing the text restores the unknown
            // default for that field.
            json.put("cityId", cityId);
            json.put("cityCode", cityCode);
            json.put("cityName", cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CityInfo)) {
            return false;
        }
        CityInfo other = (CityInfo) o;
        return TextUtils.equals(cityId, other.cityId) && TextUtils.equals(cityCode, other.cityCode)
                && TextUtils.equals(cityName, other.cityName);
    }

    @Override
    public int hashCode() {
        // String concatenation turns null into "null", so null fields hash without error, and
        // objects that are equal give equal strings and equal hashes.
        return (cityId + "#" + cityCode + "#" + cityName).hashCode();
    }
}
