/*
 * Turns jump strings into Android navigation and reports optional callback URLs. A single strategy
 * chain, built once when the class is initialised, converts a jump string into an Intent or null
 * through createIntent. launchUrl and startUrl report the string's callback_url through
 * CallbackReporter only when an Intent was produced. The launch methods first bring up
 * MainActivity in a new task when the app's package is not the top task, while the start methods
 * go straight to the target, and in every path a null Intent itself is never started.
 */
package com.quavafen.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardetor.xiongxionghua.MainActivity;
import com.quavafen.jump.strategy.DefaultStrategyChain;
import com.quavafen.jump.strategy.EighthJumpStrategy;
import com.quavafen.jump.strategy.IOSLaunchInnerWebview;
import com.quavafen.jump.strategy.JumpStrategy;
import com.quavafen.jump.strategy.MainTabStrategy;
import com.quavafen.jump.strategy.MessageCenterStrategy;
import com.quavafen.jump.strategy.NinthJumpStrategy;
import com.quavafen.jump.strategy.SecondJumpStrategy;
import com.quavafen.jump.strategy.SeventhJumpStrategy;
import com.quavafen.jump.strategy.SixthJumpStrategy;
import com.quavafen.jump.strategy.TenthJumpStrategy;
import com.quavafen.res.AppUtils;

import org.json.JSONObject;

public class JumpLauncher {

    /**
     * Static, so every caller shares the same strategy instances.
     */
    private static JumpStrategy strategyChain;

    static {
        strategyChain = new DefaultStrategyChain();
        strategyChain.setNextStrategy(new SecondJumpStrategy())
                .setNextStrategy(new IOSLaunchInnerWebview())
                .setNextStrategy(new MainTabStrategy())
                .setNextStrategy(new MessageCenterStrategy())
                .setNextStrategy(new SixthJumpStrategy())
                .setNextStrategy(new SeventhJumpStrategy())
                .setNextStrategy(new EighthJumpStrategy())
                .setNextStrategy(new NinthJumpStrategy())
                .setNextStrategy(new TenthJumpStrategy());
    }

    /**
     * launch by url
     *
     * @param context
     * @param url
     */
    public static void launchUrl(Context context, String url) {
        // The callback is reported before any activity starts, and only when an Intent was
        // produced; a string that yields null posts no callback, yet launchIntent may still open
        // MainActivity.
        Intent intent = strategyChain.createIntent(context, url);
        if (intent != null) {
            reportCallback(url);
        }
        launchIntent(context, intent);
    }

    /**
     * launch by url, without reporting callback_url
     *
     * @param context
     * @param url
     */
    public static void launchUrlWithoutCallback(Context context, String url) {
        Intent intent = strategyChain.createIntent(context, url);
        launchIntent(context, intent);
    }

    /**
     * launch by intent
     *
     * @param context
     * @param intent
     */
    public static void launchIntent(Context context, Intent intent) {
        // When the app's package is not the top task, MainActivity is started in a new task before
        // the target Intent; FLAG_ACTIVITY_NEW_TASK lets this work from a non-Activity context.
        // startIntent then skips a null Intent.
        if (!AppUtils.isTopTaskPackage(context, context.getPackageName())) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(context, mainIntent);
        }
        startIntent(context, intent);
    }

    public static void startUrl(Context context, String url) {
        // Unlike launchUrl, MainActivity is never started first, even when the app is not the top
        // task.
        Intent intent = strategyChain.createIntent(context, url);
        if (intent != null) {
            reportCallback(url);
        }
        startIntent(context, intent);
    }

    public static void startIntent(Context context, Intent intent) {
        if (intent != null) {
            AppUtils.startActivitySafely(context, intent);
        }
    }

    private static void reportCallback(String url) {
        try {
            // The jump string must itself be JSON; a non-JSON string throws here and is only
            // printed, so nothing is reported.
            JSONObject jsonObject = new JSONObject(url);
            // optString returns an empty string when callback_url is absent, so a string without
            // that key posts nothing, while one whose callback_url is x posts x.
            String callbackUrl = jsonObject.optString("callback_url");
            if (!TextUtils.isEmpty(callbackUrl)) {
                CallbackReporter.getInstance().postCallback(callbackUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
