/*
 * Keeps badge lists in the private "badge" preferences file, one JSON array string per BadgeType,
 * stored under the enum's name. Each public method starts from loadBadges, which builds fresh
 * objects from that string, then changes them and writes the whole list back through saveBadges.
 * Edits to a returned list are therefore not persisted unless another save follows. updateBadge
 * may also launch PopImageActivity for a badge whose pop image falls inside its time window.
 */
package com.quavafen.carlife.badge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.gardetor.xiongxionghua.QuavafenApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeManager {

    public enum BadgeType {
        MAIN_TAB,
    }

    private static final String PREF_NAME = "badge";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile BadgeManager instance;

    private SharedPreferences prefs;

    private BadgeManager(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static BadgeManager getInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager(QuavafenApplication.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * The probe carries only action and value because BadgeInfo.equals compares nothing else;
     * returns the stored match, or null when there is no match or nothing is stored.
     */
    public BadgeInfo findBadge(@NonNull BadgeType type, int action, Object value) {
        List<BadgeInfo> badges = loadBadges(type);
        if (badges == null || badges.isEmpty()) {
            return null;
        }

        BadgeInfo key = new BadgeInfo();
        key.setAction(action);
        key.setValue(value);

        int index = badges.indexOf(key);

        return index >= 0 ? badges.get(index) : null;
    }

    public BadgeInfo updateBadge(BadgeType type, @NonNull BadgeInfo badgeInfo) {
        if (type == null || badgeInfo == null) {
            return null;
        }

        // Non-resident badges are stored with STATE_NONE whatever state they arrived with.
        if (badgeInfo.getResident() == BadgeInfo.RESIDENT_NO) {
            badgeInfo.setState(BadgeInfo.STATE_NONE);
        }

        // A missing "config_is_first" key reads as true, which suppresses the popup.
        boolean first = prefs.getBoolean("config_is_first", true);
        if (badgeInfo.hasPopImg() && !first) {
            Log.i("TAG_BADGE_DIALOG","badgeInfo.hasPopImg()--true");
            // Zero on either bound means no bound, and both comparisons are strict: for startTime
            // 1000, endTime 0 and a clock of 1500 the popup shows; at exactly 1000 it does not.
            if ((badgeInfo.getEndTime() == 0 || System.currentTimeMillis() < badgeInfo.getEndTime()) && (badgeInfo.getStartTime() == 0 || System.currentTimeMillis() > badgeInfo.getStartTime())) {
                showPopImage(badgeInfo);
                // The intent has already copied the URL, and copyFrom below stores the empty one,
                // so the same badge does not pop up again.
                badgeInfo.setPopImgUrl("");
            }

        }

        // Only badges already stored are updated; with an empty store or no match, the badge is
        // returned but nothing is saved.
        List<BadgeInfo> badges = loadBadges(type);
        if (badges == null || badges.isEmpty()) {
            return badgeInfo;
        }

        int index = badges.indexOf(badgeInfo);
        if (index >= 0) {
            Log.i("TAG_BADGE_DIALOG","index >= 0 --- true ");
            badges.get(index).copyFrom(badgeInfo);
            saveBadges(type, badges);
        }

        return badgeInfo;
    }

    private void showPopImage(BadgeInfo badgeInfo) {
        Intent intent = new Intent(QuavafenApplication.getContext(), PopImageActivity.class);
        intent.putExtra(PopImageActivity.IMAGE_URI_KEY, badgeInfo.getPopImgUrl());
        intent.putExtra(PopImageActivity.LAUNCH_PARAMS_KEY, badgeInfo.getLaunchParam());
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QuavafenApplication.getContext().startActivity(intent);
    }

    /**
     * When nothing is stored, newBadges itself becomes the stored and returned list. Otherwise
     * each new badge replaces its stored match only if its timestamp is strictly greater (local 5,
     * server 5 keeps the local copy), and unmatched badges are appended. Returns null when both
     * lists are null or empty.
     */
    public List<BadgeInfo> mergeBadges(@NonNull BadgeType type, List<BadgeInfo> newBadges) {
        List<BadgeInfo> badges = loadBadges(type);

        boolean dirty = false;
        if (newBadges != null && !newBadges.isEmpty()) {
            if (badges == null || badges.isEmpty()) {
                dirty = true;
                badges = newBadges;
            } else {

                for (BadgeInfo newBadge : newBadges) {
                    int index = badges.indexOf(newBadge);
                    if (index >= 0) {
                        BadgeInfo badge = badges.get(index);
                        if(newBadge.getTimestamp() > badge.getTimestamp()) {
                            Log.i("TAG_BADGE_DIALOG", "update ok..");
                            badge.copyFrom(newBadge);
                            dirty = true;
                        }else {
                            Log.i("TAG_BADGE_DIALOG","服务器返回来的时间戳 ＝ " + newBadge.getTimestamp());
                            Log.i("TAG_BADGE_DIALOG","本地的时间戳 ＝ " + badge.getTimestamp());
                            Log.i("TAG_BADGE_DIALOG", "update fail because TimeStamp ..");
                        }
                    } else {
                        badges.add(newBadge);
                        dirty = true;
                    }
                }
            }
        }

        // Writes only when something changed, so merging stale data leaves the preferences
        // untouched.
        if (dirty) {
            saveBadges(type, badges);
        }

        return badges;
    }

    private void saveBadges(@NonNull BadgeType type, @NonNull List<BadgeInfo> badges) {
        JSONArray arr = new JSONArray();
        for (BadgeInfo badge : badges) {
            JSONObject badgeObj = badge.toJson();
            if (badgeObj != null) {
                arr.put(badgeObj);
            }
        }
        prefs.edit().putString(type.toString(), arr.toString()).apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be parsed; a
     * non-object element also throws and discards the whole list.
     */
    private List<BadgeInfo> loadBadges(@NonNull BadgeType type) {
        List<BadgeInfo> badges = null;
        String json = prefs.getString(type.toString(), "");
        if (!TextUtils.isEmpty(json)) {
            try {
                badges = new ArrayList<>();
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    BadgeInfo badge = new BadgeInfo().parseFrom(obj);
                    if (badge != null) {
                        badges.add(badge);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                badges = null;
            }
        }

        return badges;
    }

}
