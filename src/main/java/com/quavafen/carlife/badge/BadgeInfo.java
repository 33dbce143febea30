/*
 * Holds one badge record and converts it to and from JSON under the same key names, so toJson
 * output read back through parseFrom restores the fields, except that a null text, pop image URL
 * or launch parameter comes back as an empty string. For equals, a badge is identified only by its
 * action and value. This lets list lookups such as indexOf match a stored badge against a freshly
 * parsed or hand-built one whatever its state or timestamps. copyFrom overwrites every field in
 * place, so a matched record can be refreshed without replacing it in its list.
 */
package com.quavafen.carlife.badge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeInfo {

    public static final String BADGE_VALUE_TAB = "badge_value_tab";

    /**
     * Values for state; nothing here checks that state holds one of them, and a missing state key
     * parses as STATE_NONE (0).
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;

    /**
     * A missing resident key parses as 0, which is RESIDENT_NO.
     */
    public static final int RESIDENT_YES = 1;
    public static final int RESIDENT_NO = 0;

    public static final String STATE_KEY = "state";
    public static final String POP_IMG_URL_KEY = "pop_img_url";
    public static final String LAUNCH_PARAM_KEY = "launch_param";
    public static final String RESIDENT_KEY = "resident";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String START_TIME_KEY = "starttime";
    public static final String END_TIME_KEY = "endtime";
    public static final String MSG_CENTER_SHOW_KEY = "msg_center_show";

    private int state;
    private int resident;
    private long timestamp;
    private String text;
    private int action;
    /**
     * Declared as Object, but parseFrom always stores a String or null; equals compares it with
     * equals(), so a String never matches a value of another type.
     */
    private Object value;
    private String popImgUrl;
    private long startTime;
    private long endTime;
    private String launchParam;

    /**
     * Has no setter; only parseFrom and copyFrom assign it.
     */
    private int msgCenterShow;

    /**
     * Returns this after filling every field, so callers can write new BadgeInfo().parseFrom(obj);
     * a null argument returns null and leaves the fields untouched. Absent keys fall back to 0 or
     * an empty string, except value, which stays null.
     */
    public BadgeInfo parseFrom(final JSONObject jsonObj) {

        if (jsonObj == null) {
            return null;
        }

        state = jsonObj.optInt(STATE_KEY);
        resident = jsonObj.optInt(RESIDENT_KEY);
        timestamp = jsonObj.optLong(TIMESTAMP_KEY);
        text = jsonObj.optString("text");
        action = jsonObj.optInt("action");
        value = jsonObj.optString("value", null);
        startTime = jsonObj.optLong(START_TIME_KEY);
        endTime = jsonObj.optLong(END_TIME_KEY);
        popImgUrl = jsonObj.optString(POP_IMG_URL_KEY);
        launchParam = jsonObj.optString(LAUNCH_PARAM_KEY);
        msgCenterShow = jsonObj.optInt(MSG_CENTER_SHOW_KEY);

        return this;
    }

    /**
     * Copies every field including the identity pair, so afterwards this badge equals the source.
     */
    public BadgeInfo copyFrom(@NonNull BadgeInfo badgeInfo) {
        state = badgeInfo.getState();
        resident = badgeInfo.getResident();
        timestamp = badgeInfo.getTimestamp();
        text = badgeInfo.getText();
        action = badgeInfo.getAction();
        value = badgeInfo.getValue();
        startTime = badgeInfo.getStartTime();
        endTime = badgeInfo.getEndTime();
        popImgUrl = badgeInfo.getPopImgUrl();
        launchParam = badgeInfo.getLaunchParam();
        msgCenterShow = badgeInfo.getMsgCenterShow();
        return this;
    }

    /**
     * JSONObject.put with a null value removes the key, so null strings are left out of the
     * result. Returns null if a put throws; saveBadges skips such badges.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put(STATE_KEY, state);
            obj.put(RESIDENT_KEY, resident);
            obj.put(TIMESTAMP_KEY, timestamp);
            obj.put("text", text);
            obj.put("action", action);
            obj.put("value", value);
            obj.put(START_TIME_KEY, startTime);
            obj.put(END_TIME_KEY, endTime);
            obj.put(POP_IMG_URL_KEY, popImgUrl);
            obj.put(LAUNCH_PARAM_KEY, launchParam);
            obj.put(MSG_CENTER_SHOW_KEY, msgCenterShow);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getResident() {
        return resident;
    }

    public void setResident(int resident) {
        this.resident = resident;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Equal when the actions match and the values are both null or equal by equals(); state,
     * timestamps and URLs are ignored. For example, action 3 with value "tab" equals another
     * action 3 "tab" badge whose state is STATE_DONE. Non-badges fall back to reference equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BadgeInfo) {
            BadgeInfo badge = (BadgeInfo)o;
            Object otherValue = badge.getValue();
            return action == badge.getAction()
                    && (value == null ? otherValue == null : value.equals(otherValue));
        }

        return super.equals(o);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPopImgUrl() {
        return popImgUrl;
    }

    public void setPopImgUrl(String popImgUrl) {
        this.popImgUrl = popImgUrl;
    }

    public String getLaunchParam() {
        return launchParam;
    }

    public void setLaunchParam(String launchParam) {
        this.launchParam = launchParam;
    }

    /**
     * True only for a non-null, non-empty URL; BadgeManager sets the URL to "" after showing the
     * popup, which turns this false.
     */
    public boolean hasPopImg() {
        return !TextUtils.isEmpty(getPopImgUrl());
    }

    public int getMsgCenterShow() {
        return msgCenterShow;
    }
}
