/*
 * Reads city rows through CityDatabase and maps each row to a CityInfo whose id and code are both
 * the stored city code. getCityList returns every row ordered by pinyin, and findCity looks up one
 * exact name. Both close their cursor and treat a null cursor as no data.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 城市列表查询（citys.db）。
 */
public class CityRepository {

    /**
     * Only name and code are queried, and fromCursor needs both in the projection, since
     * getColumnIndex returns -1 for a missing column.
     */
    private static final String[] COLUMNS = {CityDatabase.COLUMN_NAME, CityDatabase.COLUMN_CITYCODE};

    private CityDatabase cityDatabase;

    public CityRepository(Context context) {
        this.cityDatabase = new CityDatabase(context);
    }

    /**
     * 按拼音排序的全部城市；数据库打不开时为空列表。
     */
    public ArrayList<CityInfo> getCityList() {
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        Cursor cursor = cityDatabase.query(COLUMNS, null, null, CityDatabase.COLUMN_PINYIN + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 按城市名（不带“市”）查找，找不到时返回 null。
     */
    public CityInfo findCity(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        CityInfo city = null;
        // The name is trimmed and then matched exactly, so any other spelling finds nothing; when
        // several rows match, the first one the cursor yields is used.
        Cursor cursor = cityDatabase.query(COLUMNS, CityDatabase.COLUMN_NAME + " = ?",
                new String[]{cityName.trim()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    city = fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return city;
    }

    private static CityInfo fromCursor(Cursor cursor) {
        String code = cursor.getString(cursor.getColumnIndex(CityDatabase.COLUMN_CITYCODE));
        String name = cursor.getString(cursor.getColumnIndex(CityDatabase.COLUMN_NAME));
        return new CityInfo(code, code, name);
    }
}
