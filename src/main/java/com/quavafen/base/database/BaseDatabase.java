/*
 * Base for single-table helpers: subclasses supply the open database and the table name, and query
 * and insert run on them, turning a missing database or any exception into null or -1.
 */
package com.quavafen.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 单表数据库的公共父类：子类给出数据库和表名，这里提供查询和插入
 */
public abstract class BaseDatabase {

	private static final String TAG = "BaseDatabase";

	public abstract SQLiteDatabase getDatabase();

	public abstract String getTableName();

	/**
	 * 查询本表；数据库打不开或查询出错时返回null
	 */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		try {
			// No groupBy or having is used; the caller owns the returned Cursor and has to close
			// it.
			return db.query(getTableName(), columns, selection, selectionArgs, null, null, orderBy);
		} catch (Exception e) {
			ErrorLogger.log(TAG, e);
			return null;
		}
	}

	/**
	 * 插入一行，返回行号；失败返回-1
	 */
	public long insert(ContentValues values) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return -1;
		}
		try {
			// -1 is also what SQLiteDatabase.insert returns on its own failure, so callers check
			// one value.
			return db.insert(getTableName(), null, values);
		} catch (Exception e) {
			ErrorLogger.log(TAG, e);
			return -1;
		}
	}
}
