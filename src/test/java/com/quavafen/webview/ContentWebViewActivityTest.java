/*
 * Opens web screens the way the app does, by passing a JSON jump to JumpLauncher and building the
 * first started activity in com.quavafen.webview, then drives each screen from outside. Tests
 * marked with ShadowLocalWebView read what the page actually sent to the local server, and most
 * wait for the loading view to hide before calling the "Platform" bridge, the WebViewClient or the
 * WebChromeClient. The tests without that shadow never see a page finish on their own. They
 * advance main-looper time to reach the 30 s timeout, or report progress 100 themselves to stand
 * for a finished load. Both the platform WebView screen and the X5 screen are run through the same
 * checks where a test loops over them.
 */
package com.quavafen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.widget.SwipeRefreshX5WebView;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.testing.ShadowLocalWebView;
import com.quavafen.webview.appinterface.BaseWebAppInterface;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Full-screen pages opened by jumps: POST mode, the JS bridge "Platform" (only for the page's origin), location, back interception, the 30 s timeout. */
@RunWith(RobolectricTestRunner.class)
public class ContentWebViewActivityTest {

    /**
     * Gives local.server. Its baseUrl() replaces {base} in every jump, and recorded(path) returns
     * the requests made for that path as JSON objects with method and body fields.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /** Opens the screen a jump names ({base}: the server's URL), as the launcher does. */
    private Activity open(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The jump is launched on the application context, so the intents it starts are read from
        // the application's shadow rather than from any activity.
        JumpLauncher.launchUrl(app, json.replace("{base}", local.server.baseUrl()));
        // Started intents are taken one at a time until the first whose class is in
        // com.quavafen.webview. Intents before it are dropped, and any after it stay queued for
        // later reads such as the back-launch check.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().startsWith("com.quavafen.webview.")) {
                // The component names the concrete screen, for example ContentX5WebViewActivity
                // when useX5 is true. The class is therefore loaded by name and built with that
                // same intent, and setup() takes it through resume so the page load starts.
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        // Fails the test when the jump started nothing in the webview package.
        throw new AssertionError("no web page opened");
    }

    private static BaseWebAppInterface bridge(WebView webView) {
        // This is the object the page registered under "Platform". It is null when no interface of
        // that name is registered, and followedLinkToAnotherSiteLoadsWithoutTheBridge relies on
        // that null.
        return (BaseWebAppInterface) shadowOf(webView).getJavascriptInterface("Platform");
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden. An id missing
        // from the layout gives a NullPointerException here.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    @Config(shadows = ShadowLocalWebView.class)
    public void postModeThroughJumpSendsPheadAndPostData() throws Exception {
        // useX5 true is expected to pick ContentX5WebViewActivity, and usePost 1 makes the page
        // load by POST. postData is a JSON string nested inside the JSON jump, which is why its
        // quotes are escaped twice.
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\","
                + "\"useX5\":true,\"usePost\":1,\"postData\":\"{\\\"amount\\\":5000}\"}}");
        assertTrue(page instanceof ContentX5WebViewActivity);
        // The load is asynchronous, so the test waits until the server has recorded the request
        // before reading it.
        LocalServerRule.await(() -> !local.server.recorded("web/page.html").isEmpty());
        JSONObject request = local.server.recorded("web/page.html").get(0);
        assertEquals("POST", request.getString("method"));
        // The body is JSON text holding the postData fields, here amount 5000, plus a phead object
        // whose platform is "android".
        JSONObject body = new JSONObject(request.getString("body"));
        assertEquals(5000, body.getInt("amount"));
        assertEquals("android", body.getJSONObject("phead").getString("platform"));
        // The loading view must still hide after a POST load, just as it does after a GET.
        LocalServerRule.await(() -> !shown(page, R.id.loading_view));
    }

    @Test
    @Config(shadows = ShadowLocalWebView.class)
    public void postModeWithoutHeadSendsThePostData() throws Exception {
        // The same jump is opened once per engine, so two requests are expected below.
        for (String x5 : new String[]{"false", "true"}) {
            open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"useX5\":" + x5
                    + ",\"withHead\":false,\"usePost\":1,\"postData\":\"{\\\"amount\\\":5000}\"}}");
        }
        // Each body must equal the postData text exactly. This shows that withHead false adds no
        // phead on either engine, and it lets the test ignore the order of the two requests.
        LocalServerRule.await(() -> local.server.recorded("web/page.html").size() == 2);
        for (JSONObject request : local.server.recorded("web/page.html")) {
            assertEquals("{\"amount\":5000}", request.getString("body"));
        }
    }

    /** A picked picture whose file stays empty: the screen waits a little, then hands it to the page. */
    @Test(timeout = 60_000)
    public void emptyPickedPictureDoesNotHangTheScreen() throws Exception {
        // A zero-length file in the cache directory. createNewFile returns false if the file
        // already exists, and the assertion then fails.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        // Both callback types add to one list, so its final size counts the answers from both
        // screens.
        List<Object> answers = new ArrayList<>();
        ContentWebViewActivity page = (ContentWebViewActivity) open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\"}}");
        // The cast selects the platform ValueCallback overload. The X5 screen below takes the
        // Tencent ValueCallback instead.
        page.openFileChooser((android.webkit.ValueCallback<Uri[]>) answers::add);
        pick(page, empty);
        ContentX5WebViewActivity x5 = (ContentX5WebViewActivity) open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"useX5\":true}}");
        x5.openFileChooser((com.tencent.smtt.sdk.ValueCallback<Uri[]>) answers::add);
        pick(x5, empty);
        // Exactly two answers means each screen handed the empty picture to its page. The 60 s
        // test timeout turns a hang into a failure instead of a stuck run.
        assertEquals(2, answers.size());
    }

    private static void pick(Activity page, File picture) {
        // The chooser is expected to show an AlertDialog. Clicking item 0 must start an activity
        // for result, which the next line answers.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Returns RESULT_OK with a file Uri of the picture to the request that was just started,
        // as a picker app would.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    @Config(shadows = ShadowLocalWebView.class)
    public void bridgeDrivesLoadingMessagesAndMenu() throws Exception {
        // The title launch param is expected to appear in the action bar title.
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"title\":\"T\"}}");
        LocalServerRule.await(() -> !shown(page, R.id.loading_view));
        assertEquals("T", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());
        WebView webView = page.findViewById(R.id.c_web_view);
        BaseWebAppInterface platform = bridge(webView);

        // showLoading and hideLoading are checked at once. sendMessage's javascript: URL is
        // expected only after the main looper is idled.
        platform.showLoading();
        assertTrue(shown(page, R.id.loading_view));
        platform.hideLoading();
        assertFalse(shown(page, R.id.loading_view));

        // The message type is registered first. The page then receives javascript:handleMessage
        // with type and data, and data is the parsed object {"order":7}, not a quoted string.
        platform.registerMessage("paid");
        platform.sendMessage("paid", "{\"order\":7}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:handleMessage({\"type\":\"paid\",\"data\":{\"order\":7}})", shadowOf(webView).getLastLoadedUrl());

        // A type 2 item is expected to show its src as a text label in R.id.text. Clicking it
        // loads that item's javascript field as a URL.
        platform.addActionBarMenu("{\"type\":2,\"src\":\"分享\",\"javascript\":\"javascript:share()\"}");
        ViewGroup menu = page.findViewById(R.id.action_bar).findViewById(R.id.actionbar_menu_container);
        assertEquals(1, menu.getChildCount());
        assertEquals("分享", ((TextView) menu.getChildAt(0).findViewById(R.id.text)).getText().toString());
        menu.getChildAt(0).performClick();
        assertEquals("javascript:share()", shadowOf(webView).getLastLoadedUrl());
        platform.clearActionBarMenu();
        assertEquals(0, menu.getChildCount());
    }

    @Test
    @Config(shadows = ShadowLocalWebView.class)
    public void backGoesToThePageWhileInterceptedThenRunsBackLaunch() throws Exception {
        // backLaunchParams is a second jump carried as a string. Its launch_vc_message_center is
        // expected to start PushCenterActivity.
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\","
                + "\"backLaunchParams\":\"{\\\"launch\\\":\\\"launch_vc_message_center\\\",\\\"launchParams\\\":{}}\"}}");
        LocalServerRule.await(() -> !shown(page, R.id.loading_view));
        WebView webView = page.findViewById(R.id.c_web_view);

        // While back is intercepted, a back press must hand control to the page through
        // javascript:onBackPressed() and leave the screen open.
        bridge(webView).setInterceptBackPress(true);
        page.onBackPressed();
        assertEquals("javascript:onBackPressed()", shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // With interception off, back must finish the screen and also start the back jump.
        bridge(webView).setInterceptBackPress(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        boolean backLaunched = false;
        // Every remaining started intent is scanned, so the back jump counts wherever it sits in
        // the queue.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            backLaunched |= next.getComponent().getClassName().equals(PushCenterActivity.class.getName());
        }
        assertTrue(backLaunched);
    }

    @Test
    @Config(shadows = ShadowLocalWebView.class)
    public void followedLinkToAnotherSiteLoadsWithoutTheBridge() throws Exception {
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\"}}");
        LocalServerRule.await(() -> !shown(page, R.id.loading_view));
        WebView webView = page.findViewById(R.id.c_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning false lets the WebView load the link itself. The bridge is expected to be gone
        // once the page leaves the server's origin.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example/page.html"));
        assertNull(bridge(webView));
        // A link back to the server's origin, here the same page with a query string, is expected
        // to register the bridge again.
        assertFalse(client.shouldOverrideUrlLoading(webView, local.server.baseUrl() + "web/page.html?step=2"));
        assertNotNull(bridge(webView));
    }

    @Test
    public void locationIsGrantedOnlyToThePagesOriginAndNotKept() throws Exception {
        List<String> answers = new ArrayList<>();
        // Each answer records origin, allow and retain as one string, so the expected list checks
        // all three values.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // For X5 the test takes the platform WebView behind SwipeRefreshX5WebView, whose chrome
        // client is the one under test.
        for (boolean x5 : new boolean[]{false, true}) {
            Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"useX5\":" + x5 + "}}");
            WebView webView = x5 ? (WebView) ((SwipeRefreshX5WebView) page.findViewById(R.id.X5_webView)).getmWebView().getView()
                    : page.findViewById(R.id.c_web_view);
            WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
            chrome.onGeolocationPermissionsShowPrompt(local.server.baseUrl(), callback);
            chrome.onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        }
        // Per screen, the server's origin is allowed and other.example is refused, and neither
        // answer is retained. The pair then repeats for the second screen.
        List<String> once = List.of(local.server.baseUrl() + " true false", "https://other.example/ false false");
        assertEquals(List.of(once.get(0), once.get(1), once.get(0), once.get(1)), answers);
    }

    /** Robolectric's own WebView: the page never finishes, so the 30 s timeout fires. */
    @Test
    public void timeoutShowsNoDataAndRetryReloads() throws Exception {
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\"}}");
        WebView webView = page.findViewById(R.id.c_web_view);
        assertTrue(shown(page, R.id.loading_view));
        // At 25 s nothing has changed yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(shown(page, R.id.no_data_view));
        // Five more seconds reach the 30 s timeout. The no-data view then replaces the spinner and
        // the WebView becomes INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown(page, R.id.no_data_view));
        assertFalse(shown(page, R.id.loading_view));
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Loading about:blank first means the retry is seen only if the last URL becomes the
        // original page again, sent with a phead header.
        webView.loadUrl("about:blank");
        page.findViewById(R.id.carlife_nodata_bt).performClick();
        assertEquals(local.server.baseUrl() + "web/page.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("phead"));
        assertFalse(shown(page, R.id.no_data_view));
        assertTrue(shown(page, R.id.loading_view));
        // The retried load gets its own full 30 s before the no-data view returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shown(page, R.id.no_data_view));
    }

    /** Robolectric's own WebView: after the timeout, retry; the retried load that finishes shows the page. */
    @Test
    public void retriedLoadFinishingAfterATimeoutShowsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two dialog screens take the URL straight from the key_url extra, with no jump, and
        // show R.id.progressbar rather than a loading view.
        for (Class<? extends Activity> popup : Arrays.asList(DialogWebViewActivity.class, DialogMatchWebViewActivity.class)) {
            Activity page = Robolectric.buildActivity(popup, new Intent(app, popup).putExtra("key_url", local.server.baseUrl() + "web/page.html")).setup().get();
            WebView webView = page.findViewById(R.id.dialog_webview);
            // Progress 100 reported through the chrome client stands for the load finishing.
            retryAfterTimeout(page, R.id.progressbar, webView, () -> shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100));
        }
        Activity page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\"}}");
        WebView webView = page.findViewById(R.id.c_web_view);
        retryAfterTimeout(page, R.id.loading_view, webView, () -> shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100));
        Activity x5Page = open("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"useX5\":true}}");
        // On X5 the Tencent WebView and its own chrome client are driven rather than the platform
        // ones.
        com.tencent.smtt.sdk.WebView x5 = ((SwipeRefreshX5WebView) x5Page.findViewById(R.id.X5_webView)).getmWebView();
        retryAfterTimeout(x5Page, R.id.loading_view, x5, () -> x5.getWebChromeClient().onProgressChanged(x5, 100));
    }

    private static void retryAfterTimeout(Activity page, int spinner, View web, Runnable finish) {
        // Thirty seconds of main-looper time lets the timeout fire. The retry must bring the
        // spinner back, and only the finish that follows must hide it and make the web view
        // VISIBLE again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shown(page, R.id.no_data_view));
        page.findViewById(R.id.carlife_nodata_bt).performClick();
        assertTrue(shown(page, spinner));
        finish.run();
        assertFalse(shown(page, spinner));
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
