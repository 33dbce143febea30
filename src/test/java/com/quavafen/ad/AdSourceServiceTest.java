/*
 * Checks how ad sources are loaded from the local server into push.db as operate 14 messages, and
 * how AdConfigFilter picks the sources for a position. setUp resets the push storage and sets a
 * user with a new id, so the hourly refresh starts from nothing. The first test seeds an old ad
 * message, loads from the server, checks that it was replaced and which lastId was sent, then
 * checks that a second load within the hour sends no request. The filter test works on three
 * in-memory messages, and the splash test routes its own answer for the splash-screen endpoint.
 */
package com.quavafen.ad;

import static com.quavafen.push.PushTestSupport.info;
import static com.quavafen.push.PushTestSupport.operate;
import static com.quavafen.push.PushTestSupport.rows;
import static com.quavafen.testing.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.quavafen.ad.splash.AdInfo;
import com.quavafen.ad.splash.AdListener;
import com.quavafen.ad.splash.SplashAdManager;
import com.quavafen.config.AppConfig;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.PushTestSupport;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.server.LocalServer;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad sources: loaded from the server at most hourly into push.db as operate 14 messages, replacing the
 * old ones, and chosen for a position by AdConfigFilter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSourceServiceTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Each callback result as a string, in the order of the calls.
     */
    private final List<String> loaded = new ArrayList<String>();

    private final AdSourceCallback callback = new AdSourceCallback() {
        @Override
        public void onError(String message) {
            loaded.add("error: " + message);
        }

        @Override
        public void onAdSourcesLoaded(ArrayList<String> adSourceIds) {
            loaded.add(adSourceIds.toString());
        }
    };

    @Before
    public void setUp() {
        PushTestSupport.reset();
        // the refresh is hourly per user: a user of its own starts this test's clock
        UserInfo user = new UserInfo();
        // nanoTime makes the id differ on every run, so no refresh time stored for an earlier user
        // applies.
        user.setUserId("ad-user-" + System.nanoTime());
        AccountManager.getInstance().setUserInfo(user);
    }

    @After
    public void tearDown() {
        // Clears the user so that later tests do not inherit it.
        AccountManager.getInstance().setUserInfo(null);
    }

    @Test
    public void sourcesLoadFromTheServerAndReplaceTheOldAdMessages() throws Exception {
        // An old ad message with messageId 5 at position TOP with one source, "old-top".
        JSONObject old = new JSONObject().put("messageId", 5).put("timestamp", 1600000000000L).put("adConfigs", new JSONArray()
                .put(new JSONObject().put("position", "TOP").put("details", new JSONArray().put(new JSONObject().put("adSourceId", "old-top")))));
        // Fed in as a server answer with returnStatus 1, the same path the push manager uses for
        // real answers.
        PushMessageManager.getInstance(RuntimeEnvironment.getApplication()).handleServerMessages(
                new JSONObject().put("returnStatus", 1).put("list", new JSONArray().put(old)), null);
        await(() -> adIds().equals("[5]"));

        AdSourceService.getInstance().loadAdSources(callback);
        // Waits until the callback has fired and message 5 has been replaced by message 12 from
        // the server.
        await(() -> !loaded.isEmpty() && adIds().equals("[12]"));
        assertEquals("[top-banner-1, top-banner-2]", loaded.get(0));
        // The request carried lastId 5, the messageId of the stored ad message.
        assertEquals(5, local.server.recorded("utils_service/common?funid=13").get(0).getLong("lastId"));

        // within the hour the stored messages answer, without asking the server
        AdSourceService.getInstance().loadAdSources(callback);
        await(() -> loaded.size() == 2);
        assertEquals("[top-banner-1, top-banner-2]", loaded.get(1));
        // Still a single request recorded, so the second load was answered from push.db.
        assertEquals(1, local.server.recorded("utils_service/common?funid=13").size());
    }

    @Test
    public void positionTakesTheFirstConfigWithSourcesForThisChannelAndVersion() throws Exception {
        // Timestamps are 300, 200 and 100. The first message is for another channel, and the
        // second has version range "2~", which the expected result shows excludes the running app.
        // So only the third, the oldest, yields a source.
        MessageInfo otherChannel = info(1, 0, operate(14, config(300, "", "TOP", source("other-channel", AppConfig.channelId + 1))));
        MessageInfo newerApp = info(2, 0, operate(14, config(200, "2~", "TOP", source("newer-app", AppConfig.channelId))));
        MessageInfo current = info(3, 0, operate(14, config(100, "~1", "TOP", source("this-channel", AppConfig.channelId))));
        ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>(Arrays.asList(otherChannel, newerApp, current));

        AdConfigFilter filter = new AdConfigFilter();
        assertEquals("[this-channel]", String.valueOf(filter.getAdSourceIds(messages, "TOP")));
        assertEquals("this-channel", filter.findTopAd(messages, "TOP").getAdSourceId());
        // A position with no matching config gives null, not an empty list.
        assertNull(filter.getAdSourceIds(messages, "LIST"));
        // filterAdMessages keeps all three operate 14 messages, whatever their channel or version.
        assertEquals(3, filter.filterAdMessages(messages).size());
    }

    @Test
    public void splashShowsTheFirstAdForThisChannel() throws Exception {
        // Two ads: id 1 for channel AppConfig.CHANNEL + 1, which cannot match, and id 2 for
        // channel 9999; the expected result is ad 2.
        local.server.route("loan-app/advertisement/splash-screen", (s, call) -> LocalServer.ok().put("advertisements", new JSONArray()
                .put(new JSONObject().put("id", 1).put("channel", AppConfig.CHANNEL + 1)).put(new JSONObject().put("id", 2).put("channel", 9999))));
        SplashAdManager.getInstance().loadSplashAd(new AdListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                loaded.add("ad " + adInfo.getId());
            }

            @Override
            public void onAdFailed(String errMsg) {
                loaded.add("error: " + errMsg);
            }
        });
        await(() -> !loaded.isEmpty());
        assertEquals("[ad 2]", loaded.toString());
    }

    /**
     * One operate 14 payload: a timestamp, an appVersion range and a single position config with
     * one source detail.
     */
    private static JSONObject config(long timestamp, String appVersion, String position, JSONObject source) throws Exception {
        return new JSONObject().put("timestamp", timestamp).put("appVersion", appVersion).put("adConfigs", new JSONArray()
                .put(new JSONObject().put("position", position).put("details", new JSONArray().put(source))));
    }

    private static JSONObject source(String id, int channel) throws Exception {
        // Priority is the same for every source, so it does not decide which source wins in these
        // tests.
        return new JSONObject().put("adSourceId", id).put("priority", 1).put("channelIds", new JSONArray().put(channel));
    }

    /** The messageIds of the ad messages in push.db. */
    private static String adIds() {
        // Reads operateParams.messageId from each ad message's responseParams JSON; a parse
        // failure fails the test.
        List<Long> ids = new ArrayList<Long>();
        for (MessageInfo info : new AdConfigFilter().filterAdMessages(rows())) {
            try {
                ids.add(new JSONObject(info.getResponseParams()).getJSONObject("operateParams").getLong("messageId"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return ids.toString();
    }
}
