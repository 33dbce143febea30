/*
 * Creates and upgrades the SQLite file push.db, which holds the message table defined in
 * MessageColumns; the version number decides which upgrade steps run.
 */
package com.quavafen.push.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "push.db";

    private static final int DB_VERSION = 2;

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessageColumns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step after oldVersion up to newVersion, so moving from 1 to 2 adds
        // server_id; new installs already get that column from CREATE_TABLE_SQL.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            if (i == 2) {
                db.execSQL("ALTER TABLE " + MessageColumns.TABLE_NAME + " ADD " + MessageColumns.SERVER_ID + " TEXT");
            }
        }
    }
}
