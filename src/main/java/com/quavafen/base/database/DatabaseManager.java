/*
 * Holds one process-wide SQLite connection for the app's database file and lets separate modules
 * take part in schema creation and migration. Each module subclasses DatabaseClient, calls
 * registerClient, and then fetches the shared database through its own getDatabase, which refuses
 * unregistered clients. When the helper creates, upgrades or downgrades the file it forwards the
 * call to every registered client, so clients must register before the first open. The version
 * used on open comes from the static version field.
 */
package com.quavafen.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashSet;

/**
 * 数据库管理器
 * 
 */
public class DatabaseManager extends SQLiteOpenHelper {

	/** 内部类型：TEXT */
	public static final String TYPE_TEXT = "text";
	
	/** 内部类型：INTEGER */
	public static final String TYPE_INTEGER = "INTEGER";
	
	/** 内部类型：BLOB */
	public static final String TYPE_BLOB = "BLOB";

	/** 内部类型：LONG */
	public static final String TYPE_LONG = "LONG";

	/** 数据库版本 */
	public static final int DATABASE_VERSION = 1;

	/** 数据库名称 */
	public static final String DATABASE_NAME = "quavafen.db";

	/** 数据库路径 */
	public static final String DATABASE_PATH = "/data/data/com.gardetor.xiongxionghua/databases/quavafen.db";

	/** 日志标签 */
	private static final String TAG = "SQLiteManager";

	/** 数据库管理器实例 */
	private static volatile DatabaseManager instance;

	/** 数据库对象 */
	private static volatile SQLiteDatabase database;

	/** 数据库版本号，默认设置为当前版本 */
	private static int version = DATABASE_VERSION;

	/** 数据库客户端管理器 */
	private static final HashSet<DatabaseClient> clients = new HashSet<DatabaseManager.DatabaseClient>(1);

	/** 用于确定数据库文件是否存在 */
	private static final File databaseFile = new File(DATABASE_PATH);

	/**
	 * Private; instances are made only by openDatabase, which keeps the one in use in the static
	 * instance field.
	 */
	private DatabaseManager(Context context, String name, int version) {
		super(context, name, null, version);
	}

	// Get Methods Begin...

	public static int getVersion() {
		return version;
	}

	public static final boolean databaseExists() {
		return databaseFile.exists();
	}

	// Set Methods Begin...

	public static void setVersion(int version) {
		// Takes effect only on the next open, since openDatabase reads it when building the
		// helper; an open connection keeps its version.
		DatabaseManager.version = version;
	}

	// Public Methods Begin...

	/**
	 * 注册客户端
	 * 
	 * @param client
	 */
	public static void registerClient(DatabaseClient client) {
		clients.add(client);
	}

	/**
	 * 获取数据库
	 * 
	 * @return 数据库对象
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// If the file has been deleted while running, the cached helper is dropped so a new one
		// recreates the database and runs the clients' onCreate.
		if (!databaseExists()) {
			instance = null;
		}
		if (instance == null) {
			openDatabase(context);
		}

		return database;
	}

	/**
	 * 打开数据库
	 *
	 */
	private static void openDatabase(Context context) {
		instance = new DatabaseManager(context, DATABASE_NAME, version);
		// A writable handle is preferred; if that fails the readable one is tried, and if both
		// fail database keeps whatever value it had, such as null on first open or after
		// closeDatabase. Both errors are logged.
		try {
			database = instance.getWritableDatabase();
		} catch (Exception e) {
			try {
				database = instance.getReadableDatabase();
			} catch (Exception e1) {
				ErrorLogger.log(TAG, e1);
			}
			ErrorLogger.log(TAG, e);
		}
	}

	/**
	 * 关闭数据库
	 *
	 */
	public static void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
			// Clearing instance makes the next getDatabase build a fresh helper and connection.
			instance = null;
		}
	}

	/**
	 * 增加字段 
	 * @param db 数据库
	 * @param table 表
	 * @param column 字段
	 * @param type 类型
	 * @param defValue 默认值
	 */
	public static void addColumn(SQLiteDatabase db, String table, String column, String type, String defValue) {
		// Skipped when the column already exists, so calling this on every upgrade is repeatable.
		if (!columnExists(db, table, column)) {
			db.beginTransaction();
			try {
				String alterSql = "ALTER TABLE " + table + " ADD " + column + " " + type;
				db.execSQL(alterSql);
				if (null != defValue) {
					// Only TEXT columns get a quoted default: with TYPE_TEXT and "x" it runs
					// update t set c = 'x', with TYPE_INTEGER and "0" it runs update t set c = 0.
					// The match against lowercase "text" is case-sensitive.
					db.execSQL("update " + table + " set " + column + " = " + (type.equals(TYPE_TEXT) ? "'" + defValue + "'" : defValue));
				}
				// A failure in either statement is printed and the transaction ends unmarked, so
				// the ALTER and UPDATE roll back together.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	// Override Methods Begin...

	@Override
	public void onCreate(SQLiteDatabase database) {
		// HashSet iteration order is unspecified, so no client may rely on another client's tables
		// being created first.
		for (DatabaseClient client : clients) {
			client.onCreate(database);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (DatabaseClient client : clients) {
			client.onUpgrade(database, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (DatabaseClient client : clients) {
			client.onDowngrade(database, oldVersion, newVersion);
		}
	}

	/**
	 * 列或者表存在
	 * @param db 数据库
	 * @param table 表
	 * @param columnName 字段
	 * @return 字段是否存在
	 */
	private static boolean columnExists(SQLiteDatabase db, String table, String columnName) {
		Cursor cursor = null;
		try {
			// Querying a missing column or table makes SQLite throw, which maps to false; no rows
			// are read, only the column index.
			cursor = db.query(table, new String[] { columnName }, null, null, null, null, null);
			return null != cursor && cursor.getColumnIndex(columnName) >= 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * 数据库客户端
	 */
	public abstract static class DatabaseClient {

		/**
		 * 获取数据库
		 * 
		 * @param context 环境
		 */
		public SQLiteDatabase getDatabase(Context context) {
			checkRegistered();
			return DatabaseManager.getDatabase(context);
		}

		// Private Methods Begin...

		private void checkRegistered() {
			// Enforces register-first, so every client using the database also has its hooks in
			// the shared helper's callbacks.
			if (!clients.contains(this)) {
				throw new RuntimeException("Client is not registed!");
			}
		}

		// Abstract Methods Begin...
		public abstract void onCreate(SQLiteDatabase database);

		// Public Methods Begin...
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}

		public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}

	}

}
