/*
 * Converts UserInfo to and from org.json objects using the four key constants, and renders it as a
 * JSON string; null input gives null, or an empty string from toJsonString.
 */
package com.quavafen.account.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo与json互转，字段名与服务器userinfo一致
 */
public class UserInfoParser {

    public static final String KEY_USER_ID = "userid";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_PHONE = "phone";

    /**
     * @return null when json is null
     */
    public static UserInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        // The null fallback means a missing key leaves the field null rather than an empty string.
        info.setUserId(json.optString(KEY_USER_ID, null));
        info.setNickName(json.optString(KEY_NICK_NAME, null));
        info.setAvatar(json.optString(KEY_AVATAR, null));
        info.setPhone(json.optString(KEY_PHONE, null));
        return info;
    }

    /**
     * @return null when userInfo is null; empty fields are left out
     */
    public static JSONObject toJson(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so a UserInfo with only the phone set becomes an object
            // holding just the phone key.
            json.putOpt(KEY_USER_ID, userInfo.getUserId());
            json.putOpt(KEY_NICK_NAME, userInfo.getNickName());
            json.putOpt(KEY_AVATAR, userInfo.getAvatarUrl());
            json.putOpt(KEY_PHONE, userInfo.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @return "" when userInfo is null
     */
    public static String toJsonString(UserInfo userInfo) {
        JSONObject json = toJson(userInfo);
        return json == null ? "" : json.toString();
    }
}
