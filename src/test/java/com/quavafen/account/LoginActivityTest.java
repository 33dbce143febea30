/*
 * Opens LoginActivity from the Intent that AccountManager.requireLogin fires, then drives its
 * views against the local server and checks toasts, the started pages, the stored session and the
 * phone history. Every test begins with a new AccountManager and no session, and closePage tears
 * down the controller before another page is opened and again after each test. getCode is the
 * shared step: it types a phone number, taps get-code, waits for the countdown text and reads the
 * code the server stored. The tests then type that code, type a wrong one, or deliver it in an SMS
 * broadcast built by sms().
 */
package com.quavafen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.b.HistoryStore;
import com.quavafen.account.service.AccountManager;
import com.quavafen.account.service.AccountManagerTest;
import com.quavafen.server.AccountEndpoints;
import com.quavafen.testing.LocalServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The login page against the local server: code, login, suggestions, errors, voice code, SMS, links. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * An 11-digit number the page accepts; the shorter "1381234" below is refused.
     */
    private static final String PHONE = "13812345678";

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Held so that closePage can take the page through its lifecycle to destroy; it is null while
     * no page is open.
     */
    private ActivityController<LoginActivity> controller;

    @Before
    public void loggedOut() throws Exception {
        // Resetting the singleton first makes getInstance below build a manager bound to this
        // test's Application; clearSession then starts the test without a session.
        AccountManagerTest.renew();
        AccountManager.getInstance().clearSession();
    }

    @After
    public void closePage() {
        if (controller != null) {
            // Pause, stop and destroy reverse what setup() did. Clearing the field makes a second
            // call do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** The page as AccountManager.requireLogin starts it. */
    private LoginActivity open() {
        // Tears down any earlier page first, so only one LoginActivity is live at a time.
        closePage();
        AccountManager.getInstance().requireLogin(null);
        // The Intent is taken off the shadow application's queue instead of being launched. The
        // page is built from this exact Intent, so it gets the extras requireLogin puts in.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * setText fires the field's text watchers, which is how typing "138" makes the suggestion card
     * appear further down.
     */
    private static void type(LoginActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Types the phone, taps "get code", waits for the countdown and reads the code the server issued. */
    private String getCode(LoginActivity page, String phone) {
        type(page, R.id.phone, phone);
        TextView button = page.findViewById(R.id.get_verify);
        button.performClick();
        // The button shows this suffix while its countdown runs, and it stays disabled until the
        // countdown ends.
        LocalServerRule.await(() -> button.getText().toString().endsWith("秒后重新获取"));
        assertFalse(button.isEnabled());
        // The code is read from the server's records, not from the page; it is null when no code
        // was issued, as the empty-input test relies on.
        return AccountEndpoints.issuedCode(local.server, phone);
    }

    @Test
    public void loginWithTheIssuedCodeClosesThePageAndSuggestsTheNumberNextTime() {
        LoginActivity page = open();
        String code = getCode(page, PHONE);
        assertEquals(page.getString(R.string.al), ShadowToast.getTextOfLatestToast());
        type(page, R.id.verify, code);
        page.findViewById(R.id.login).performClick();
        // The page finishes only after the login succeeded, so this wait ends the login step.
        LocalServerRule.await(page::isFinishing);

        AccountManager manager = AccountManager.getInstance();
        assertEquals(PHONE, manager.getUserInfo().getPhone());
        // The user id held locally must equal the one in the server's session for this token,
        // which ties the token to this login.
        assertEquals(manager.getUserInfo().getUserId(),
                AccountEndpoints.sessionUser(local.server, manager.getToken()).optString("userid"));

        // HistoryStore reads the same store the page writes to. The wait covers a write that may
        // happen after the page has finished.
        HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
        LocalServerRule.await(() -> store.hasPhone(PHONE));
        // Together with PHONE these make four stored numbers starting with "138", one more than
        // the list shows.
        for (String other : new String[]{"13800000001", "13800000002", "13800000003"}) {
            ContentValues values = new ContentValues();
            values.put("phone", other);
            store.insert(values);
        }
        LoginActivity next = open();
        type(next, R.id.phone, "138");
        LocalServerRule.await(() -> next.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        View list = next.findViewById(R.id.recycler_view);
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, "138", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(3, rows.size()); // at most 3 suggestions
        ((View) rows.get(0).getParent()).performClick();
        assertEquals(PHONE, ((EditText) next.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        LoginActivity page = open();
        String code = getCode(page, PHONE);
        // Picks a code that differs from the issued one: if the server issued "000000", "111111"
        // is typed; otherwise "000000" is typed.
        type(page, R.id.verify, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.login).performClick();
        LocalServerRule.await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        // After a failed login the login control is enabled again, so the user can retry.
        assertTrue(page.findViewById(R.id.tl_login).isEnabled());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void emptyOrBadInputShowsItsOwnToastAndSendsNothing() {
        LoginActivity page = open();
        // Each check below fails at a different stage: no phone gives R.string.aj for both
        // buttons, the 7-digit "1381234" gives R.string.an, and a valid phone with an empty code
        // gives R.string.a8.
        page.findViewById(R.id.get_verify).performClick();
        assertEquals(page.getString(R.string.aj), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.login).performClick();
        assertEquals(page.getString(R.string.aj), ShadowToast.getTextOfLatestToast());
        type(page, R.id.phone, "1381234");
        page.findViewById(R.id.login).performClick();
        assertEquals(page.getString(R.string.an), ShadowToast.getTextOfLatestToast());
        type(page, R.id.phone, PHONE);
        page.findViewById(R.id.login).performClick();
        assertEquals(page.getString(R.string.a8), ShadowToast.getTextOfLatestToast());
        // Runs any posted work before asserting that no request reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountEndpoints.issuedCode(local.server, PHONE));
        assertFalse(page.isFinishing());
    }

    @Test
    public void voiceCodeAfterTheCountdownSmsFillAgreementLinksAndClose() {
        LoginActivity page = open();
        TextView protocol = page.findViewById(R.id.protocol);
        // The agreement text becomes visible only after something the page waits for, so its spans
        // are read once it shows.
        LocalServerRule.await(() -> protocol.getVisibility() == View.VISIBLE);
        URLSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), URLSpan.class);
        // Each span starts a page with the document's URL in the "key_url" extra: the first span
        // points to the user agreement, the second to the privacy page.
        links[0].onClick(protocol);
        assertEquals(local.server.baseUrl() + "user-agreement.html", shadowOf(page).getNextStartedActivity().getStringExtra("key_url"));
        links[1].onClick(protocol);
        assertEquals(local.server.baseUrl() + "privacy.html", shadowOf(page).getNextStartedActivity().getStringExtra("key_url"));

        getCode(page, PHONE);
        VerifyCodeButton button = page.findViewById(R.id.get_verify);
        button.getTimeListener().onTimeout(); // what the countdown calls when it ends
        // The countdown's timeout shows the voice-code hint, and a tap on the same button then
        // asks for a voice code.
        assertEquals(View.VISIBLE, page.findViewById(R.id.voice_tips).getVisibility());
        button.performClick();
        // the progress dialog shows first; the voice dialog comes with the server's answer
        LocalServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("4008001234"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the voice dialog; idle() lets the dismissal run before the
        // check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        String code = AccountEndpoints.issuedCode(local.server, PHONE);
        assertNotNull(code);
        // The page receives this broadcast; after idle() the verify field holds only the digits of
        // the code, not the surrounding text.
        page.sendBroadcast(sms("10690000", "【示例贷】您的验证码是" + code + "，5分钟内有效"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) page.findViewById(R.id.verify)).getText().toString());

        // The close icon finishes the page without a login.
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
    }

    /** An incoming SMS as the system broadcasts it: one 3GPP SMS-DELIVER PDU with UCS-2 text. */
    private static Intent sms(String from, String text) {
        // The bytes follow the 3GPP SMS-DELIVER layout in order: service centre, first octet,
        // sender address, protocol, coding scheme, timestamp, user data length, user data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not octets: 8 for "10690000".
        pdu.write(from.length());
        // Type-of-address octet for the sender number.
        pdu.write(0x81);
        // Digits are packed two to an octet, so an odd count is padded with F to fill the last
        // octet.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written swapped: "10690000" becomes 0x01, 0x96, 0x00, 0x00.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        // These seven octets fill the fixed-length timestamp field; the tests do not check its
        // value.
        pdu.write(new byte[]{0x52, 0x50, 0x10, 0x21, 0x43, 0x65, 0x23}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length counts octets. write(int) keeps only the low 8 bits, so the text
        // must stay under 128 UTF-16 units. The message used here is about 25 characters, or 50
        // octets.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" as an array of byte arrays and "format" set to "3gpp" are the extras that
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
