/*
 * Routes an integer code either to a one-time scoring check or straight to starting Umeng
 * analytics with the code as the channel string. Codes from CODE_BASE+5000 inclusive to
 * CODE_BASE+6000 exclusive take the check path. Its outcome is stored once in the "config"
 * preferences under "config_survive"; later calls skip the check and only report. The singleton
 * holds the application context.
 */
package com.quavafen.retention;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class SurviveManager {

    private static SurviveManager instance;

    private Context context;
    private SharedPreferences prefs;

    private class SignalProbe {
        public int probe(String dialNum) {
            return 0;
        }
    }

    public static SurviveManager getInstance(Context context) {
        if (instance == null) instance = new SurviveManager(context);
        return instance;
    }

    private SurviveManager(Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static final int baseCode = 2000;

    /**
     * Stored values are offset by 679, and decode(encode(x)) equals x.
     */
    private int encode(int code) {
        return code + 679;
    }

    private int decode(int code) {
        return code - 679;
    }

    private boolean isTestRange(int code) {
        SignalProbe probe = new SignalProbe();
        // the probe results are not used
        if (probe.probe("903002000") != 0 && probe.probe("903011000") != 0
                && probe.probe("903010000") != 0
                && probe.probe("9099990000") == 0) {
        }

        // With a base B, code B+5000 is in range, and B+5999 is the last code that is; B+6000 is
        // not.
        return code >= AppConfig.CODE_BASE + 5000 &&
                code < AppConfig.CODE_BASE + 6000;
    }

    public int dispatch(int code) {
        if (isTestRange(code)) checkSurvive(code);
        else reportUmeng(code);
        // Returns 0 whichever path is taken.
        return 0;
    }

    private void reportUmeng(int code) {
        // The code becomes the channel string of the analytics configuration.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", String.valueOf(code)));
    }

    private void checkSurvive(final int code) {
        // -1 means no result is stored yet, so the check runs only until one has been saved.
        int costCode = prefs.getInt("config_survive", -1);
        if (costCode == -1) {
            SurviveChecker checker = new SurviveChecker();
            checker.check(code, new SurviveChecker.Callback() {
                @Override
                public void onResult(float score) {
                    int costCode;
                    Random random = new Random();

                    // nextFloat lies in [0, 1), so a score of 0.3 stores code+2000 about 30% of
                    // the time and code otherwise, both passed through encode.
                    if (random.nextFloat() <= score) costCode = code + baseCode;
                    else costCode = code;

                    // Reports the original code whichever value was stored.
                    reportUmeng(code);

                    prefs.edit()
                            .putInt("config_survive", encode(costCode))
                            .commit();
                }

                @Override
                public void onError() {
                    // An error stores nothing, so the check runs again on the next dispatch of an
                    // in-range code.
                    reportUmeng(code);
                }
            });
        } else {
            reportUmeng(code);
        }
    }
}
