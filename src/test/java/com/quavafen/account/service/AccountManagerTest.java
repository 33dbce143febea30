/*
 * Drives the AccountManager singleton against the local server and checks its session state, its
 * stored user info and the message codes it posts to a registered Handler. setUp resets the
 * singleton, clears the session and registers the recorder. The tests log in through login(),
 * which requests a code and logs in with the code the server issued, waiting for codes 11026 and
 * 11001. restarted() builds a second instance through the private constructor to see what was
 * persisted, and the server's session records are read and edited directly through
 * AccountEndpoints.
 */
package com.quavafen.account.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavafen.account.LoginActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.server.AccountEndpoints;
import com.quavafen.testing.LocalServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account's session against the local server: persistence, logout, user info, an expired token. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private static final String PHONE = "13900001111";

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private AccountManager manager;
    /**
     * Every Message.what delivered to the recorder, in arrival order; the first test compares the
     * whole list.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Bound to the main looper, so handleMessage runs there and every code lands in the single
     * events list.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(msg.what);
        }
    };

    /**
     * AccountManager keeps the Application it was made with, and Robolectric makes a new one for every
     * test (an app process has one): a test that reads preferences or starts pages starts from one made now.
     */
    public static void renew() throws Exception {
        // Sets the private static field named "instance" to null, so the next getInstance builds a
        // new manager. Renaming that field makes this throw NoSuchFieldException.
        Field field = AccountManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        renew();
        manager = AccountManager.getInstance();
        manager.clearSession();
        manager.registerHandler(recorder);
    }

    @After
    public void tearDown() {
        // Unregistering means the recorder of a finished test receives no more messages.
        manager.unregisterHandler(recorder);
    }

    private void login() {
        manager.sendVerificationCode(PHONE, 1);
        LocalServerRule.await(() -> events.contains(11026));
        // Logs in with the code the server stored for PHONE in the step before.
        manager.loginWithCode(PHONE, AccountEndpoints.issuedCode(local.server, PHONE));
        LocalServerRule.await(() -> events.contains(11001));
    }

    /** A second AccountManager, as after a restart of the app. */
    private static AccountManager restarted() throws Exception {
        // Calls the private no-arg constructor directly. The new instance shares nothing in memory
        // with the first one, so its getters show what was persisted.
        Constructor<AccountManager> constructor = AccountManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void theSessionSurvivesARestartUntilLogout() throws Exception {
        login();
        String token = manager.getToken();
        assertEquals(token, restarted().getToken());
        assertEquals(PHONE, restarted().getUserInfo().getPhone());

        manager.logout();
        LocalServerRule.await(() -> events.contains(11010));
        assertFalse(manager.isLoggedIn());
        assertNull(manager.getUserInfo());
        // After logout the server no longer has a session for the old token.
        assertNull(AccountEndpoints.sessionUser(local.server, token));
        assertFalse(restarted().isLoggedIn());
        assertNull(restarted().getUserInfo());
        // Codes from both the login and the logout in exact order; a missing, extra or reordered
        // message fails the test.
        assertEquals(Arrays.asList(11026, 11000, 11025, 11024, 11001, 11009, 11025, 11024, 11010), events);
    }

    @Test
    public void userInfoIsUpdatedOnTheServerAndFetchedBack() throws Exception {
        login();
        // The copy constructor leaves the manager's own UserInfo unchanged until the update comes
        // back.
        UserInfo changed = new UserInfo(manager.getUserInfo());
        changed.setNickName("小熊");
        manager.updateUserInfo(changed);
        LocalServerRule.await(() -> events.contains(11012));
        assertEquals("小熊", AccountEndpoints.sessionUser(local.server, manager.getToken()).getString("nickname"));
        assertEquals("小熊", restarted().getUserInfo().getNickName());

        // Edits the server's record directly, so only a fetch can bring "大熊" into the manager.
        AccountEndpoints.sessionUser(local.server, manager.getToken()).put("nickname", "大熊");
        manager.fetchUserInfo(changed.getUserId());
        LocalServerRule.await(() -> events.contains(11029));
        assertEquals("大熊", manager.getUserInfo().getNickName());
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void anInvalidTokenAsksForLoginAndStillReportsTheFailure() {
        login();
        // A token the server does not know.
        manager.setToken("expired");
        manager.updateUserInfo(manager.getUserInfo());
        // The update fails with 11013, and the manager also starts LoginActivity.
        LocalServerRule.await(() -> events.contains(11013));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
