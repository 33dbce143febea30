/*
 * Names the message table and its columns and holds the SQL that creates and drops it;
 * MessageMapper and MessageStore use these names for every read and write of message rows.
 */
package com.quavafen.push.data;

public class MessageColumns {

    public static final String TABLE_NAME = "message";
    public static final String ID = "_id";
    public static final String SERVER_ID = "server_id";
    public static final String ICON_URL = "icon_url";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String TIME = "time";
    public static final String HAS_READ = "has_read";
    public static final String SHOW_TYPE = "show_type";
    public static final String NOTIFY_TYPE = "notify_type";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String RESPONSE_PARAMS = "response_params";
    public static final String HAS_HANDLE = "has_handle";
    public static final String USER_ID = "user_id";
    public static final String DELAY_TIME = "delay_time";

    /**
     * SQLite assigns _id on insert, so MessageMapper leaves it out of the values it writes;
     * has_read and has_handle hold 1 or 0 for booleans, and time holds the millisecond value from
     * MessageInfo.getTime.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            SERVER_ID + " TEXT," +
            ICON_URL + " TEXT," +
            TITLE + " TEXT," +
            CONTENT + " TEXT," +
            TIME + " INTEGER," +
            HAS_READ + " INTEGER," +
            SHOW_TYPE + " INTEGER," +
            NOTIFY_TYPE + " INTEGER," +
            RESPONSE_TYPE + " INTEGER," +
            RESPONSE_PARAMS + " TEXT," +
            HAS_HANDLE + " INTEGER," +
            DELAY_TIME + " INTEGER," +
            USER_ID + " TEXT)";

    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
}
