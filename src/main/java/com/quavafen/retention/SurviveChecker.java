/*
 * Scores the device from five Build fields and delivers the result synchronously through Callback.
 * Each test passes when its field shows none of the listed emulator markers. onError is called
 * only when scoring throws a RuntimeException.
 */
package com.quavafen.retention;

import android.os.Build;

import java.util.Locale;

/**
 * 存活检查：估计当前设备是真实用户设备（而不是模拟器或测试机）的可能性。
 * 结果是 0 到 1 之间的分数，即通过的检查项所占的比例；SurviveManager 按这个概率决定记录的渠道号。
 * 检查在调用线程上完成，结束后才返回。
 */
public class SurviveChecker {

    public interface Callback {
        void onResult(float score);

        void onError();
    }

    /**
     * A null callback skips scoring entirely; otherwise exactly one of onResult or onError is
     * called.
     */
    public void check(int code, Callback callback) {
        if (callback == null) {
            return;
        }
        float score;
        try {
            score = score();
        } catch (RuntimeException e) {
            e.printStackTrace();
            callback.onError();
            return;
        }
        callback.onResult(score);
    }

    private float score() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);

        // Each entry is true when its field looks like real hardware. Null fields become ""
        // through lower, so an empty fingerprint or manufacturer fails its check, while an empty
        // model, hardware or product passes.
        boolean[] checks = {
                !(fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.isEmpty()),
                !(model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")),
                !(manufacturer.contains("genymotion") || manufacturer.equals("unknown") || manufacturer.isEmpty()),
                !(hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.startsWith("vbox")),
                !(product.equals("sdk") || product.startsWith("sdk_") || product.contains("google_sdk") || product.startsWith("vbox"))
        };
        int passed = 0;
        for (boolean check : checks) {
            if (check) {
                passed++;
            }
        }
        // Float division over five checks: 4 passing gives 0.8, all 5 give 1.0, none gives 0.0.
        return passed / (float) checks.length;
    }

    private static String lower(String value) {
        // Locale.US keeps lower-casing independent of the device language, so marker comparisons
        // behave the same everywhere.
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
