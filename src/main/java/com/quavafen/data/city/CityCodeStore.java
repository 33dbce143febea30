/*
 * Stores two city codes in SharedPreferences, the current city and the GPS city, each read as NONE
 * when unset.
 */
package com.quavafen.data.city;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存当前城市与GPS定位城市的编码，"-1"表示没有
 */
public class CityCodeStore {

    public static final String NONE = "-1";

    private static final String PREFS_NAME = "city_code";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_GPS_CITY_ID = "gps_city_id";

    private final SharedPreferences prefs;

    private CityCodeStore(Context context) {
        // Using the application context means holding this object never keeps an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 数据都在SharedPreferences中，每次按传入的Context取得，不缓存旧的Context
     */
    public static CityCodeStore getInstance(Context context) {
        // Each call makes a new object, but all of them use the same preferences file, so values
        // written through one are seen by the others.
        return new CityCodeStore(context);
    }

    public void setCurrentCityCode(String cityCode) {
        // A null code is saved as NONE, so a null written here reads back as "-1".
        prefs.edit().putString(KEY_CITY_ID, cityCode != null ? cityCode : NONE).apply();
    }

    public void setGpsCityCode(String cityCode) {
        prefs.edit().putString(KEY_GPS_CITY_ID, cityCode != null ? cityCode : NONE).apply();
    }

    public String getCityId() {
        return prefs.getString(KEY_CITY_ID, NONE);
    }

    public String getGpsCityId() {
        return prefs.getString(KEY_GPS_CITY_ID, NONE);
    }
}
