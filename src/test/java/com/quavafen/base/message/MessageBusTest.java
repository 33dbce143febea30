package com.quavafen.base.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavafen.account.service.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MessageBus as AccountManager uses it: every handler gets its own copy of a message. */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    private final List<Message> received = new ArrayList<>();

    private Handler recorder() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
    }

    @Test
    public void eachHandlerGetsItsOwnCopy() {
        Handler forType = recorder();
        Handler forAll = recorder();
        Handler forOtherType = recorder();
        AccountManager accounts = AccountManager.getInstance();
        accounts.registerHandler(3, forType);
        accounts.registerHandler(forAll);
        accounts.registerHandler(4, forOtherType);
        try {
            Message msg = new Message();
            msg.what = 11011;
            msg.obj = "error";
            accounts.sendMessage(3, msg);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            accounts.unregisterHandler(3, forType);
            accounts.unregisterHandler(forAll);
            accounts.unregisterHandler(4, forOtherType);
        }
        assertEquals(2, received.size());
        assertNotSame(received.get(0).getTarget(), received.get(1).getTarget());
        for (Message copy : received) {
            assertEquals(11011, copy.what);
            assertEquals("error", copy.obj);
        }
    }
}
