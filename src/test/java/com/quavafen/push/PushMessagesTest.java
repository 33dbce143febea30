/*
 * Drives pushes end to end under Robolectric. Each test hands JSON to MainService through the
 * PushTestSupport helpers, then uses await until the rows reach the message store and the
 * LocalServerRule server has recorded its report requests. It then opens PushCenterActivity or
 * MessageFloatActivity and checks their views and the activities they start. The started helper
 * takes intents off the started-activity queue, so each check uses up the intent it inspects and
 * the next check sees only later starts.
 */
package com.quavafen.push;

import static com.quavafen.push.PushTestSupport.message;
import static com.quavafen.push.PushTestSupport.push;
import static com.quavafen.push.PushTestSupport.row;
import static com.quavafen.push.PushTestSupport.rows;
import static com.quavafen.push.PushTestSupport.started;
import static com.quavafen.push.PushTestSupport.startService;
import static com.quavafen.testing.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.igexin.sdk.PushManager;
import com.quavafen.ad.AdSourceService;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.floatwind.MessageFloatActivity;
import com.quavafen.server.PushEndpoints;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/**
 * A push from Getui's receiver (MainService) to push.db, the server's reports and the message centre.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The local server supplies pages such as weekly.html from its baseUrl, and recorded(path)
     * returns the JSON bodies posted to each report path, whose data.serverId names the message.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private Application app;

    @Before
    public void setUp() {
        // The application is fetched again for every test because Robolectric creates a new one
        // per test.
        app = RuntimeEnvironment.getApplication();
        // Releases the handler and manager singletons and recreates PushMessageManager on this
        // application; without it they would keep a context from an earlier test.
        PushTestSupport.reset();
    }

    @Test
    public void clientIdIsUploadedAsPushTokenAndTagged() {
        // A client-id intent as Getui's receiver sends it. MainService is expected to upload the
        // id as a push token, save it under push_key_clientid and set a tag.
        startService(new Intent("action_get_clientid").addCategory("category_push").putExtra("key_get_clientid", "gt-client-42"));

        // The same map object is polled by await, because the upload finishes after startService
        // returns.
        Map<?, ?> tokens = (Map<?, ?>) local.server.state.get(PushEndpoints.TOKENS);
        await(() -> tokens.containsValue("gt-client-42"));
        assertEquals("gt-client-42", app.getSharedPreferences("sharedpreferences_file_name_push", 0).getString("push_key_clientid", null));
        // Only the first tag is checked, and its name is expected to be "1".
        assertEquals("1", PushManager.getInstance().getTags()[0].getName());
    }

    @Test
    public void pushedMessageIsStoredListedInTheCentreAndTapRunsItsJump() throws Exception {
        String page = local.server.baseUrl() + "weekly.html";
        // The jump travels as a JSON string in responseParams.intent. Its htmlUrl later becomes
        // the key_url extra of ContentWebViewActivity.
        String jump = new JSONObject().put("launch", "launch_vc_webView")
                .put("launchParams", new JSONObject().put("htmlUrl", page).put("title", "本周精选")).toString();
        push(message("srv-1", "本周精选", 2, new JSONObject().put("intent", jump)));
        // Storing the row and sending the receive report both finish after push returns, so the
        // test waits for both before it reads the report.
        await(() -> row("srv-1") != null && !local.server.recorded("loan-statistics/push/receive").isEmpty());
        assertEquals("srv-1", local.server.recorded("loan-statistics/push/receive").get(0).getJSONObject("data").getString("serverId"));

        // The centre is opened through JumpLauncher with showMsgType false. The intent it started
        // is then passed to buildActivity, so the activity gets the extras JumpLauncher set.
        JumpLauncher.launchUrl(app, "{\"launch\":\"launch_vc_message_center\",\"launchParams\":{\"showMsgType\":false}}");
        PushCenterActivity centre = Robolectric.buildActivity(PushCenterActivity.class, started(PushCenterActivity.class)).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.push_center_list);
        // The adapter fills after setup, so the single pushed row is awaited.
        await(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("本周精选", ((TextView) item.findViewById(R.id.title)).getText().toString());

        // Tapping the row runs its stored jump. The row is then expected to be marked read and a
        // msgcenter-click report sent.
        list.performItemClick(item, 0, 0);
        assertEquals(page, started(ContentWebViewActivity.class).getStringExtra("key_url"));
        await(() -> row("srv-1").isRead() && !local.server.recorded("loan-statistics/push/msgcenter-click").isEmpty());
    }

    @Test
    public void notificationClickOpensFloatWindowAndIsReported() throws Exception {
        // viewType 1 selects the native float window, and the title, content, button text and
        // background colour are taken from responseParams.
        push(message("srv-float", "提额通知", 1, new JSONObject().put("viewType", 1).put("title", "限时提额")
                .put("content", "今日申请额度提高两千").put("buttonText", "去看看").put("backgroudColor", "#FFF3E0")));
        await(() -> row("srv-float") != null);

        // This is what a notification tap sends: the stored MessageInfo itself travels in
        // key_handle_message_info, and MainService is expected to start MessageFloatActivity.
        startService(new Intent("action_handle_message").addCategory("category_push").putExtra("key_handle_message_info", row("srv-float")));
        MessageFloatActivity window = Robolectric.buildActivity(MessageFloatActivity.class, started(MessageFloatActivity.class)).setup().get();
        // The translucent theme comes from the activity's manifest entry, read back through the
        // package manager.
        assertEquals(R.style.TranslucentTheme, window.getPackageManager().getActivityInfo(window.getComponentName(), 0).getThemeResource());
        assertEquals("限时提额", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("今日申请额度提高两千", ((TextView) window.findViewById(R.id.content)).getText().toString());
        // The background colour key is expected to reach nativeScrollView as a ColorDrawable with
        // the parsed colour.
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) window.findViewById(R.id.nativeScrollView).getBackground()).getColor());
        await(() -> row("srv-float").isRead() && !local.server.recorded("loan-statistics/push/click").isEmpty());
        assertEquals("srv-float", local.server.recorded("loan-statistics/push/click").get(0).getJSONObject("data").getString("serverId"));
    }

    /** Robolectric's own WebView: the page never finishes, so the 30 s timeout fires; a retried load that finishes shows. */
    @Test
    public void floatPageRetriedAfterATimeoutShowsWhenItFinishes() {
        // viewType 2 selects the HTML float page, loaded from htmlUrl into the WebView.
        FloatWinParamsInfo params = new FloatWinParamsInfo();
        params.setViewType(2);
        params.setHtmlUrl(local.server.baseUrl() + "weekly.html");
        // Built straight from key_floatwinparams_info, skipping the push path.
        MessageFloatActivity window = Robolectric.buildActivity(MessageFloatActivity.class,
                new Intent(app, MessageFloatActivity.class).putExtra("key_floatwinparams_info", params)).setup().get();
        // Idling the main looper for the whole 30 s runs the delayed timeout task, so the no-data
        // view is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, window.findViewById(R.id.no_data_view).getVisibility());
        // The no-data button retries the load.
        window.findViewById(R.id.carlife_nodata_bt).performClick();
        WebView webView = window.findViewById(R.id.webView);
        // Progress 100 reported through the WebChromeClient the activity installed counts as the
        // finished load, so the loading view hides and the WebView shows.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, window.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void centreListsNewestFirstAndHidesBadgesNotMeantForItAndTheAdConfiguration() throws Exception {
        // stored as responseType-0 messages with operate 14, as at start-up
        AdSourceService.getInstance().loadAdSources(null);
        // The single row is the ad configuration. It has to exist before the pushes so that the
        // later count of 4 includes it.
        await(() -> rows().size() == 1);
        // This badge message has msg_center_show 0, which hides it from show type 0.
        push(message("srv-badge", "角标", 0, new JSONObject().put("operate", 11).put("operateParams", new JSONObject().put("msg_center_show", 0))));
        push(message("srv-old", "旧消息", 2, new JSONObject()));
        await(() -> row("srv-old") != null);
        // Waiting until the clock passes the first row's time gives the next message a later time.
        // Newest-first order is then decided by time, not by a tie.
        long first = row("srv-old").getTime();
        await(() -> System.currentTimeMillis() > first);
        push(message("srv-new", "新消息", 2, new JSONObject()));
        // Four rows: the ad configuration, the badge, the old message and the new one.
        await(() -> rows().size() == 4);

        // Show type 0 lists only the two responseType-2 messages, newest first.
        assertEquals("[新消息, 旧消息]", titles(centre(0).getAdapter()));
        // Show type 1 lists three rows, the badge and the two messages, leaving out the ad
        // configuration.
        assertEquals(3, centre(1).getAdapter().getCount());
    }

    @Test
    public void deletingInTheCentreRemovesTheRows() throws Exception {
        push(message("srv-a", "消息一", 2, new JSONObject()));
        push(message("srv-b", "消息二", 2, new JSONObject()));
        await(() -> rows().size() == 2);
        // Both rows are listed, so the helper's await succeeds.
        ListView list = centre(0);
        // The ListView's context is the activity centre(0) built, so the cast reaches that
        // activity's edit controls.
        PushCenterActivity centre = (PushCenterActivity) list.getContext();

        // Edit mode shows the bottom bar with select-all and delete.
        centre.findViewById(R.id.push_center_edit).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.push_center_bottom_bar).getVisibility());
        centre.findViewById(R.id.push_center_select_all).performClick();
        centre.findViewById(R.id.push_center_delete).performClick();

        // Rows leave push.db after the click returns, so the empty store is awaited before the
        // adapter is checked.
        await(() -> rows().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        // The bottom bar is expected to hide again once the delete is done.
        assertEquals(View.GONE, centre.findViewById(R.id.push_center_bottom_bar).getVisibility());
    }

    @Test
    public void deletingOnlyNullEntriesKeepsTheRows() throws Exception {
        push(message("srv-keep", "消息", 2, new JSONObject()));
        await(() -> rows().size() == 1);
        // A list whose only entry is null: deleteMessages is expected to skip it, return 0 and
        // leave the stored row in place.
        ArrayList<MessageInfo> none = new ArrayList<MessageInfo>();
        none.add(null);
        assertEquals(0, MessageStore.getInstance(app).deleteMessages(none));
        assertEquals(1, rows().size());
    }

    @Test
    public void textThatIsNotAMessageIsDroppedAndOtherUsersMessagesAreNotListed() throws Exception {
        // Text that is not JSON is expected to be dropped without a row.
        push("not json");
        // The message's userId is changed to another user.
        push(new JSONObject(message("srv-other", "别人的消息", 2, new JSONObject())).put("userId", "someone-else").toString());
        push(new JSONObject(message("srv-all", "全体消息", 2, new JSONObject())).put("userId", MessageInfo.ALL_USER_ID).toString());

        // Waits for two receive reports, one for each JSON message, so the other user's message
        // has been processed before it is checked.
        await(() -> row("srv-all") != null && local.server.recorded("loan-statistics/push/receive").size() == 2);
        // rows() queries by the current user's id, so the other user's message is not returned.
        assertNull(row("srv-other"));
        assertEquals(1, rows().size());
    }

    /**
     * Opens the centre with the given key_message_showtype and waits until its list is not empty.
     * Callers need at least one listed row, or the await never succeeds.
     */
    private ListView centre(int showType) {
        Intent intent = new Intent(app, PushCenterActivity.class).putExtra("key_message_showtype", showType);
        PushCenterActivity centre = Robolectric.buildActivity(PushCenterActivity.class, intent).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.push_center_list);
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Joins each row's title view into "[a, b]" form. The rows are inflated with no parent, so
     * their order is the adapter's order.
     */
    private static String titles(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, null);
            sb.append(i > 0 ? ", " : "").append(((TextView) item.findViewById(R.id.title)).getText());
        }
        return sb.append(']').toString();
    }
}
