/*
 * Runs the background handlers with a live MainActivity. Pushed messages are expected to end as a
 * badge on a main tab, a notification whose tap opens its page, a DialogWebViewActivity over the
 * main screen, or a message fetched by URL and stored. Handlers start either through the
 * main-activity-create intent to MainService or by a direct getInstance call. Each test then waits
 * on push.db rows and the local server's recorded reports. onTop sets the ActivityManager task
 * list that the dialog tests use to decide whether the main screen is in front.
 */
package com.quavafen.push.handler;

import static com.quavafen.push.PushTestSupport.message;
import static com.quavafen.push.PushTestSupport.operate;
import static com.quavafen.push.PushTestSupport.push;
import static com.quavafen.push.PushTestSupport.row;
import static com.quavafen.push.PushTestSupport.started;
import static com.quavafen.push.PushTestSupport.startService;
import static com.quavafen.testing.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.MainActivity;
import com.gardetor.xiongxionghua.R;
import com.quavafen.push.PushTestSupport;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.DialogWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The background handlers AppInitializer starts: badges, main-screen dialogs and messages fetched by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushTestSupport.reset();
    }

    @Test
    public void startedWithTheMainScreenABadgeMessageShowsOnItsTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout tabs = (LinearLayout) main.get().findViewById(R.id.main_tabs);
        // The badge goes on tab child 1, so the tabs must be built first.
        await(() -> tabs.getChildCount() > 1);
        // what MainActivity's startService asks of MainService
        startService(new Intent("action_main_activity_create").addCategory("category_main"));

        // An operate-11 badge for tabid 1001 with state 1 and text "新". The test expects it on the
        // second tab.
        push(message("srv-badge", "角标", 0, operate(11, new JSONObject().put("tabid", 1001).put("state", 1)
                .put("text", "新").put("timestamp", System.currentTimeMillis()))));
        TextView badge = (TextView) tabs.getChildAt(1).findViewById(R.id.badge);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("新", badge.getText().toString());
        // The row is expected to be marked handled once the badge is shown.
        await(() -> row("srv-badge").isHandled());

        // Clicking the tab is expected to hide its badge.
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void startedFromTheLauncherAPushShowsANotificationWhoseTapOpensItsPage() throws Exception {
        // Started with the launcher intent, as a cold start from the home screen.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        startService(new Intent("action_main_activity_create").addCategory("category_main"));
        String page = local.server.baseUrl() + "weekly.html";
        JSONObject params = new JSONObject().put("intent", new JSONObject().put("launch", "launch_vc_webView")
                .put("launchParams", new JSONObject().put("htmlUrl", page)).toString());
        // notifyType 0: stored, but no notification is expected for it.
        push(new JSONObject(message("n0", "静默", 2, params)).put("notifyType", 0).toString());
        push(new JSONObject(message("n1", "还款提醒", 2, params)).put("content", "明天到期").toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for n0's row and an exposure report means both pushes have been processed.
        await(() -> row("n0") != null && !local.server.recorded("loan-statistics/push/exposure").isEmpty());
        // Only n1's notification is posted.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("还款提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天到期", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The content intent starts a service. Robolectric only records it, so the last started
        // service is run through MainService by hand.
        shown.contentIntent.send();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        startService(services.get(services.size() - 1));
        assertEquals(page, started(ContentWebViewActivity.class).getStringExtra("key_url"));
        // The tap marks n1 read and handled and sends a click report.
        await(() -> row("n1").isRead() && row("n1").isHandled() && !local.server.recorded("loan-statistics/push/click").isEmpty());
        assertEquals("n1", local.server.recorded("loan-statistics/push/click").get(0).getJSONObject("data").getString("serverId"));
        // The first exposure report is for n1, not the silent n0.
        assertEquals("n1", local.server.recorded("loan-statistics/push/exposure").get(0).getJSONObject("data").getString("serverId"));
    }

    @Test
    public void operate9MessageOpensThePopupPageOverTheMainScreen() throws Exception {
        // Creating the instance starts the dialog handler before the push arrives.
        MainDialogHandler.getInstance(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        onTop(MainActivity.class);

        String page = local.server.baseUrl() + "weekly.html";
        // withHead 0 is expected as a false key_with_head, and parameter arrives wrapped in a JSON
        // array as key_data.
        push(message("srv-dialog", "弹窗", 0, operate(9, new JSONObject().put("key", "coupon").put("htmlUrl", page)
                .put("withHead", 0).put("parameter", new JSONObject().put("amount", 50)))));
        Intent[] dialog = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        await(() -> (dialog[0] = started(DialogWebViewActivity.class)) != null);
        assertEquals(page, dialog[0].getStringExtra("key_url"));
        assertEquals("[{\"amount\":50}]", dialog[0].getStringExtra("key_data"));
        assertFalse(dialog[0].getBooleanExtra("key_with_head", true));
        // The row is marked handled once the dialog has started.
        await(() -> row("srv-dialog").isHandled());
    }

    @Test
    public void operate9MessageWaitsUntilTheMainScreenIsBackOnTop() throws Exception {
        MainDialogHandler.getInstance(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Another activity is on top, so the dialog has to wait.
        onTop(PushCenterActivity.class);

        push(message("srv-dialog", "弹窗", 0, operate(9, new JSONObject().put("key", "coupon").put("htmlUrl", local.server.baseUrl() + "weekly.html"))));
        await(() -> row("srv-dialog") != null);
        // After 2 s with the centre on top, no dialog has started and the row is still unhandled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(DialogWebViewActivity.class));
        assertFalse(row("srv-dialog").isHandled());

        // Putting the main screen back on top and resuming it lets the waiting dialog open.
        onTop(MainActivity.class);
        main.pause().resume();
        // Allows 1.1 s after the resume for the dialog to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(local.server.baseUrl() + "weekly.html", started(DialogWebViewActivity.class).getStringExtra("key_url"));
    }

    @Test
    public void responseType3MessageIsFetchedFromTheServerThenStored() throws Exception {
        // Creating the instance starts the fetch handler.
        GetMessageHandler.getInstance(app);
        push(message("srv-fetch", "取消息", 3, new JSONObject().put("url", local.server.baseUrl() + "loan-push/message/weekly")));
        Intent[] fetched = new Intent[1];
        // The fetched message is handed on as a started service intent, which Robolectric records
        // without running it.
        await(() -> (fetched[0] = shadowOf(app).getNextStartedService()) != null);
        // The fetch request body is expected to carry a phead object.
        assertTrue(local.server.recorded("loan-push/message/weekly").get(0).has("phead"));

        // Running that intent through MainService stores the fetched message srv-weekly, and the
        // fetch message is marked handled.
        startService(fetched[0]);
        await(() -> row("srv-weekly") != null);
        assertEquals("本周精选", row("srv-weekly").getTitle());
        assertTrue(row("srv-fetch").isHandled());
    }

    @Test
    public void fetchedMessageTheServerCallsInvalidIsNotStored() throws Exception {
        GetMessageHandler.getInstance(app);
        push(message("srv-fetch", "取消息", 3, new JSONObject().put("url", local.server.baseUrl() + "loan-push/message/withdrawn")));
        // The server answers the withdrawn URL with a message it calls invalid. The fetch is still
        // marked handled, but no service intent is started, so nothing is stored.
        await(() -> row("srv-fetch").isHandled());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The task list ActivityManager reports: that activity of the app on top. */
    private void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        // The task list is replaced by a single task whose topActivity is the given class.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
