/*
 * Feeds hand-built MessageInfo lists to the filters and checks which server ids each keeps. It
 * also checks which dropped messages the filter marks handled or read. OperateFilter chooses what
 * the background handlers get, Operate9Filter and UrlFilter pick dialog and fetch messages, and
 * MsgCenterLegacyFilter and MsgCenterFilter pick the centre's rows. No store is involved: the
 * filters act on the given objects and change their flags, and ids prints the kept list in order.
 */
package com.quavafen.push.data.filter;

import static com.quavafen.push.PushTestSupport.ids;
import static com.quavafen.push.PushTestSupport.info;
import static com.quavafen.push.PushTestSupport.operate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavafen.push.PushTestSupport;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Which stored messages reach the background handlers, the main-screen dialogs, the fetch by URL and
 * the message centre.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFiltersTest {

    @Before
    public void setUp() {
        PushTestSupport.reset();
    }

    @Test
    public void backgroundGetsOneMessagePerOperateAndOnePopupPerType() throws Exception {
        // Two operate-11 messages: only the first reaches the handlers, and the second is marked
        // handled and read.
        MessageInfo badge = info(1, 0, operate(11, new JSONObject().put("tabid", 1001)));
        MessageInfo badgeAgain = info(2, 0, operate(11, new JSONObject().put("tabid", 1002)));
        MessageInfo dialog = info(3, 0, operate(9, new JSONObject()));
        // Type-1 popups appear twice and a type-2 popup once, so one popup of each type is kept.
        MessageInfo popup = info(4, 0, operate(2, new JSONObject().put("type", 1)));
        MessageInfo popupAgain = info(5, 0, operate(2, new JSONObject().put("type", 1)));
        MessageInfo otherPopup = info(6, 0, operate(2, new JSONObject().put("type", 2)));
        // A responseType-2 message is not for background handlers.
        MessageInfo jump = info(7, 2, new JSONObject());
        MessageInfo done = info(8, 0, operate(5, new JSONObject()));
        // Already handled, so it is dropped.
        done.setHandled(true);

        ArrayList<MessageInfo> kept = new OperateFilter(RuntimeEnvironment.getApplication())
                .filterList(list(badge, badgeAgain, dialog, popup, popupAgain, otherPopup, jump, done));

        // m1 is the first operate 11, m4 the first type-1 popup and m6 the type-2 popup. The
        // operate-9 dialog, the jump and the handled message are left out.
        assertEquals("[m1, m4, m6]", ids(kept));
        assertTrue(badgeAgain.isHandled() && badgeAgain.isRead() && popupAgain.isHandled());
        // The left-out dialog is not marked handled, which keeps it for the dialog filter.
        assertFalse(dialog.isHandled());
    }

    @Test
    public void backgroundDropsAdConfigsThatAreTestsForOtherVersionsOrAWeekOld() throws Exception {
        long now = System.currentTimeMillis();
        // An appVersion range that the running app is expected to fall in.
        MessageInfo current = info(1, 0, operate(14, new JSONObject().put("timestamp", now).put("appVersion", "1~3")));
        MessageInfo test = info(2, 0, operate(14, new JSONObject().put("timestamp", now).put("isTest", true)));
        MessageInfo newerApp = info(3, 0, operate(14, new JSONObject().put("timestamp", now).put("appVersion", "2~")));
        // Eight days old: 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, past a week.
        MessageInfo old = info(4, 0, operate(14, new JSONObject().put("timestamp", now - 8L * 24 * 3600 * 1000)));

        ArrayList<MessageInfo> kept = new OperateFilter(RuntimeEnvironment.getApplication()).filterList(list(current, test, newerApp, old));

        assertEquals("[m1]", ids(kept));
        // Each dropped configuration is marked handled.
        assertTrue(test.isHandled() && newerApp.isHandled() && old.isHandled());
    }

    @Test
    public void dialogsAndFetchesTakeOnlyTheirUnhandledMessages() throws Exception {
        MessageInfo dialog = info(1, 0, operate(9, new JSONObject()));
        MessageInfo shownDialog = info(2, 0, operate(9, new JSONObject()));
        shownDialog.setHandled(true);
        MessageInfo badge = info(3, 0, operate(11, new JSONObject()));
        // The null entry, the handled dialog and the operate-11 badge are skipped, so only the
        // unhandled operate-9 message is kept.
        assertEquals("[m1]", ids(new Operate9Filter().filterList(list(dialog, shownDialog, badge, null))));

        MessageInfo fetch = info(4, 3, new JSONObject().put("url", "http://127.0.0.1/x"));
        // A blank url is dropped and marked handled.
        MessageInfo noUrl = info(5, 3, new JSONObject().put("url", " "));
        // A responseType-2 message with a url is not a fetch, so it is left untouched and
        // unhandled.
        MessageInfo jump = info(6, 2, new JSONObject().put("url", "http://127.0.0.1/x"));
        assertEquals("[m4]", ids(new UrlFilter(RuntimeEnvironment.getApplication()).filterList(list(fetch, noUrl, jump))));
        assertTrue(noUrl.isHandled());
        assertFalse(jump.isHandled());
    }

    @Test
    public void centreHidesBadgesMarkedNotForItUnlessAllTypesAreShown() throws Exception {
        MessageInfo hidden = info(1, 0, operate(11, new JSONObject().put("msg_center_show", 0)));
        MessageInfo shown = info(2, 0, operate(11, new JSONObject().put("msg_center_show", 1)));
        MessageInfo jump = info(3, 2, new JSONObject());
        ArrayList<MessageInfo> all = list(hidden, shown, jump, null);

        // Both centre filters drop the null entry and the badge with msg_center_show 0.
        assertEquals("[m2, m3]", ids(new MsgCenterLegacyFilter().filterList(all)));
        assertEquals("[m2, m3]", ids(new MsgCenterFilter().filterList(all)));
        MsgCenterFilter allTypes = new MsgCenterFilter();
        // State 1 lists all types, including badges marked not for the centre.
        allTypes.setState(1);
        assertEquals("[m1, m2, m3]", ids(allTypes.filterList(all)));
    }

    /**
     * Copies into an ArrayList, since filterList takes that type.
     */
    private static ArrayList<MessageInfo> list(MessageInfo... messages) {
        return new ArrayList<MessageInfo>(Arrays.asList(messages));
    }
}
