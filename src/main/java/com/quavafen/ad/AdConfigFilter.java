/*
 * Works out which ad sources apply to a screen position from ad-configuration push messages, those
 * with response type 0 whose JSON has operate 14. findTopAd and getAdSourceIds take the list from
 * the inherited filterList and sort it newest first by operate time. They then walk each message's
 * adConfigs for the requested position, turning its details into AdSourceItems, sorting them and
 * keeping only unexpired ones allowed for this channel. The first message and config that yield a
 * result win. isInVersionRange checks the app's version code against a "min~max" string, and
 * accept uses it when judging messages.
 */
package com.quavafen.ad;

import android.text.TextUtils;

import com.gardetor.xiongxionghua.QuavafenApplication;
import com.quavafen.config.AppConfig;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigFilter extends MessageFilter<MessageInfo> {
    // The range has the form "min~max"; either bound may be left empty.
    public static boolean isInVersionRange(String versionRangeStr) {
        // A null or empty string means no restriction.
        if (TextUtils.isEmpty(versionRangeStr)) {
            return true;
        }
        // TextUtils.split keeps empty parts, so "100~" gives ["100", ""]; parts after the second
        // are ignored. Both bounds are inclusive: with version code 150, "100~200" and "~200" are
        // true and "160~" is false. A non-numeric bound throws NumberFormatException to the
        // caller.
        String[] versionRanges = TextUtils.split(versionRangeStr, "~");
        // A string without "~" is treated as no restriction.
        if (versionRanges.length < 2) {
            return true;
        }
        boolean isInVersionRange;
        int versionCode = NetworkUtils.getVersionCode(QuavafenApplication.getContext());
        if (TextUtils.isEmpty(versionRanges[0]) && TextUtils.isEmpty(versionRanges[1])) {
            isInVersionRange = true;
        } else if (TextUtils.isEmpty(versionRanges[0]) && !TextUtils.isEmpty(versionRanges[1])) {
            if (versionCode > Integer.valueOf(versionRanges[1]).intValue()) {
                isInVersionRange = false;
            } else {
                isInVersionRange = true;
            }
        } else if (TextUtils.isEmpty(versionRanges[0]) || !TextUtils.isEmpty(versionRanges[1])) {
            if (versionCode < Integer.valueOf(versionRanges[0]).intValue() || versionCode > Integer.valueOf(versionRanges[1]).intValue()) {
                isInVersionRange = false;
            } else {
                isInVersionRange = true;
            }
        } else if (versionCode < Integer.valueOf(versionRanges[0]).intValue()) {
            isInVersionRange = false;
        } else {
            isInVersionRange = true;
        }
        return isInVersionRange;
    }

    /**
     * Returns false only for a type-0, operate-14 message whose OperateParams are not empty and
     * whose version range includes this app. Every other message is accepted, including null ones,
     * out-of-range ones and any whose parsing throws, since the catch falls through to true.
     */
    @Override
    public boolean accept(MessageInfo msgInfo) {
        if (msgInfo != null && msgInfo.getResponseType() == 0) {
            try {
                JSONObject msgContent = new JSONObject(msgInfo.getResponseParams());
                if (msgContent.optInt("operate") == 14) {
                    OperateParams operateParams = OperateParams.parse(msgContent.optJSONObject("operateParams"));
                    if (!(operateParams.isEmpty() || !isInVersionRange(operateParams.getVersionRange()))) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns the first available source for position, or null. It is taken from the newest
     * message that has a matching config with any available source. Sources are tried in their
     * Comparable order; when all of a config's sources are unavailable, the search moves on to the
     * next config, then the next message. A JSONException skips the rest of that message.
     */
    public AdSourceItem findTopAd(ArrayList<MessageInfo> infos, String position) {
        ArrayList<MessageInfo> adMessages = filterList(infos);
        sortByTime(adMessages);
        for (MessageInfo message : adMessages) {
            try {
                JSONArray adConfigs = new JSONObject(message.getResponseParams()).optJSONObject("operateParams").optJSONArray("adConfigs");
                for (int j = 0; j < adConfigs.length(); j++) {
                    JSONObject adConfig = adConfigs.getJSONObject(j);
                    String pos = adConfig.optString("position");
                    // TextUtils.equals treats two nulls as equal; optString gives an empty string
                    // for a missing position.
                    if (TextUtils.equals(position, pos)) {
                        JSONArray detailArray = adConfig.optJSONArray("details");
                        if (detailArray != null && detailArray.length() > 0) {
                            ArrayList<AdSourceItem> sources = new ArrayList();
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detail = detailArray.optJSONObject(i);
                                // Entries in details that are not objects are skipped.
                                if (detail != null) {
                                    sources.add(AdSourceItem.parse(detail));
                                }
                            }
                            Collections.sort(sources);
                            for (AdSourceItem source : sources) {
                                if (isAdAvailable(source)) {
                                    return source;
                                }
                            }
                            continue;
                        }
                    }
                }
                continue;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Works like findTopAd, but returns the ids of every available source in the first matching
     * config that has any. Ids come in sorted order with duplicates dropped, e.g. sources A, B, A
     * give [A, B]. Returns null if no config yields any.
     */
    public ArrayList<String> getAdSourceIds(ArrayList<MessageInfo> infos, String position) {
        ArrayList<MessageInfo> adMessages = filterList(infos);
        sortByTime(adMessages);
        for (MessageInfo message : adMessages) {
            try {
                JSONArray adConfigs = new JSONObject(message.getResponseParams()).optJSONObject("operateParams").optJSONArray("adConfigs");
                for (int j = 0; j < adConfigs.length(); j++) {
                    JSONObject adConfig = adConfigs.getJSONObject(j);
                    String pos = adConfig.optString("position");
                    if (TextUtils.equals(position, pos)) {
                        JSONArray detailArray = adConfig.optJSONArray("details");
                        if (detailArray == null || detailArray.length() <= 0) {
                            continue;
                        } else {
                            ArrayList<AdSourceItem> sources = new ArrayList();
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detail = detailArray.optJSONObject(i);
                                if (detail != null) {
                                    sources.add(AdSourceItem.parse(detail));
                                }
                            }
                            Collections.sort(sources);
                            ArrayList<String> ids = new ArrayList();
                            for (AdSourceItem source : sources) {
                                if (isAdAvailable(source) && !ids.contains(source.getAdSourceId())) {
                                    ids.add(source.getAdSourceId());
                                }
                            }
                            if (!ids.isEmpty()) {
                                return ids;
                            }
                        }
                    }
                }
                continue;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A source is unusable from its expire time on, compared with System.currentTimeMillis. A null
     * or empty channel list allows every channel; otherwise AppConfig.channelId must be in it, so
     * [3, 7] with channel 7 passes.
     */
    private boolean isAdAvailable(AdSourceItem source) {
        if (System.currentTimeMillis() >= source.getExpireTime()) {
            return false;
        }
        ArrayList<Integer> channelIds = source.getChannelIds();
        if (channelIds == null || channelIds.isEmpty()) {
            return true;
        }
        for (Integer channelId : channelIds) {
            if (channelId.intValue() == AppConfig.channelId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts newest first by operate time. Comparing rather than subtracting avoids a long
     * difference changing sign when cast to int. Messages whose params fail to parse get time 0
     * and sort after any positive time.
     */
    private void sortByTime(ArrayList<MessageInfo> messages) {
        Collections.sort(messages, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo lhs, MessageInfo rhs) {
                return compareMessages(lhs, rhs);
            }

            public int compareMessages(MessageInfo lhs, MessageInfo rhs) {
                long timeLhs = AdConfigFilter.this.getOperateTime(lhs);
                long timeRhs = AdConfigFilter.this.getOperateTime(rhs);
                return timeLhs > timeRhs ? -1 : timeLhs == timeRhs ? 0 : 1;
            }
        });
    }

    /**
     * Returns 0 when the response params are not valid JSON.
     */
    private long getOperateTime(MessageInfo message) {
        try {
            OperateParams params = OperateParams.parse(new JSONObject(message.getResponseParams()).optJSONObject("operateParams"));
            return params.getOperateTime();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Keeps every type-0, operate-14 message in input order, without version or expiry checks and
     * without using accept; messages that fail to parse are dropped.
     */
    public ArrayList<MessageInfo> filterAdMessages(ArrayList<MessageInfo> msgInfos) {
        ArrayList<MessageInfo> result = new ArrayList();
        for (MessageInfo msgInfo : msgInfos) {
            if (msgInfo != null && msgInfo.getResponseType() == 0) {
                try {
                    if (new JSONObject(msgInfo.getResponseParams()).optInt("operate") == 14) {
                        result.add(msgInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the first message in filterList order without sorting by time. Returns null when
     * there are none.
     */
    public MessageInfo findFirstAdMessage(ArrayList<MessageInfo> msgInfos) {
        ArrayList<MessageInfo> adMessages = filterList(msgInfos);
        // Covers a null list as well as an empty one.
        if (adMessages == null || adMessages.isEmpty()) {
            return null;
        }
        return adMessages.get(0);
    }
}
