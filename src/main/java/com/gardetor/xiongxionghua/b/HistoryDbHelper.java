/*
 * Opens the SQLite file for the phone input history and builds its single table. The table is
 * recreated from scratch on first creation and on an upgrade from any version other than
 * DB_VERSION, so such an upgrade discards the stored rows. The context is kept for reading assets,
 * and runImport lets HistoryStore hand a script to execScript after it has reset the table.
 */
package com.gardetor.xiongxionghua.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quavafen.util.file.FileUtils;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private Context context;
    static final int DB_VERSION = 3;

    public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        synchronized (this) {
            // Dropping first guarantees the table starts out empty.
            sqLiteDatabase.execSQL(HistoryStore.DROP_TABLE_SQL);
            sqLiteDatabase.execSQL(HistoryStore.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // With DB_VERSION 3, an upgrade from 1 or 2 drops and recreates the table, while a later
        // upgrade from 3 keeps it.
        if (oldVersion != DB_VERSION) {
            synchronized (this) {
                sqLiteDatabase.execSQL(HistoryStore.DROP_TABLE_SQL);
                sqLiteDatabase.execSQL(HistoryStore.CREATE_TABLE_SQL);
            }
        }
    }

    // Script execution is a no-op.
    private void execScript(SQLiteDatabase db, String script) {
    }

    private void createDbFromAsset(SQLiteDatabase database) {
        long start = System.currentTimeMillis();
        execScript(database, FileUtils.readAsset(context, "citylist"));
        Log.i(HistoryStore.TAG, " createDBFromAsset time = " + (System.currentTimeMillis() - start));
    }

    void runImport(String insertScript, SQLiteDatabase db) {
        execScript(db, insertScript);
    }
}
