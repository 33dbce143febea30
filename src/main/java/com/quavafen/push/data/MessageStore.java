/*
 * Gives the app one shared access point to the message database and to the saved push client id.
 * Four synchronized primitives open the helper's database on each call, so calls through one
 * instance run one at a time, and the message methods build table names, values and where clauses
 * on top of them. getInstance keeps the context from its first call; after destroyInstance, the
 * next call builds a new store and helper.
 */
package com.quavafen.push.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageStore {

    private static MessageStore instance = null;
    private DatabaseHelper helper;
    private Context context;

    private MessageStore(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    /**
     * Later contexts are ignored while an instance exists.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * Returns an open cursor the caller must close, or null after release.
     */
    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        Cursor c = null;
        if (helper != null) {
            SQLiteDatabase database = helper.getReadableDatabase();
            c = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        return c;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row or the store has been released.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long ret = -1;
        if (helper != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            ret = database.insert(table, nullColumnHack, values);
        }
        return ret;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int ret = 0;
        if (helper != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            ret = database.delete(table, whereClause, whereArgs);
        }
        return ret;
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int ret = 0;
        if (helper != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            ret = database.update(table, values, whereClause, whereArgs);
        }
        return ret;
    }

    /**
     * The returned row id is not written back into msg.
     */
    public long insertMessage(MessageInfo msg) {
        return insert(MessageColumns.TABLE_NAME, null, MessageMapper.toContentValues(msg));
    }

    /**
     * Matches the row by local _id only and rewrites every stored column from msg; a message whose
     * id was never set targets _id = 0.
     */
    public int updateMessage(MessageInfo msg) {
        return update(MessageColumns.TABLE_NAME, MessageMapper.toContentValues(msg), MessageColumns.ID + " = " + msg.getId(), null);
    }

    public int deleteMessage(MessageInfo msg) {
        return delete(MessageColumns.TABLE_NAME, MessageColumns.ID + " = " + msg.getId(), null);
    }

    /**
     * Ids 3 and 7 build "_id = 3 or _id = 7", skipping null entries. A null or empty list, or one
     * of null entries only, deletes nothing and returns 0.
     */
    public int deleteMessages(ArrayList<MessageInfo> msgs) {
        int ret = 0;
        if (msgs != null && !msgs.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            Iterator<MessageInfo> iterator = msgs.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg != null) {
                    if (sb.length() > 0) {
                        sb.append(" or ");
                    }
                    sb.append(MessageColumns.ID + " = " + msg.getId());
                }
            }
            if (sb.length() > 0) {
                ret = delete(MessageColumns.TABLE_NAME, sb.toString(), null);
            }
        }
        return ret;
    }

    /**
     * A null userId selects rows with no user plus rows marked for all users; otherwise it selects
     * that user's rows plus those for all users. For example, userId "42" matches rows whose
     * user_id is "42" or the ALL_USER_ID text. No order is requested, and the cursor is closed
     * before returning.
     */
    public ArrayList<MessageInfo> queryMessages(String userId) {
        ArrayList<MessageInfo> msgs = new ArrayList<MessageInfo>();
        String selection = null;
        String[] selectionArgs = null;
        if (userId == null) {
            selection = MessageColumns.USER_ID + " is NULL or " + MessageColumns.USER_ID + " = ?";
            selectionArgs = new String[] {MessageInfo.ALL_USER_ID};
        } else {
            selection = MessageColumns.USER_ID + " = ? or " + MessageColumns.USER_ID + " = ?";
            selectionArgs = new String[] {userId, MessageInfo.ALL_USER_ID};
        }
        Cursor c = query(MessageColumns.TABLE_NAME, null, selection, selectionArgs, null, null,
                null);
        if (c != null && c.moveToFirst()) {
            do {
                MessageInfo msg = null;
                if ((msg = MessageMapper.fromCursor(c)) != null) {
                    msgs.add(msg);
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return msgs;
    }

    /**
     * Uses the given context rather than the stored one; commit writes before it returns, and its
     * result is ignored.
     */
    public void saveClientId(Context context, String clientId) {
        SharedPreferences pref = context.getSharedPreferences("sharedpreferences_file_name_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("push_key_clientid", clientId);
        editor.commit();
    }

    public String getClientId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sharedpreferences_file_name_push", Context.MODE_PRIVATE);
        return pref.getString("push_key_clientid", null);
    }

    /**
     * Drops the context reference and closes the helper and its database; the primitives then do
     * nothing.
     */
    public synchronized void release() {
        context = null;
        helper.close();
        helper = null;
    }

    /**
     * The next getInstance after this creates a fresh store with a new helper.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
}
