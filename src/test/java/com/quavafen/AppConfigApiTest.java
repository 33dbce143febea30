/*
 * Checks that fetchAppInfo fills an AppInfo from the local server's app-info.json, with any {base}
 * placeholder in the icon and agreement URLs replaced by the server's base URL. The listener
 * stores either the result or the error message, and the test waits until one of them is set.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavafen.testing.LocalServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigApiTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Set by the listener's onSuccess; stays null if the request fails.
     */
    private AppInfo info;
    /**
     * Set by the listener's onError, so a failed request shows up as its message instead of a
     * timeout.
     */
    private String error;

    @Test
    public void fetchAppInfoFillsAppInfoFromTheServersDataFile() throws Exception {
        AppConfigApi.getInstance().fetchAppInfo(new AppConfigApi.AppInfoListener() {
            @Override
            public void onSuccess(AppInfo appInfo) {
                info = appInfo;
            }

            @Override
            public void onError(String msg) {
                error = msg;
            }
        });
        // Waiting for either field lets a failure end the wait, after which assertNull reports the
        // message.
        LocalServerRule.await(() -> info != null || error != null);
        assertNull(error);
        JSONObject data = local.server.readJson("app-info.json");
        String base = local.server.baseUrl();
        assertEquals(data.getString("name"), info.getName());
        // The data file writes URLs relative to the server as {base}; the app must return them
        // with the running server's base URL put in.
        assertEquals(data.getString("icon").replace("{base}", base), info.getIcon());
        assertEquals(data.getString("largeStartupPageIcon").replace("{base}", base), info.getLargeIcon());
        assertEquals(data.getString("smallStartupPageIcon").replace("{base}", base), info.getSmallIcon());
        assertEquals(data.getString("userAgreementUrl").replace("{base}", base), info.getUserAgreementUrl());
        assertEquals(data.getString("privacyAgreementUrl").replace("{base}", base), info.getPrivacyUrl());
    }
}
