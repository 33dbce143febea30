/*
 * Turns a type-0 push message into a main-tab badge. The response params are parsed as JSON. For
 * operate 1, a BadgeInfo is built straight from operateParams. For operate 11, operateParams are
 * first rewritten so the badge points at a tab index taken from "tabid". updateBadge then asks
 * MainTabCache for the tab list and, in its callback, copies the indexed tab's action and value
 * onto the badge, merges it into BadgeManager, prefetches its pop-up image and sends a local
 * broadcast. handle returns true once a badge is built, whether or not the tab callback later
 * applies it.
 */
package com.quavafen.push.action;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gardetor.xiongxionghua.MainTabCache;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理运营角标的Handler
 */

public class BadgeHandler extends MessageHandler
{
	/**
	 * Action of the local broadcast sent after a badge has been merged into BadgeManager.
	 */
	public static final String UPDATE_BADGE_ACTION = "update_badge_action";
	
	public BadgeHandler(Context context)
	{
		super(context);
	}

    @Override
    public boolean handle(MessageInfo triggerMessage)
    {
        if (triggerMessage == null) {
            return false;
        }

        int responseType = triggerMessage.getResponseType();
        // Stays -1 for operate 1, whose badge names its tab by its own action and value.
        int index = -1;
        // Only response type 0 is handled. Any other type returns false, and so does a type-0
        // message with another operate or with params that do not parse.
        switch (responseType) {
            case 0:
                BadgeInfo badgeInfo = null;
                try {
                    JSONObject json = new JSONObject(triggerMessage.getResponseParams());
                    // operate=11,设置运营角标，需要额外处理
                    int operate = json.optInt("operate", -1);
                    JSONObject operateParams = json.optJSONObject("operateParams");
                    if (operate == 1) {
                        badgeInfo = new BadgeInfo().parseFrom(operateParams);
                    }
                    else if (operate == 11) {
                        // For operate 11, the badge's value is fixed to "tab_test" and its action
                        // is set to the tab index. updateBadge replaces both with the tab's real
                        // action and value when the index is in range.
                        operateParams.put("value","tab_test");
                        index = operateParams.optInt("tabid");
                        // Tab ids of 1000 and above are offset, so tabid 1002 becomes index 2
                        // while tabid 3 stays 3. A missing tabid reads as 0 and targets the first
                        // tab.
                        if(index >= 1000) {
                            index = index - 1000;
                        }
                        operateParams.put("action", index);
                        badgeInfo = new BadgeInfo().parseFrom(operateParams);
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if(badgeInfo != null) {
                    updateBadge(badgeInfo, index);
                    return true;
                }
        }
        return false;
    }

    /**
     * The badge is applied only when index falls inside the loaded tab list, or is -1 (operate 1),
     * which keeps the badge's own action and value. A load failure or an out-of-range index drops
     * it silently.
     */
    private void updateBadge(final BadgeInfo badgeInfo, final int index) {
        Log.i("TAG_BADGE_DIALOG", "updateBadge");
        MainTabCache.getInstance().loadTabs(new MainTabCache.TabCallback() {
            @Override
            public void onSuccess(ArrayList<ServiceItemInfo> tabs) {
                Log.i("TAG_BADGE_DIALOG", "updateBadge");

                // Worked range: with 4 tabs, indexes -1 to 3 pass. Index 4 or -2 is dropped.
                if (tabs != null && index >= -1 && index < tabs.size()) {
                    if (index >= 0) {
                        ServiceItemInfo info = tabs.get(index);
                        badgeInfo.setAction(info.getAction());
                        badgeInfo.setValue(info.getValue());
                    }
                    // mergeBadges takes a list, so the single badge is wrapped in a one-element
                    // list.
                    List list = new ArrayList();
                    list.add(badgeInfo);
                    BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, list);
                    // The pop-up image is only loaded into the disk cache here, with no listener,
                    // so a later display can reuse the cached copy.
                    if (badgeInfo.hasPopImg()) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
                        ImageLoader.getInstance().loadImage(badgeInfo.getPopImgUrl(), options, null);
                    }

                    // Sent only after the merge, so any receiver of this action already sees the
                    // new badge in BadgeManager.
                    LocalBroadcastManager.getInstance(QuavafenApplication.getContext()).sendBroadcast(new Intent(UPDATE_BADGE_ACTION));
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });


    }
}
