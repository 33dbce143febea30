/*
 * Exercises the main screen's web tabs, a plain WebView tab and an X5 tab, against the local
 * server, with WebView replaced by a shadow whose page loads show up among the server's recorded
 * requests and which keeps the scripts run in the view. Each test launches MainActivity from its
 * launcher intent and waits for the first tab's page request before acting. The checks cover
 * request headers and referers, jumps delivered as new intents that load a page into the web tab,
 * the file chooser in both tab kinds, and POST tabs that must load only once across tab switches.
 */
package com.gardetor.xiongxionghua.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.gardetor.xiongxionghua.MainActivity;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.widget.SwipeRefreshX5WebView;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.testing.ShadowLocalWebView;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web tabs of the main screen (WebFragment, X5WebFragment): their page loads, jumps into a tab, the file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalWebView.class)
public class WebFragmentTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Returns the controller rather than the activity so that a test can deliver new intents to
     * the same MainActivity.
     */
    private ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private JSONObject awaitPage(String path) {
        // Only the first recorded request for the path is returned; later loads of the same page
        // are left for the caller to count.
        LocalServerRule.await(() -> !local.server.recorded(path).isEmpty());
        return local.server.recorded(path).get(0);
    }

    @Test
    public void webTabsLoadTheirPagesWithPheadAndReferer() throws Exception {
        MainActivity main = start().get();
        JSONObject first = awaitPage("tab1.html");
        assertEquals("GET", first.getString("method"));
        // phead is sent as a JSON string inside the recorded request, so it is parsed again before
        // its platform field is read.
        assertEquals("android", new JSONObject(first.getString("phead")).getString("platform"));
        assertEquals("http://test.lendhub.example/", first.getString("referer"));
        LocalServerRule.await(() -> main.findViewById(R.id.c_web_view).isShown());

        // the second tab is an X5 page: loaded when it is chosen
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        JSONObject second = awaitPage("tab2.html");
        // The X5 tab sends a different referer from the first tab, and it is only requested once
        // its tab is clicked.
        assertEquals("http://test.portal.example/", second.getString("referer"));
        assertEquals("android", new JSONObject(second.getString("phead")).getString("platform"));
    }

    @Test
    public void mainTabJumpLoadsItsPageInTheWebTabAndRegistersItsMessagesOnce() {
        ActivityController<MainActivity> controller = start();
        awaitPage("tab1.html");
        // A launch_main_tab jump that asks for the web tab, gives it a page URL on the local
        // server and lists one message for the page to receive.
        String jump = "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"web\",\"htmlUrl\":\""
                + local.server.baseUrl() + "web/page.html\",\"registerMessage\":[\"coupon_changed\"]}}";
        JumpLauncher.launchUrl(controller.get(), jump);
        // launchUrl starts an activity; handing that intent back through newIntent delivers it to
        // the running MainActivity, as a single-instance main screen would get it.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        awaitPage("web/page.html");

        // rebound with the same message list: one handleMessage call per message
        JumpLauncher.launchUrl(controller.get(), jump.replace("page.html", "page.html?again=1"));
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebMessageCenter.getInstance().sendMessage(WebMessageUtils.getMessageId("coupon_changed"), "{}");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().findViewById(R.id.c_web_view);
        // Each delivery of coupon_changed runs a handleMessage script in the page, so a single
        // script shows the message was registered once although it was bound twice.
        assertEquals(1, ((ShadowLocalWebView) Shadow.extract(webView)).getScripts().stream()
                .filter(script -> script.contains("handleMessage")).count());
    }

    @Test
    public void chosenPictureReachesThePageFileInput() throws Exception {
        MainActivity main = start().get();
        awaitPage("tab1.html");
        WebView webView = main.findViewById(R.id.c_web_view);
        Uri[][] answer = new Uri[1][];
        // The one-element array lets the lambda store the Uri[] it is given so the test can read
        // it afterwards.
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // Item 0 of the chooser dialog starts a picker for a result instead of answering at once.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picked file is actually written so the result points at something that exists.
        File picture = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The page's callback gets a one-element array holding the chosen file's Uri.
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, answer[0]);
    }

    @Test
    public void pickerThatCannotOpenGivesThePageFileInputNoFile() throws Exception {
        MainActivity main = start().get();
        awaitPage("tab1.html");
        // With activity checks on, starting an intent that no installed activity resolves throws
        // instead of being recorded, so the picker cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<Object> answers = new ArrayList<>();
        WebView webView = main.findViewById(R.id.c_web_view);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        awaitPage("tab2.html");
        // The X5 tab is the second child of main_pages, and its real web view sits inside the
        // swipe-refresh wrapper.
        ViewGroup x5Tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(1);
        com.tencent.smtt.sdk.WebView x5 = ((SwipeRefreshX5WebView) x5Tab.findViewById(R.id.webView)).getmWebView();
        x5.getWebChromeClient().onShowFileChooser(x5, answers::add, null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs posted work so the X5 callback has its answer before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the WebView and the X5 file inputs must be answered with null, which ends each
        // page's pending file request without a file.
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void postTabsWithoutHeadPostTheirDataOnce() throws Exception {
        JSONArray tabs = local.server.readJson("tabs.json").getJSONArray("tabs");
        for (int i = 0; i < 2; i++) {
            // Tabs 0 and 1 of the server's tab list become POST loads with a JSON body and no
            // head.
            tabs.getJSONObject(i).getJSONObject("value").getJSONObject("launchParams")
                    .put("usePost", true).put("withHead", false).put("postData", "{\"amount\":5000}");
        }
        local.server.state.put("tabs", tabs);
        MainActivity main = start().get();
        ViewGroup tabBar = main.findViewById(R.id.main_tabs);
        awaitPage("tab1.html");
        tabBar.getChildAt(1).performClick();
        awaitPage("tab2.html");
        // Going back to the first tab and then to the second again must not send either page a
        // second request.
        tabBar.getChildAt(0).performClick();
        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String page : new String[]{"tab1.html", "tab2.html"}) {
            assertEquals(1, local.server.recorded(page).size());
            // The body is the postData string exactly as it was set on the tab.
            assertEquals("{\"amount\":5000}", local.server.recorded(page).get(0).getString("body"));
        }
    }
}
