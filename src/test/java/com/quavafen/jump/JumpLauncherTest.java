/*
 * Each test hands a jump JSON to JumpLauncher and reads the intents the application recorded. The
 * launch helper fills in the local server's URL and returns the last meaningful screen started.
 * The first test maps each launch value and its params to intent extras, and the second checks
 * when callback_url is requested on the server.
 */
package com.quavafen.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gardetor.xiongxionghua.MainActivity;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.ContentX5WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jumps: {launch, launchParams, callback_url} through the strategy chain to the screen each launch value names. */
@RunWith(RobolectricTestRunner.class)
public class JumpLauncherTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Launches the jump ("{base}": the server's URL) and returns the intent of the screen it opens, or null (the
     * plain MainActivity intent that brings the app to the front when it is not on top is passed over).
     */
    private Intent launch(String json) {
        Application app = RuntimeEnvironment.getApplication();
        // "{base}" is replaced so every URL in the JSON points at the LocalServerRule server.
        JumpLauncher.launchUrl(app, json.replace("{base}", local.server.baseUrl()));
        Intent last = null;
        // Drains every recorded intent. A MainActivity intent is kept only when it carries
        // extra_jump_string, and the last one kept is returned.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().equals(MainActivity.class.getName()) || next.hasExtra("extra_jump_string")) {
                last = next;
            }
        }
        return last;
    }

    @Test
    public void eachLaunchValueOpensItsScreen() {
        Intent web = launch("{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\","
                + "\"title\":\"T\",\"usePost\":1,\"registerMessage\":\"[\\\"paid\\\"]\"}}");
        assertEquals(ContentWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(local.server.baseUrl() + "web/page.html", web.getStringExtra("key_url"));
        assertEquals("T", web.getStringExtra("key_title"));
        // usePost 1 turns into the boolean extra true.
        assertTrue(web.getBooleanExtra("key_use_post", false));
        assertEquals("paid", web.getStringArrayListExtra("key_register_message").get(0));

        Intent x5 = launch("{\"launch\":\"launch_vc_supernatant_webView\",\"launchParams\":{\"htmlUrl\":\"{base}web/page.html\",\"useX5\":true}}");
        assertEquals(ContentX5WebViewActivity.class.getName(), x5.getComponent().getClassName());
        // The default true makes a missing extra fail here, so the extra must be present and false
        // when usePost is absent.
        assertFalse(x5.getBooleanExtra("key_use_post", true));

        String tab = "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"web\"}}";
        Intent main = launch(tab);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main-tab jump passes the whole JSON text on to MainActivity unchanged.
        assertEquals(tab, main.getStringExtra("extra_jump_string"));

        Intent center = launch("{\"launch\":\"launch_vc_message_center\",\"launchParams\":{\"showMsgType\":true}}");
        assertEquals(PushCenterActivity.class.getName(), center.getComponent().getClassName());
        // showMsgType true becomes the int extra 1.
        assertEquals(1, center.getIntExtra("key_message_showtype", 0));

        // no launchParams, or a launch value no strategy knows: nothing opens
        assertNull(launch("{\"launch\":\"launch_vc_webView\"}"));
        assertNull(launch("{\"launch\":\"launch_unknown\",\"launchParams\":{}}"));
    }

    @Test
    public void callbackUrlReachesServerOnlyWhenTheJumpOpens() {
        // An unknown launch opens nothing; its id=0 callback must never show up among the recorded
        // requests.
        assertNull(launch("{\"launch\":\"launch_unknown\",\"launchParams\":{},\"callback_url\":\"{base}jump/callback?id=0\"}"));
        // This jump opens the message center but must not request its id=1 callback.
        JumpLauncher.launchUrlWithoutCallback(RuntimeEnvironment.getApplication(),
                "{\"launch\":\"launch_vc_message_center\",\"launchParams\":{},\"callback_url\":\"" + local.server.baseUrl() + "jump/callback?id=1\"}");
        assertNotNull(launch("{\"launch\":\"launch_vc_message_center\",\"launchParams\":{},\"callback_url\":\"{base}jump/callback?id=2\"}"));

        // The callback is sent asynchronously. After the wait, exactly one request is expected,
        // and it must be the id=2 one.
        LocalServerRule.await(() -> !local.server.recorded("jump/callback").isEmpty());
        assertEquals(1, local.server.recorded("jump/callback").size());
        assertEquals("2", local.server.recorded("jump/callback").get(0).optString("id"));
        // The request body carries a phead object whose platform is android.
        assertEquals("android", local.server.recorded("jump/callback").get(0).optJSONObject("phead").optString("platform"));
    }
}
