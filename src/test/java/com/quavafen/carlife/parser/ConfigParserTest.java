/*
 * All three tests read the same kind of server tab array through a different ConfigParser reader:
 * service items, badges, and newline-joined launch-tab params. The two array tests share TABS, so
 * one set of entries shows the item mapping, the badge mapping and the launch-tab collection.
 */
package com.quavafen.carlife.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ConfigParser's key mapping of the server's tab list (as MainTabCache and the push badge handler use it). */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The array is lenient JSON (unquoted keys, single quotes), which org.json accepts. It holds a
     * full tab with an object value, a tab whose value is already a string, a non-object entry,
     * and one more tab after that entry.
     */
    private static final String TABS = "[{action:4, name:'贷款', icon:'i.png', af_icon:'a.png', title:'t', id:7, must_login:true,"
            + " value:{launch:'launch_main_tab', launchParams:{tab:'web', title:'贷款'}}, badge:{text:'3', timestamp:9}},"
            + " {action:5, name:'我的', value:'{\"launch\":\"launch_web\"}'},"
            + " 'not an object', {action:6, name:'lost'}]";

    @Test
    public void serviceItemsMapTheTabKeysAndStopAtABadEntry() throws Exception {
        // Four entries with the third not an object give 2 items, so the entry after it is never
        // read.
        List<ServiceItemInfo> items = ConfigParser.parseServiceItems(new JSONArray(TABS));
        assertEquals(2, items.size());
        ServiceItemInfo tab = items.get(0);
        assertEquals(4, tab.getAction());
        assertEquals("贷款", tab.getName());
        assertEquals("i.png", tab.getIcon());
        assertEquals("a.png", tab.getAf_icon());
        assertEquals("t", tab.getSummary());
        assertEquals(7, tab.getId());
        assertTrue(tab.getMustLogin());
        // The value was a nested object in TABS but comes back as a JSON string, so it is parsed
        // again to read launch.
        assertEquals("launch_main_tab", new JSONObject(tab.getValue()).getString("launch"));

        // a tab's badge is found by the same action and value the item carries
        BadgeInfo badge = ConfigParser.parseBadges(new JSONArray(TABS)).get(0);
        assertEquals(tab.getAction(), badge.getAction());
        assertEquals(tab.getValue(), badge.getValue());
        // TABS has no state key, yet the parsed badge is expected to be STATE_DONE.
        assertEquals(BadgeInfo.STATE_DONE, badge.getState());
        assertEquals(9, badge.getTimestamp());
    }

    @Test
    public void launchTabParamsAreCollectedOnePerLine() throws Exception {
        // Only the first entry launches launch_main_tab; its launchParams appear between a leading
        // and a trailing newline.
        assertEquals("\n{\"tab\":\"web\",\"title\":\"贷款\"}\n", ConfigParser.parseLaunchTabParams(new JSONArray(TABS)));
    }

    @Test
    public void aMainTabWithoutLaunchParamsEndsTheLaunchTabLines() throws Exception {
        // With no launchParams, only the leading newline is produced.
        assertEquals("\n", ConfigParser.parseLaunchTabParams(new JSONArray("[{value:{launch:'launch_main_tab'}}]")));
    }
}
