/*
 * Opens a service entry by passing its value text to JumpLauncher without a result callback; a
 * null item or context, or an empty value, does nothing.
 */
package com.quavafen.carlife;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.jump.JumpLauncher;

/**
 * 打开一个服务入口：其value即跳转JSON，交给JumpLauncher
 */
public class ServiceLauncher {

    public static void launch(ServiceItemInfo item, Context context) {
        if (item == null || context == null || TextUtils.isEmpty(item.getValue())) {
            return;
        }
        JumpLauncher.launchUrlWithoutCallback(context, item.getValue());
    }
}
