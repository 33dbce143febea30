/*
 * Activity that listens for incoming SMS only while in the foreground: onResume registers a
 * receiver, onPause removes it, and each broadcast is joined into one sender and body before
 * onSmsReceived is called. Subclasses override onSmsReceived; the base version does nothing.
 */
package com.quavafen.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 可接收短信的Activity：前台期间监听收到的短信，交给{@link #onSmsReceived(String, String)}处理
 */
public class SmsReceiveActivity extends BaseActivity {

    private BroadcastReceiver smsReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a second onResume without an onPause from registering a second
        // receiver.
        if (smsReceiver == null) {
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleSmsIntent(intent);
                }
            };
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // One below SYSTEM_HIGH_PRIORITY, which ranks this receiver just under system-priority
            // receivers for the same broadcast.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
            // 短信广播由系统发出
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(smsReceiver, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Reset to null so the next onResume registers a fresh receiver.
            smsReceiver = null;
        }
    }

    /**
     * 同一发送者的多段短信拼成一条后回调
     */
    void handleSmsIntent(Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages;
        try {
            // A malformed intent can make this throw; the broadcast is then dropped.
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        if (messages == null) {
            return;
        }
        String number = null;
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message == null) {
                continue;
            }
            // The sender comes from the first non-null part only, and bodies are appended in
            // order, e.g. parts "Your code " and "1234" give one body "Your code 1234".
            if (number == null) {
                number = message.getOriginatingAddress();
            }
            String part = message.getMessageBody();
            if (part != null) {
                body.append(part);
            }
        }
        // Nothing is delivered when no part gave a sender or any text.
        if (number != null || body.length() > 0) {
            onSmsReceived(number, body.toString());
        }
    }

    /**
     * 收到短信
     *
     * @param number 发送者号码
     * @param body   短信内容
     */
    protected void onSmsReceived(String number, String body) {
    }
}
