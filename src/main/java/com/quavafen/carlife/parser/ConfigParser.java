/*
 * Static helpers that turn server JSON arrays into service items, a newline-joined string of
 * main-tab launch parameters, badges and banners. Each returns null for a null array, except
 * parseBanners, which returns an empty list. In the first three, a JSONException stops the loop
 * and the items read before it are still returned. parseBanners uses opt lookups and drops only
 * the malformed banner.
 */
package com.quavafen.carlife.parser;

import android.text.TextUtils;

import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.gift.CommonBannerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    public static ArrayList<ServiceItemInfo> parseServiceItems(final JSONArray array) {
        if(array == null) {
            return null;
        }

        final ArrayList<ServiceItemInfo> ret = new ArrayList<ServiceItemInfo>();
        // getJSONObject throws for a non-object element, so parsing stops there and the earlier
        // items are kept.
        try {
            for(int i = 0; i < array.length(); i++) {
                final ServiceItemInfo info = new ServiceItemInfo();
                final JSONObject obj = array.getJSONObject(i);
                // Same keys as the tab list and parseBadges: "action", "value" (JSON text), "name",
                // "icon", "af_icon"; "title" goes to summary. Missing keys become 0, "" or false.
                info.setAction(obj.optInt("action"));
                info.setIcon(obj.optString("icon"));
                info.setAf_icon(obj.optString("af_icon"));
                info.setName(obj.optString("name"));
                info.setValue(obj.optString("value"));
                info.setSummary(obj.optString("title"));
                info.setId(obj.optLong("id"));
                info.setMustLogin(obj.optBoolean("must_login"));

                ret.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 收集 launch 为 launch_main_tab 的项的 launchParams，每行一个
     */
    public static String parseLaunchTabParams(final JSONArray array) {
        if (array == null) {
            return null;
        }

        // The builder starts with a newline, so an array with no main tabs yields "\n" and two
        // tabs yield "\n{...}\n{...}\n".
        final StringBuilder sb = new StringBuilder("\n");
        try {

            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);

                // Each element's "value" is itself a JSON string. A missing or unparseable one, or
                // a main tab without a launchParams object, throws, which ends the loop with the
                // lines collected so far.
                final JSONObject value = new JSONObject(obj.optString("value"));
                // optString returns "" for a missing launch key, so the comparison never sees
                // null.
                if (value.optString("launch").equals("launch_main_tab")) {
                    sb.append(value.getJSONObject("launchParams").toString());
                    sb.append("\n");
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static ArrayList<BadgeInfo> parseBadges(JSONArray array) {
        if (array == null) {
            return null;
        }

        final ArrayList<BadgeInfo> badges = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                // Elements without a badge object are skipped rather than ending the loop.
                final JSONObject objBadge = obj.optJSONObject("badge");
                if (objBadge == null) {
                    continue;
                }

                // parseFrom returns this for a non-null object, so badge is never null here.
                final BadgeInfo badge = new BadgeInfo().parseFrom(objBadge);
                // Any non-empty text overrides the parsed state with STATE_DONE.
                if (!TextUtils.isEmpty(badge.getText())) {
                    badge.setState(BadgeInfo.STATE_DONE);
                }
                // The identity pair comes from the outer element, not from the badge object, so
                // the badge matches its service item. A missing outer value becomes "" here rather
                // than the null that parseFrom would give.
                badge.setAction(obj.optInt("action"));
                badge.setValue(obj.optString("value"));
                badges.add(badge);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return badges;
    }

    public static ArrayList<CommonBannerInfo> parseBanners(JSONArray jsonArray) {
        ArrayList<CommonBannerInfo> bannerList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    int type = obj.optInt("show_type"); // 1是图片类型，2是推荐应用类型
                    CommonBannerInfo lcBanner = new CommonBannerInfo();
                    lcBanner.setShowType(type);

                    // Only types 1 and 2 produce a banner; any other show_type is dropped.
                    if(type == 1) {
                        lcBanner.setImageUrl(obj.optString("imgurl"));
                        lcBanner.setLaunchUrl(obj.optString("launch_params"));
                        bannerList.add(lcBanner);
                    } else if(type == 2){
                        // extra is itself a JSON array string; if it is missing or malformed, the
                        // constructor throws and only this banner is skipped, while later banners
                        // still parse.
                        String extra = obj.optString("extra");
                        try {
                            JSONArray extraArray = new JSONArray(extra);
                            if (extraArray != null) {
                                List<CommonBannerInfo.BannerAppData> recomendApps = new ArrayList<>();
                                for (int k = 0; k < extraArray.length(); k++) {
                                    // Non-object entries are skipped, and a missing end_time reads
                                    // as 0.
                                    JSONObject appObj = extraArray.optJSONObject(k);
                                    if (appObj != null) {
                                        CommonBannerInfo.BannerAppData app = new CommonBannerInfo.BannerAppData();
                                        app.setImageUrl(appObj.optString("imgurl"));
                                        app.setLaunchUrl(appObj.optString("launch_params"));
                                        app.setPkgName(appObj.optString("pkgname"));
                                        app.setName(appObj.optString("name"));
                                        app.setContent(appObj.optString("content"));
                                        app.setEndTime(appObj.optLong("end_time"));
                                        recomendApps.add(app);
                                    }
                                }

                                // A type-2 banner with an empty extra array is still added, with
                                // an empty app list.
                                lcBanner.setRecomendApps(recomendApps);
                                bannerList.add(lcBanner);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return bannerList;
    }

}
