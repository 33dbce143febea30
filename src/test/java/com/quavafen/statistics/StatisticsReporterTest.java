/*
 * Sends two reportServiceItem calls and checks the JSON that the local server records at
 * loan-statistics/stat. The first call has a named item and a position, the second has none. The
 * test waits for each report to arrive before sending the next one, so the recorded list is in
 * call order and get(0) and get(1) can be matched to the two calls.
 */
package com.quavafen.statistics;

import static org.junit.Assert.assertEquals;

import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReporterTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private List<JSONObject> stats() {
        // Returns the bodies recorded for that path in arrival order. It is read again on every
        // call, so await sees new entries.
        return local.server.recorded("loan-statistics/stat");
    }

    @Test
    public void reportsReachTheServerAndAreRecorded() throws Exception {
        ServiceItemInfo tab = new ServiceItemInfo();
        tab.setName("贷款");
        // as MainActivity reports a tab click, then LaunchFragment an ad click (no item, no position)
        StatisticsReporter.getInstance().reportServiceItem(tab, "main", "click", "tab", 2);
        // This wait keeps the second report from overtaking the first.
        LocalServerRule.await(() -> stats().size() == 1);
        // A null item and a position of -1 stand for a click with no item and no position.
        StatisticsReporter.getInstance().reportServiceItem(null, "default", "click", "ad", -1);
        LocalServerRule.await(() -> stats().size() == 2);

        JSONObject tabClick = stats().get(0).getJSONObject("data");
        JSONObject adClick = stats().get(1).getJSONObject("data");
        assertEquals("main", tabClick.getString("page"));
        assertEquals(2, tabClick.getInt("position"));
        assertEquals("click", tabClick.getString("log_type"));
        assertEquals("tab", tabClick.getString("ck_module"));
        assertEquals("贷款", tabClick.getString("functionid"));
        // The common header object phead is nested inside data.
        assertEquals("android", tabClick.getJSONObject("phead").getString("platform"));
        // A null item gives an empty functionid, and -1 gives an empty string for position instead
        // of a number.
        assertEquals("", adClick.getString("functionid"));
        assertEquals("", adClick.getString("position"));
    }
}
