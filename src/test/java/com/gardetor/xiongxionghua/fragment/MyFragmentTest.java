/*
 * Drives the Mine tab of the full main screen against a local test server that serves the tab
 * list, the service rows, login and the click-statistics endpoint. Each test starts logged out,
 * opens the real MainActivity from its launcher intent and reaches the Mine page by tapping the
 * fourth tab. Rows are read straight out of the recycler's nested view groups, started activities
 * are drained from Robolectric's queue in start order, and click reports are filtered from the
 * server's recorded requests. openMine, login and header are public and static because the Mine
 * info tests reuse them to reach their screen.
 */
package com.gardetor.xiongxionghua.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardetor.xiongxionghua.MainActivity;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.my.MineInfoActivity;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.service.AccountManager;
import com.quavafen.account.service.AccountManagerTest;
import com.quavafen.server.AccountEndpoints;
import com.quavafen.server.LocalServer;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Mine tab: header, the server's service rows (cached first), login-only rows, click reports. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Gives every test its own local server whose state map can be changed to alter what the app
     * fetches next.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Before
    public void loggedOut() throws Exception {
        // Renewing the account manager and clearing its session makes each test begin logged out,
        // whatever an earlier test left behind.
        AccountManagerTest.renew();
        AccountManager.getInstance().clearSession();
    }

    /** Starts the app from its launcher intent and taps the Mine tab; returns the Mine page. */
    public static View openMine() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        // The tab bar is filled asynchronously, so clicking before four tabs exist would hit a
        // missing child.
        LocalServerRule.await(() -> tabs.getChildCount() == 4);
        // The Mine page is taken as the parent of its header, which lets the same lookup work
        // before and after the tab is shown.
        View page = (View) main.findViewById(R.id.user_layout).getParent();
        tabs.getChildAt(3).performClick();
        LocalServerRule.await(page::isShown);
        return page;
    }

    /** Logs in through the server: it issues the code, the app logs in with it. */
    public static void login(LocalServer server, String phone) {
        AccountManager manager = AccountManager.getInstance();
        // The code is only issued on the server, so the test waits until the server has recorded
        // it for this phone before logging in with it.
        manager.sendVerificationCode(phone, 1);
        LocalServerRule.await(() -> AccountEndpoints.issuedCode(server, phone) != null);
        manager.loginWithCode(phone, AccountEndpoints.issuedCode(server, phone));
        LocalServerRule.await(manager::isLoggedIn);
    }

    public static String header(View page) {
        return ((TextView) page.findViewById(R.id.name)).getText().toString();
    }

    /** The service rows shown, as their titles. */
    private static List<String> rows(View page) {
        // The row views are two levels below the recycler, each wrapper being the first child of
        // the one above; a change to that nesting breaks this lookup and row().
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.recycler_view)).getChildAt(0)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static View row(View page, int index) {
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.recycler_view)).getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    /** Every activity started since the last call, oldest first (Robolectric hands out the newest first). */
    private static List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // Robolectric hands back started intents newest first and removes each one it returns, so
        // inserting at index 0 rebuilds start order. Calling this also discards everything started
        // so far, which the tests use to clear the queue before a click.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            list.add(0, i);
        }
        return list;
    }

    private static Intent last(List<Intent> intents) {
        // Expects at least one intent; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return intents.get(intents.size() - 1);
    }

    /** The click reports the server received for a module. */
    private List<JSONObject> clicks(String module) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : local.server.recorded("loan-statistics/stat")) {
            // Every report is posted to the same statistics path, so the module named in
            // data.ck_module is what tells one kind of click from another.
            if (module.equals(report.optJSONObject("data").optString("ck_module"))) {
                list.add(report.optJSONObject("data"));
            }
        }
        return list;
    }

    @Test
    public void mineShowsTheHeaderTheServersRowsAndReportsClicks() throws Exception {
        View page = openMine();
        LocalServerRule.await(() -> rows(page).size() == 3);
        assertEquals(Arrays.asList("我的借款", "帮助中心", "关于我们"), rows(page));
        assertEquals("点击登录", header(page));
        // The underline is hidden on the last of the three rows, index 2, so the list ends without
        // a separator.
        assertEquals(View.GONE, row(page, 2).findViewById(R.id.underline).getVisibility());
        // The third child of the Mine page is a debug line that shows the server base URL the app
        // is using.
        TextView debug = (TextView) ((ViewGroup) page).getChildAt(2);
        assertEquals("调试: " + local.server.baseUrl(), debug.getText().toString());
        // Drops the activities started while the app launched, so the next call sees only what the
        // row click started.
        started();

        row(page, 1).performClick();
        Intent web = last(started());
        assertEquals(ContentWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(local.server.baseUrl() + "mine/help.html", web.getStringExtra("key_url"));
        LocalServerRule.await(() -> clicks("mine_list_click").size() == 1);
        // The report carries the row's position, 1 for the help row that was tapped.
        assertEquals(1, clicks("mine_list_click").get(0).getInt("position"));

        // logged out, the header leads to login
        page.findViewById(R.id.user_layout).performClick();
        assertEquals(LoginActivity.class.getName(), last(started()).getComponent().getClassName());
    }

    @Test
    public void aLoginOnlyRowLogsInFirstThenOpensItsPage() throws Exception {
        JSONArray all = local.server.readJson("my-page.json").getJSONArray("tabs");
        // The server first lists only rows 0 and 2 of its data file, so the page shows two rows,
        // with the login-only loans row first.
        local.server.state.put("my-page", new JSONArray().put(all.get(0)).put(all.get(2)));
        View page = openMine();
        LocalServerRule.await(() -> rows(page).equals(Arrays.asList("我的借款", "关于我们")));
        started();
        // the operator changes the rows meanwhile: the list is fetched again on login
        local.server.state.put("my-page", all);

        row(page, 0).performClick();
        List<Intent> first = started();
        // Tapping a login-only row while logged out starts login alone and not its page, which
        // gives a size of exactly 1.
        assertEquals(1, first.size());
        assertEquals(LoginActivity.class.getName(), first.get(0).getComponent().getClassName());

        login(local.server, "13800005678");
        // After login the header shows the user's name and the list is fetched again, now with all
        // three rows; the row's page only opens once that has happened.
        LocalServerRule.await(() -> "用户5678".equals(header(page)) && rows(page).size() == 3);
        Intent web = last(started());
        assertEquals(ContentWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(local.server.baseUrl() + "mine/loans.html", web.getStringExtra("key_url"));

        // logged in, the header opens Mine info
        page.findViewById(R.id.user_layout).performClick();
        assertEquals(MineInfoActivity.class.getName(), last(started()).getComponent().getClassName());
        LocalServerRule.await(() -> clicks("mine_info_click").size() == 1);
    }

    /** The Mine page's view made again while the fragment lives (as a pager does) leaves one account handler. */
    @Test
    public void aRemadeViewKeepsOneAccountHandler() {
        View page = openMine();
        // The Mine fragment lives in the framework (android.app) fragment manager and is found as
        // the fragment whose view is the page.
        android.app.FragmentManager fragments = ((Activity) page.getContext()).getFragmentManager();
        android.app.Fragment mine = null;
        for (android.app.Fragment f : fragments.getFragments()) {
            if (f.getView() == page) {
                mine = f;
            }
        }
        int handlers = accountHandlers();
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment itself stays, as a pager does.
        fragments.beginTransaction().detach(mine).commitNow();
        fragments.beginTransaction().attach(mine).commitNow();
        assertEquals(handlers, accountHandlers());
    }

    /** How many main-thread handlers an account message (type 9, a code none acts on) reaches. */
    private static int accountHandlers() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Pending work is run first so that only the tasks caused by the message below are
        // counted.
        main.idle();
        AccountManager.getInstance().sendMessage(9, 0);
        int count = 0;
        // Each handler that gets the message adds one queued task, so two registered handlers
        // would give a count of 2.
        for (; !main.isIdle(); count++) {
            main.runOneTask();
        }
        return count;
    }

    @Test
    public void theCachedRowsShowBeforeTheServerAnswers() throws Exception {
        JSONArray all = local.server.readJson("my-page.json").getJSONArray("tabs");
        // The first launch fetches rows 0 and 1, which the app caches, and the server then
        // switches to row 2 alone before a second launch.
        local.server.state.put("my-page", new JSONArray().put(all.get(0)).put(all.get(1)));
        View first = openMine();
        LocalServerRule.await(() -> rows(first).size() == 2);
        local.server.state.put("my-page", new JSONArray().put(all.get(2)));

        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        LocalServerRule.await(() -> tabs.getChildCount() == 4);
        View page = (View) main.findViewById(R.id.user_layout).getParent();
        // Before its tab is chosen, the new Mine page already shows the two cached rows and not
        // the server's current single row.
        assertEquals(Arrays.asList("我的借款", "帮助中心"), rows(page));
        assertFalse(page.isShown());

        tabs.getChildAt(3).performClick();
        // Once the tab is shown, the page takes the server's one row in place of the cached two.
        LocalServerRule.await(() -> rows(page).size() == 1);
        assertEquals(Arrays.asList("关于我们"), rows(page));
        assertTrue(page.isShown());
    }
}
