/*
 * Tests how SurviveManager.dispatch reports a code and stores it. Each dispatch sets the analytics
 * channel to the code as a string. Only in-range codes are written to the private "config"
 * preferences under config_survive. The stored value depends on the Build fields that realDevice
 * and emulator set before dispatch: on a real device it is the code plus 2000 plus 679, on an
 * emulator the code plus 679. Once a value has been stored, it is not overwritten. setUp clears
 * the singleton, so every test gets a manager bound to its own Application.
 */
package com.quavafen.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.config.AppConfig;
import com.quavafen.startup.AppInitializer;
import com.quavafen.testing.LocalServerRule;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

/** SurviveManager.dispatch: only codes in [CODE_BASE+5000, CODE_BASE+6000) are checked by SurviveChecker and stored. */
@RunWith(RobolectricTestRunner.class)
public class SurviveManagerTest {

    /**
     * Each test points the app's server URL at a fresh local server, so any request that
     * initialize or dispatch makes goes there.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private Application app;
    private SharedPreferences config;

    @Before
    public void setUp() throws Exception {
        // SurviveManager keeps the first Application's preferences; Robolectric makes a new one for every test
        Field instance = SurviveManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The same file name and mode are used as for the preferences the manager writes, so the
        // assertions can read config_survive directly.
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Sets Build fingerprint, model, manufacturer, hardware and product to values from a physical
     * phone. The checker sees these at dispatch time.
     */
    private static void realDevice() {
        ShadowBuild.setFingerprint("Xiaomi/dipper/dipper:10/QKQ1/V12:user/release-keys");
        ShadowBuild.setModel("MI 8");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setProduct("dipper");
    }

    /**
     * Sets the same Build fields to the values of the SDK x86 emulator image.
     */
    private static void emulator() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10");
        ShadowBuild.setModel("Android SDK built for x86");
        ShadowBuild.setManufacturer("unknown");
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setProduct("sdk_gphone_x86");
    }

    /**
     * Reads the channel id held by the analytics SDK's config. The assertions show that dispatch
     * sets it to the code as a string.
     */
    private static String umengChannel() {
        return MobclickAgent.getConfig().channelId;
    }

    @Test
    public void theAppDispatchesItsChannelIntoTheCheckedRange() {
        realDevice();
        // After initialize, the analytics channel is already AppConfig.CHANNEL, as the next line
        // checks.
        AppInitializer.getInstance(app).initialize();
        assertEquals(String.valueOf(AppConfig.CHANNEL), umengChannel());
        SurviveManager.getInstance(app).dispatch(AppConfig.CHANNEL);
        // CHANNEL lies inside the checked range, so on a real device it is stored as CHANNEL +
        // 2000 + 679.
        assertEquals(AppConfig.CHANNEL + 2000 + 679, config.getInt("config_survive", -1));
    }

    @Test
    public void codesOutsideTheRangeAreOnlyReported() {
        realDevice();
        SurviveManager manager = SurviveManager.getInstance(app);
        // The range is half-open. CODE_BASE + 4999 is just below it and CODE_BASE + 6000 is its
        // excluded upper end. Both are reported but neither is stored.
        manager.dispatch(AppConfig.CODE_BASE + 4999);
        assertEquals(String.valueOf(AppConfig.CODE_BASE + 4999), umengChannel());
        manager.dispatch(AppConfig.CODE_BASE + 6000);
        assertEquals(String.valueOf(AppConfig.CODE_BASE + 6000), umengChannel());
        assertFalse(config.contains("config_survive"));
    }

    @Test
    public void aRealDeviceStoresTheCodePlus2000Once() {
        realDevice();
        SurviveManager manager = SurviveManager.getInstance(app);
        manager.dispatch(AppConfig.CODE_BASE + 5000);
        assertEquals(String.valueOf(AppConfig.CODE_BASE + 5000), umengChannel());
        // Worked example: CODE_BASE + 5000 on a real device stores CODE_BASE + 7679.
        assertEquals(AppConfig.CODE_BASE + 5000 + 2000 + 679, config.getInt("config_survive", -1));

        // stored once: a later check on an emulator changes nothing
        emulator();
        // CODE_BASE + 5999 is the last code in range. It is still reported, but the value stored
        // earlier stays unchanged.
        manager.dispatch(AppConfig.CODE_BASE + 5999);
        assertEquals(String.valueOf(AppConfig.CODE_BASE + 5999), umengChannel());
        assertEquals(AppConfig.CODE_BASE + 5000 + 2000 + 679, config.getInt("config_survive", -1));
    }

    @Test
    public void anEmulatorStoresTheCodeItself() {
        emulator();
        SurviveManager.getInstance(app).dispatch(AppConfig.CODE_BASE + 5999);
        // With no earlier value, an emulator stores CODE_BASE + 5999 + 679, without the 2000.
        assertEquals(AppConfig.CODE_BASE + 5999 + 679, config.getInt("config_survive", -1));
    }
}
