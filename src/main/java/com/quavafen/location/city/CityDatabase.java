/*
 * Keeps one SQLite connection to a city table with name, pinyin and city code columns, opened
 * through CityDatabaseHelper. The helper and connection are static, so every CityDatabase instance
 * shares them. getDatabase reopens the connection when the database file is missing. resetTables
 * drops, recreates and refills that shared table from a given path.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavafen.base.database.BaseDatabase;

public class CityDatabase extends BaseDatabase {
    final static String     TAG  = "CityDB";
    public final static String DATABASE_PATH =  "/data/data/com.gardetor.xiongxionghua/databases/citys.db";

    public final static String  DATABASE_NAME    = "citys.db";
    public final static String  TABLE_NAME       = "citys";

    public final static String  COLUMN_NAME      = "name";
    public final static String  COLUMN_PINYIN    = "pinyin";
    public final static String  COLUMN_CITYCODE  = "citycode";

    /**
     * Null until initHelper opens a connection; getDatabase returns it as is, so callers can get
     * null when both open attempts failed.
     */
    private volatile static SQLiteDatabase database;
    private volatile static CityDatabaseHelper helper;
    private Context context;

    private static int DATABASE_VERSION = 3;
    public static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + COLUMN_NAME + " TEXT," + COLUMN_PINYIN
            + " TEXT," + COLUMN_CITYCODE + " TEXT)";

    public CityDatabase(Context context){
        this.context = context;
    }

    // Reopens the database when no helper exists yet or the database file is gone.
    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // The file the helper opens by DATABASE_NAME, wherever this app's databases are kept.
        boolean fileNotExist = !context.getDatabasePath(DATABASE_NAME).exists();
        if (helper == null || fileNotExist) {
            initHelper(context);
        }
        return database;
    }

    @Override
    public String getTableName() {
       return TABLE_NAME;
    }

    /**
     * Builds a new helper on every call and falls back to a read-only connection when the writable
     * open throws. If both opens fail, only the first exception is printed and database keeps its
     * previous value.
     */
    private void initHelper(Context context){
        helper = new CityDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            try {
                database = helper.getReadableDatabase();
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until getDatabase has opened a connection. Only the drop and create are under
     * this instance's lock; the import runs after the lock is released.
     */
    void resetTables(String path) {
        if (database != null && helper != null) {
            synchronized (this) {
                database.execSQL(DROP_TABLE_SQL);
                database.execSQL(CREATE_TABLE_SQL);
            }

            helper.importCities(path, database);
        }
    }
}
