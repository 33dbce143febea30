/*
 * Sends real requests through AccountNetController to the local server and checks where each
 * outcome goes. A status of 1 reaches the listener, any other status arrives at the error listener
 * as QuavafenServerError with the server's message, and an invalid token starts LoginActivity
 * without calling the listener. The two listener fields keep the response or error, and each test
 * waits until one of them is set.
 */
package com.quavafen.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.service.AccountManagerTest;
import com.quavafen.account.service.AccountNetController;
import com.quavafen.server.AccountEndpoints;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Real requests through BaseApi (AccountNetController) and BusinessJsonRequest to the local server. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJsonRequestTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * A new test instance starts with both fields null, so the first callback decides the outcome.
     */
    private JSONObject answer;
    private VolleyError error;
    private final Response.Listener<JSONObject> listener = r -> answer = r;
    private final Response.ErrorListener errorListener = e -> error = e;

    @Test
    public void statusOneReachesTheListener() throws Exception {
        // A valid 11-digit number, so the server issues a code.
        AccountNetController.getInstance().requestVerificationCode("13800138000", 1, listener, errorListener);
        LocalServerRule.await(() -> answer != null || error != null);
        assertNull(error);
        assertEquals(1, answer.getJSONObject("result").getInt("status"));
        // the server read phone from the envelope's data and issued a code
        assertNotNull(AccountEndpoints.issuedCode(local.server, "13800138000"));
    }

    @Test
    public void otherStatusArrivesAsServerErrorWithMsg() throws Exception {
        // "123" is too short; the server answers with a status other than 1 and the message
        // checked below.
        AccountNetController.getInstance().requestVerificationCode("123", 1, listener, errorListener);
        LocalServerRule.await(() -> answer != null || error != null);
        assertNull(answer);
        assertTrue(error instanceof QuavafenServerError);
        assertEquals("手机号码格式不正确", error.getMessage());
    }

    @Test
    public void invalidTokenStartsTheLogin() throws Exception {
        // The existing comment notes why the singleton is reset first.
        AccountManagerTest.renew(); // one made with this test's Application starts the page
        // no session on this server: loan_user/common?funid=5 answers -4
        AccountNetController.getInstance().fetchUserInfo("10001", listener, errorListener);
        // peek leaves the Intent queued, so the get below can still read it.
        LocalServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The listener is never called for an invalid token.
        assertNull(answer);
    }
}
