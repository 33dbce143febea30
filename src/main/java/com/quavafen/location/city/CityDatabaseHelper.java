/*
 * SQLiteOpenHelper that builds the city table and fills it from a comma-separated list. onCreate
 * drops and recreates the table, then runs importCities; onUpgrade repeats the whole rebuild on a
 * version change, so existing rows are replaced rather than migrated. importCities binds each
 * valid line into one compiled insert inside a single transaction and returns how many rows went
 * in.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 城市数据库：建表后从随应用发布的城市列表（assets/citylist，每行 "名称,拼音,城市代码"）导入。
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    static final String CITY_LIST_ASSET = "citylist";

    static final String INSERT_SQL = "INSERT INTO " + CityDatabase.TABLE_NAME + " ("
            + CityDatabase.COLUMN_NAME + ", " + CityDatabase.COLUMN_PINYIN + ", "
            + CityDatabase.COLUMN_CITYCODE + ") VALUES (?, ?, ?)";

    private Context context;

    public CityDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only the drop and create are inside the lock; the import runs after it is released.
        synchronized (this) {
            sqLiteDatabase.execSQL(CityDatabase.DROP_TABLE_SQL);
            sqLiteDatabase.execSQL(CityDatabase.CREATE_TABLE_SQL);
        }
        importCities(CITY_LIST_ASSET, sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * 把城市列表导入 citys 表。path 是一个存在的文件路径，否则按 assets 中的文件名读取。
     * 空行和以 # 开头的行跳过，字段不足三个的行也跳过。返回导入的行数。
     */
    int importCities(String path, SQLiteDatabase db) {
        long start = System.currentTimeMillis();
        int count = 0;
        InputStream in = null;
        // One compiled statement is rebound for each row and all inserts share one transaction, so
        // the whole list is written in a single commit.
        SQLiteStatement statement = db.compileStatement(INSERT_SQL);
        db.beginTransaction();
        try {
            File file = new File(path);
            in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // Splits on every comma and uses the first three fields: "name,py,100,extra"
                // imports name, py and 100, while "name,py" is skipped.
                String[] fields = line.split(",");
                if (fields.length < 3) {
                    continue;
                }
                statement.clearBindings();
                statement.bindString(1, fields[0].trim());
                statement.bindString(2, fields[1].trim());
                statement.bindString(3, fields[2].trim());
                statement.executeInsert();
                count++;
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // 读不到城市列表时保留空表，不回滚建表
            e.printStackTrace();
            // Rows inserted before the read error are kept too, since the transaction is still
            // marked successful.
            db.setTransactionSuccessful();
        } finally {
            // Any other exception, such as a SQLite error, leaves the transaction unmarked, so
            // endTransaction rolls back every insert.
            db.endTransaction();
            statement.close();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.i(CityDatabase.TAG, " importCities " + count + " time = " + (System.currentTimeMillis() - start));
        return count;
    }
}
