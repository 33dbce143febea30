/*
 * Every test loads tabs through loadTabNames, which calls MainTabCache's loadTabs and waits until
 * its callback fires. Success yields the tab names and failure yields null. Each test shapes the
 * source first, by editing the local server's tab list, stopping the server, writing the tab
 * preferences or removing the network.
 */
package com.gardetor.xiongxionghua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.debug.DebugConfig;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainTabCache's three sources: the server, the cache of its last answer, the built-in tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabCacheTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private static List<String> loadTabNames() {
        // The callback stores its result in this final list, because the anonymous class cannot
        // assign a local. await polls until the list is filled, and the first entry is returned.
        final List<List<String>> result = new ArrayList<>();
        MainTabCache.getInstance().loadTabs(new MainTabCache.TabCallback() {
            @Override
            public void onSuccess(ArrayList<ServiceItemInfo> serviceItemList) {
                List<String> names = new ArrayList<>();
                for (ServiceItemInfo item : serviceItemList) {
                    names.add(item.getName());
                }
                result.add(names);
            }

            @Override
            public void onFailure(String message) {
                // null marks failure, so tests compare the result with null.
                result.add(null);
            }
        });
        LocalServerRule.await(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void changedServerTabsAreLoadedAndComeBackFromTheCacheWhenTheServerIsDown() throws Exception {
        JSONArray tabs = local.server.readJson("tabs.json").getJSONArray("tabs");
        // Renaming the first tab and removing the third makes the answer differ from the built-in
        // list of 推荐, 贷款, 信用卡, 我的.
        tabs.getJSONObject(0).put("name", "首页");
        tabs.remove(2);
        local.server.state.put("tabs", tabs);
        assertEquals(Arrays.asList("首页", "贷款", "我的"), loadTabNames());

        local.server.stop();
        // With the server down, the same edited names must come back, which they can only do from
        // the cache written by the first load.
        assertEquals(Arrays.asList("首页", "贷款", "我的"), loadTabNames());
    }

    @Test
    public void anAnswerWithoutTabsIsAFailure() {
        local.server.state.put("tabs", new JSONArray());
        // An answer whose tab array is empty counts as a failure, not as zero tabs.
        assertEquals(null, loadTabNames());
    }

    @Test
    public void aFailedRequestWithAnUnreadableCacheIsAFailure() {
        RuntimeEnvironment.getApplication().getSharedPreferences("main_tab", Context.MODE_PRIVATE)
                .edit().putString("cache_test", "").commit();
        local.server.stop();
        assertEquals(null, loadTabNames());
    }

    @Test
    public void offlineWithNothingCachedGivesTheBuiltInTabs() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the production environment's cache, which no test fills (tests run against the local server)
        System.setProperty(DebugConfig.PROPERTY_DEBUG, "false");
        try {
            assertEquals(Arrays.asList("推荐", "贷款", "信用卡", "我的"), loadTabNames());
        } finally {
            // Restoring "true" sends later tests back to the test environment.
            System.setProperty(DebugConfig.PROPERTY_DEBUG, "true");
        }
    }
}
