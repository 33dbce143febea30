/*
 * Converts push messages between the JSON received from the server, the ContentValues written to
 * the message table and the Cursor rows read back, and also parses the floating-window payload
 * into its own info object. Each method returns null for null input instead of throwing.
 */
package com.quavafen.push.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MessageMapper {

    /**
     * optString gives an empty string for a missing key, so absent texts become empty rather than
     * null, and optInt gives 0; userId alone falls back to null, which queryMessages matches only
     * when asked for a null user id. id and time are not read here and keep their defaults.
     */
    public static MessageInfo fromJson(JSONObject json) {
        MessageInfo msg = null;
        if (json != null) {
            msg = new MessageInfo();
            msg.setServerId(json.optString("server_id"));
            msg.setIconUrl(json.optString("icon"));
            msg.setTitle(json.optString("title"));
            msg.setContent(json.optString("content"));
            msg.setShowType(json.optInt("showType"));
            msg.setNotifyType(json.optInt("notifyType"));
            msg.setUserId(json.optString("userId", null));
            msg.setResponseType(json.optInt("responseType"));
            msg.setResponseParams(json.optString("responseParams"));
            msg.setPushType(json.optInt("pushType"));
            msg.setDelayTime(json.optInt("delayTime"));
            msg.setPositiveBtnTitle(json.optString("positiveBtnTitle"));
        }
        return msg;
    }

    /**
     * Leaves out _id, so an insert gets a new autoincrement id and an update keeps the row's own;
     * checked, pushType and positiveBtnTitle are not stored. Booleans are written as 1 or 0.
     */
    public static ContentValues toContentValues(MessageInfo msg) {
        ContentValues values = null;
        if (msg != null) {
            values = new ContentValues();
            values.put(MessageColumns.SERVER_ID, msg.getServerId());
            values.put(MessageColumns.ICON_URL, msg.getIconUrl());
            values.put(MessageColumns.TITLE, msg.getTitle());
            values.put(MessageColumns.CONTENT, msg.getContent());
            values.put(MessageColumns.TIME, msg.getTime());
            values.put(MessageColumns.HAS_READ, msg.isRead() ? 1 : 0);
            values.put(MessageColumns.SHOW_TYPE, msg.getShowType());
            values.put(MessageColumns.NOTIFY_TYPE, msg.getNotifyType());
            values.put(MessageColumns.RESPONSE_TYPE, msg.getResponseType());
            values.put(MessageColumns.RESPONSE_PARAMS, msg.getResponseParams());
            values.put(MessageColumns.HAS_HANDLE, msg.isHandled() ? 1 : 0);
            values.put(MessageColumns.USER_ID, msg.getUserId());
            values.put(MessageColumns.DELAY_TIME, msg.getDelayTime());
        }
        return values;
    }

    /**
     * Reads the cursor's current row without moving it; the cursor needs every column named here,
     * which the null column list in queryMessages provides. A read or handled value other than 1
     * maps to false.
     */
    public static MessageInfo fromCursor(Cursor c) {
        MessageInfo msg = null;
        if (c != null) {
            msg = new MessageInfo();
            msg.setId(c.getLong(c.getColumnIndex(MessageColumns.ID)));
            msg.setServerId(c.getString(c.getColumnIndex(MessageColumns.SERVER_ID)));
            msg.setIconUrl(c.getString(c.getColumnIndex(MessageColumns.ICON_URL)));
            msg.setTitle(c.getString(c.getColumnIndex(MessageColumns.TITLE)));
            msg.setContent(c.getString(c.getColumnIndex(MessageColumns.CONTENT)));
            msg.setTime(c.getLong(c.getColumnIndex(MessageColumns.TIME)));
            msg.setRead(c.getLong(c.getColumnIndex(MessageColumns.HAS_READ)) == 1 ? true : false);
            msg.setShowType(c.getInt(c.getColumnIndex(MessageColumns.SHOW_TYPE)));
            msg.setNotifyType(c.getInt(c.getColumnIndex(MessageColumns.NOTIFY_TYPE)));
            msg.setResponseType(c.getInt(c.getColumnIndex(MessageColumns.RESPONSE_TYPE)));
            msg.setResponseParams(c.getString(c.getColumnIndex(MessageColumns.RESPONSE_PARAMS)));
            msg.setHandled(c.getInt(c.getColumnIndex(MessageColumns.HAS_HANDLE)) == 1 ? true : false);
            msg.setUserId(c.getString(c.getColumnIndex(MessageColumns.USER_ID)));
            msg.setDelayTime(c.getInt(c.getColumnIndex(MessageColumns.DELAY_TIME)));
        }
        return msg;
    }

    public static FloatWinParamsInfo parseFloatWinParams(JSONObject json) {
        FloatWinParamsInfo info = null;
        if (json != null) {
            info = new FloatWinParamsInfo();
            info.setViewType(json.optInt("viewType"));
            info.setTitle(json.optString("title"));
            info.setImgUrl(json.optString("imgUrl"));
            info.setContent(json.optString("content"));
            info.setIntent(json.optString("intent"));
            info.setHtmlUrl(json.optString("htmlUrl"));
            info.setButtonText(json.optString("buttonText"));
            info.setBackgroundColor(json.optString("backgroudColor"));

            info.setHtmlContent(json.optString("htmlContent"));
            // Only the value 1 turns sharing on; a missing key gives 0 and so false.
            info.setShowShare(json.optInt("showShare", 0) == 1 ? true : false);
            info.setShareContent(json.optString("shareContent"));// 分享内容
            info.setShareIcon(json.optString("shareIcon"));// 分享图标
            info.setShareUrl(json.optString("shareUrl"));// 分享跳转地址

        }
        return info;
    }

}
