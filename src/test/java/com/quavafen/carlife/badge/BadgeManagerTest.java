package com.quavafen.carlife.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavafen.carlife.parser.ConfigParser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BadgeManager.mergeBadges as MainTabCache feeds it each tabs answer, and the tab click's updateBadge. */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    private static final BadgeManager.BadgeType TAB = BadgeManager.BadgeType.MAIN_TAB;

    private static void tabsArrive(String tabs) throws Exception {
        // This is the same path MainTabCache takes: parse the tab list into badges, then merge
        // them.
        BadgeManager.getInstance().mergeBadges(TAB, ConfigParser.parseBadges(new JSONArray(tabs)));
    }

    private static BadgeInfo badge(String value) {
        // Badges are looked up by action 4 and the tab's value.
        return BadgeManager.getInstance().findBadge(TAB, 4, value);
    }

    @Test
    public void serverBadgesReplaceTheLocalStateOnlyWithANewerTimestamp() throws Exception {
        tabsArrive("[{action:4, value:'merge-a', badge:{state:1, resident:0, timestamp:100}}, {action:4, value:'merge-b'}]");
        assertEquals(BadgeInfo.STATE_ACTIVE, badge("merge-a").getState());
        // An entry without a badge object adds no badge.
        assertNull(badge("merge-b"));

        // the user opens the tab (MainActivity.onTabClick): a non-resident badge goes
        BadgeManager.getInstance().updateBadge(TAB, badge("merge-a"));
        assertEquals(BadgeInfo.STATE_NONE, badge("merge-a").getState());

        // the same badge again (same timestamp): the local state stays
        tabsArrive("[{action:4, value:'merge-a', badge:{state:1, resident:0, timestamp:100}}]");
        assertEquals(BadgeInfo.STATE_NONE, badge("merge-a").getState());

        // a newer one replaces it (one with text counts as done); a new tab's badge is added
        tabsArrive("[{action:4, value:'merge-a', badge:{state:1, resident:0, timestamp:200, text:'新'}},"
                + " {action:4, value:'merge-c', badge:{state:1, timestamp:5}}]");
        assertEquals(BadgeInfo.STATE_DONE, badge("merge-a").getState());
        assertEquals("新", badge("merge-a").getText());
        // merge-c is added although its timestamp, 5, is lower than merge-a's. No local badge
        // existed to compare against.
        assertEquals(BadgeInfo.STATE_ACTIVE, badge("merge-c").getState());
    }
}
