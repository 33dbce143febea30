/*
 * Calls push action handlers directly with MessageInfo values built by PushTestSupport.info. Each
 * test checks the boolean that handle or dispatch returns and the visible effect: a badge on a
 * main tab, an activity start, or a saved user. The user-info test goes through
 * MessageDispatcherFactory and records the what codes that the dispatcher posts to a main-looper
 * Handler, in arrival order. setUp resets the push singletons before each test, and the rule's
 * server supplies the page used by the jump test.
 */
package com.quavafen.push.action;

import static com.quavafen.push.PushTestSupport.info;
import static com.quavafen.push.PushTestSupport.operate;
import static com.quavafen.push.PushTestSupport.started;
import static com.quavafen.testing.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardetor.xiongxionghua.MainTabCache;
import com.quavafen.account.service.AccountManager;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.push.PushTestSupport;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule of each message handler: which messages it takes and what it does with them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlersTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushTestSupport.reset();
    }

    @Test
    public void badgeOperate1MarksTheTabItNames() throws Exception {
        final List<ServiceItemInfo> tabs = new ArrayList<ServiceItemInfo>();
        // Tabs arrive through the callback after loadTabs returns. Index 1 is used below, so at
        // least two tabs are awaited.
        MainTabCache.getInstance().loadTabs(new MainTabCache.TabCallback() {
            @Override
            public void onSuccess(ArrayList<ServiceItemInfo> serviceItemList) {
                tabs.addAll(serviceItemList);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        await(() -> tabs.size() > 1);
        ServiceItemInfo tab = tabs.get(1);
        // offline the handler's tab lookup reads the cached tabs at once, so it has run when handle returns
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // A responseType-0 message with operate 1 is taken. Its badge JSON names the tab by action
        // and value, with state 1 and text "3".
        assertTrue(new BadgeHandler(app).handle(info(1, 0, operate(1, new JSONObject().put("action", tab.getAction())
                .put("value", tab.getValue()).put("state", 1).put("text", "3").put("timestamp", System.currentTimeMillis())))));
        // The same operate under responseType 2 is refused.
        assertFalse(new BadgeHandler(app).handle(info(2, 2, operate(1, new JSONObject()))));

        // operate 1 names its tab by action and value
        assertEquals("3", badgeText(tab));
    }

    @Test
    public void jumpHandlerRunsOperate11LaunchParamAndWholeParamsWithoutIntent() throws Exception {
        String page = local.server.baseUrl() + "weekly.html";
        JSONObject jump = new JSONObject().put("launch", "launch_vc_webView").put("launchParams", new JSONObject().put("htmlUrl", page));
        JumpHandler handler = new JumpHandler(app);

        // operate 11 launches but reports false
        assertFalse(handler.handle(info(1, 0, operate(11, new JSONObject().put("tabid", 1001).put("launch_param", jump.toString())))));
        // Each check takes the next ContentWebViewActivity start, so this one sees only the launch
        // of message 1.
        assertEquals(page, started(ContentWebViewActivity.class).getStringExtra("key_url"));
        // A responseType-4 message whose whole params are the jump, without an intent wrapper, is
        // launched, and handle returns true.
        assertTrue(handler.handle(info(2, 4, jump)));
        assertEquals(page, started(ContentWebViewActivity.class).getStringExtra("key_url"));
        // Operate 1 is not a jump, so JumpHandler returns false.
        assertFalse(handler.handle(info(3, 0, operate(1, new JSONObject()))));
    }

    @Test
    public void userInfoMessageSavesTheUserAndWithoutOneOrAUserFails() throws Exception {
        // Clears any user so the first message has none to fall back on.
        AccountManager.getInstance().setUserInfo(null);
        final List<Integer> results = new ArrayList<Integer>();
        MessageDispatcher dispatcher = MessageDispatcherFactory.create(app);
        // Records each what code the dispatcher posts, in the order it arrives on the main looper.
        Handler listener = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        dispatcher.registerListener(listener);
        try {
            // Operate 5 without userinfo is still dispatched (true), but its result code is 64001.
            assertTrue(dispatcher.dispatch(info(1, 0, operate(5, new JSONObject()))));
            await(() -> results.contains(64001));

            // With a userinfo object, the user id and nickname are saved and the code is 64000.
            assertTrue(dispatcher.dispatch(info(2, 0, operate(5, new JSONObject()
                    .put("userinfo", new JSONObject().put("userid", "u-push").put("nickname", "推送用户"))))));
            await(() -> results.contains(64000));
            assertEquals("u-push", AccountManager.getInstance().getUserInfo().getUserId());
            assertEquals("[64001, 64000]", results.toString());
        } finally {
            // AccountManager is a singleton that outlives the test, so the user is cleared even
            // when an assertion fails.
            AccountManager.getInstance().setUserInfo(null);
        }
    }

    /**
     * Returns "" when the tab has no badge or the badge's state is STATE_NONE, otherwise the badge
     * text.
     */
    private static String badgeText(ServiceItemInfo tab) {
        BadgeInfo badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, tab.getAction(), tab.getValue());
        return badge != null && badge.getState() != BadgeInfo.STATE_NONE ? badge.getText() : "";
    }
}
