/*
 * Keeps phone numbers as input history in a one-column SQLite table and searches them by substring
 * or by exact match. The database handle and the helper are static, so every instance shares one
 * connection. getDatabase opens that connection lazily through HistoryDbHelper and reopens it when
 * the file has vanished. Lookups pass a WHERE clause and its arguments to the inherited query
 * method; replaceHistory resets the table, then passes a script to the helper.
 */
package com.gardetor.xiongxionghua.b;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavafen.base.database.BaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryStore extends BaseDatabase {
    public static final String DB_PATH = "/data/data/com.gardetor.xiongxionghua/databases/history.db";
    public static final String DB_NAME = "history.db";
    public static final String TABLE_NAME = "inputHistory";
    public static final String COLUMN_PHONE = "phone";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_PHONE + " TEXT)";
    private Context context;
    private static volatile SQLiteDatabase database;
    /**
     * Set to null when both opens fail, so the next getDatabase call retries.
     */
    private static volatile HistoryDbHelper helper;
    /**
     * Checked on every getDatabase call, so a deleted file forces a reopen.
     */
    private static final File dbFile = new File(DB_PATH);

    static final String TAG = "HistoryDB";
    public static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    public static String QUERY_PHONE_SQL = "SELECT" + "*" + "FROM" + TABLE_NAME + " where" + COLUMN_PHONE + "like :";

    private static int DB_VERSION = 3;

    public HistoryStore(Context context) {
        this.context = context;
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        boolean dbExist = dbFile.exists();
        // Otherwise the cached handle is returned without touching the helper.
        if (helper == null || !dbExist) {
            openDatabase(context);
        }
        return database;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    private void openDatabase(Context context) {
        // Each open replaces the shared helper with a new one.
        helper = new HistoryDbHelper(context, DB_NAME, null, DB_VERSION);
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            // If a writable handle cannot be obtained, a read-only one is tried before giving up.
            try {
                database = helper.getReadableDatabase();
            } catch (Exception e1) {
                e1.printStackTrace();
                helper = null;
            }
        }
    }

    public List<String> queryPhones(String phone) {
        Cursor cursor = null;
        List<String> results = new ArrayList<>();
        try {
            // The input is wrapped in % wildcards, so 138 matches any stored number containing
            // 138. Errors are swallowed, and the rows read so far are returned.
            cursor = query(null, COLUMN_PHONE + " like ?", new String[]{"%" + phone + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                String result = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
                results.add(result);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    public boolean hasPhone(String phone) {
        Cursor cursor = null;
        try {
            // Exact match; a failed query counts the same as no row and yields false.
            cursor = query(null, COLUMN_PHONE + " = ? ", new String[]{phone}, null);
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    void replaceHistory(String phone) {
        // Does nothing unless a database has been opened and the helper kept.
        if (database != null) {
            if (helper != null) {
                synchronized (this) {
                    database.execSQL(DROP_TABLE_SQL);
                    database.execSQL(HistoryStore.CREATE_TABLE_SQL);
                }
                helper.runImport(phone, database);
            }
        }
    }
}
