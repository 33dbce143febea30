/*
 * Each test sets a location fix through the baidu.location.* system properties and asks
 * LocationCenter for a location through queueCallback. It then checks the GPS and current cities,
 * the stored city ids, the phead built by BaseApi, and the push tags. setUp and tearDown both
 * clear the properties and destroy LocationCenter and LocationPushHandler, so each test starts
 * with a fresh center and no push handler. Tag updates are detected by a change in PushManager's
 * sn, since they happen asynchronously.
 */
package com.quavafen.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavafen.base.net.BaseApi;
import com.quavafen.data.city.CityCodeStore;
import com.quavafen.location.city.CityDatabase;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.push.LocationPushHandler;
import com.quavafen.startup.AppInitializer;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.List;

/** The location (Baidu stand-in set by system properties) through LocationCenter to cities, phead and push tags. */
@RunWith(RobolectricTestRunner.class)
public class LocationCenterTest {

    /**
     * The city both id and code should resolve to for a fix whose city is 深圳市.
     */
    private static final CityInfo SHENZHEN = new CityInfo("440300", "440300", "深圳");
    /**
     * Every property clearFix removes; setFix writes the first four, and only the failure test
     * sets the type.
     */
    private static final String[] KEYS = {"baidu.location.latitude", "baidu.location.longitude",
            "baidu.location.address", "baidu.location.city", "baidu.location.type"};

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private Application app;
    /**
     * Written by the queued callback; locate() resets it and waits for it to be set.
     */
    private LocationInfo reported;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clearFix();
        LocationPushHandler.destroy();
        LocationCenter.destroyInstance();
    }

    @After
    public void tearDown() {
        // System properties outlive the test, so they are cleared again here and do not reach
        // later test classes.
        clearFix();
        LocationPushHandler.destroy();
        LocationCenter.destroyInstance();
    }

    private static void clearFix() {
        for (String key : KEYS) {
            System.clearProperty(key);
        }
    }

    private static void setFix(String lat, String lng, String address, String city) {
        System.setProperty("baidu.location.latitude", lat);
        System.setProperty("baidu.location.longitude", lng);
        System.setProperty("baidu.location.address", address);
        System.setProperty("baidu.location.city", city);
    }

    private LocationInfo locate() {
        reported = null;
        // A new callback is queued for each call, and reported is reset just before it, so the
        // wait sees this fix and not an earlier one.
        LocationCenter.getInstance(app).queueCallback(info -> reported = info);
        LocalServerRule.await(() -> reported != null);
        return reported;
    }

    private static List<String> tagNames() {
        List<String> names = new ArrayList<>();
        Tag[] tags = PushManager.getInstance().getTags();
        // A null tag array gives an empty list.
        for (int i = 0; tags != null && i < tags.length; i++) {
            names.add(tags[i].getName());
        }
        return names;
    }

    @Test
    public void listedCityBecomesGpsAndCurrentCityPheadAndPushTags() throws Exception {
        setFix("22.54", "113.93", "广东省深圳市南山区科技园", "深圳市");
        // The sn is saved before locating; a later sn shows that new tags were sent.
        String sn = PushManager.getInstance().getSn();
        AppInitializer.getInstance(app).initialize();
        LocationInfo info = locate();

        // The reported city drops the trailing 市: 深圳市 becomes 深圳.
        assertEquals("深圳", info.getCity());
        assertEquals(22.54, info.getLatLng().latitude, 1e-9);
        LocationCenter center = LocationCenter.getInstance(app);
        assertEquals(SHENZHEN, center.getGpsCity());
        assertEquals(SHENZHEN, center.getCurrentCity());
        // The current city is also stored in preferences as text that CityInfo.parse reads back.
        assertEquals(SHENZHEN, new CityInfo().parse(app.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE)
                .getString("carlife_cur_cityname", "")));
        assertEquals("440300", CityCodeStore.getInstance(app).getCityId());
        assertEquals("440300", CityCodeStore.getInstance(app).getGpsCityId());

        // The phead is built from the stored city ids and the last fix, so both ids are 440300 and
        // the coordinates match the fix.
        JSONObject phead = BaseApi.buildCommonParams();
        assertEquals("440300", phead.getString("cityid"));
        assertEquals("440300", phead.getString("gcityid"));
        assertEquals(22.54, phead.getDouble("lat"), 1e-9);
        assertEquals(113.93, phead.getDouble("lng"), 1e-9);

        // String.valueOf makes a null starting sn compare as "null", so the wait still ends once a
        // real sn is set.
        LocalServerRule.await(() -> !String.valueOf(sn).equals(PushManager.getInstance().getSn()));
        assertTrue(tagNames().containsAll(java.util.Arrays.asList("16007", "440300")));
        // Four tags in all, two of which are checked by name here.
        assertEquals(4, tagNames().size());
    }

    @Test
    public void unlistedCityKeepsTheCitiesButSavesTheCoordinate() throws Exception {
        // 嘉兴 is not among the listed cities, so the cities stay unknown while the coordinate is
        // still kept.
        setFix("30.75", "120.76", "浙江省嘉兴市南湖区", "嘉兴市");
        LocationPushHandler.getInstance(app);
        String sn = PushManager.getInstance().getSn();
        LocationInfo info = locate();

        assertEquals("嘉兴", info.getCity());
        LocationCenter center = LocationCenter.getInstance(app);
        assertEquals(CityInfo.UNKNOWN_ID, center.getGpsCity().cityId);
        assertEquals(CityInfo.UNKNOWN_ID, center.getCurrentCity().cityId);
        assertEquals(CityCodeStore.NONE, CityCodeStore.getInstance(app).getGpsCityId());
        JSONObject phead = BaseApi.buildCommonParams();
        assertEquals("", phead.getString("cityid"));
        assertEquals(30.75, phead.getDouble("lat"), 1e-9);
        // An unchanged sn shows that no tag update was sent for an unknown city.
        assertEquals(sn, PushManager.getInstance().getSn());
    }

    @Test
    public void anAddressWithoutCityGivesNoCity() {
        setFix("22.54", "113.93", "广东省深圳市南山区", "");
        // The city property is removed entirely, so the fix carries an address but no city.
        System.clearProperty("baidu.location.city");
        LocationInfo info = locate();

        assertNull(info.getCity());
        assertEquals(CityInfo.UNKNOWN_ID, LocationCenter.getInstance(app).getGpsCity().cityId);
    }

    @Test
    public void failureTypeReportsDiagnosticsAndKeepsTheCities() throws Exception {
        // Only the type is set, with no coordinates, so the fix is a network failure.
        System.setProperty("baidu.location.type", String.valueOf(BDLocation.TypeNetWorkException));
        LocationInfo info = locate();

        assertNull(info.getCity());
        // A failed fix reports the default coordinate instead of one read from the properties.
        assertEquals(LocationInfo.getDefaultLatLng(), info.getLatLng());
        assertEquals(CityInfo.UNKNOWN_ID, LocationCenter.getInstance(app).getGpsCity().cityId);

        // the diagnostics are collected on the next signal-strength event
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting a signal strength fires the pending listener, which sends the diagnostics to the
        // stat endpoint.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        LocalServerRule.await(() -> !local.server.recorded("loan-statistics/stat").isEmpty());
        JSONObject data = local.server.recorded("loan-statistics/stat").get(0).getJSONObject("data");
        assertEquals("State", data.getString("log_type"));
        assertEquals("网络连接失败", data.getString("ck_module"));
        // The actual functionid string is the failure message, so a mismatch shows what was sent.
        assertTrue(data.getString("functionid"),
                data.getString("functionid").matches(".*; Wifi Strength=\\d; NetworkType=\\d+; NetworkOperatorName=.*"));
    }

    @Test
    public void cityLookupsKeepOneOpenDatabase() {
        CityDatabase cities = new CityDatabase(app);
        // Two calls return the same database object.
        assertSame(cities.getDatabase(), cities.getDatabase());
    }

    @Test
    public void aPickedCityStaysWhileTheGpsCityFollows() {
        LocationCenter center = LocationCenter.getInstance(app);
        CityInfo beijing = new CityInfo("110100", "110100", "北京");
        // The city is picked before the fix arrives, and the fix must not replace it.
        center.setCurrentCity(beijing);
        setFix("22.54", "113.93", "广东省深圳市南山区", "深圳市");
        locate();

        assertEquals(SHENZHEN, center.getGpsCity());
        assertEquals(beijing, center.getCurrentCity());
        // The stored city id follows the picked city, not the GPS city.
        assertEquals("110100", CityCodeStore.getInstance(app).getCityId());
    }

    @Test
    public void pushTagsFollowCityChangesUntilTheHandlerIsDestroyed() {
        // Creating the handler makes it follow city changes and set push tags.
        LocationPushHandler.getInstance(app);
        LocationCenter center = LocationCenter.getInstance(app);
        String sn = PushManager.getInstance().getSn();
        center.setCurrentCity(new CityInfo("110100", "110100", "北京"));
        LocalServerRule.await(() -> !String.valueOf(sn).equals(PushManager.getInstance().getSn()));
        assertTrue(tagNames().contains("110100"));

        LocationPushHandler.destroy();
        // The sn is taken after destroy, so any later change would come from a tag update.
        String after = PushManager.getInstance().getSn();
        center.setCurrentCity(SHENZHEN);
        LocalServerRule.await(() -> true);
        assertEquals(after, PushManager.getInstance().getSn());
        // The 北京 tag from before destroy is still present, so no new tags were set after it.
        assertTrue(tagNames().contains("110100"));
    }
}
