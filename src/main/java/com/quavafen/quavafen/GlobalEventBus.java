/*
 * Eager singleton that forwards registrations to one MessageBus and sends each event as a pooled
 * Message whose what is the event number.
 */
package com.quavafen.quavafen;

import android.os.Handler;
import android.os.Message;

import com.quavafen.base.message.MessageBus;

/**
 * 应用内全局事件：按事件号（Message.what）分发给注册的Handler
 */
public class GlobalEventBus {

    private static final GlobalEventBus instance = new GlobalEventBus();

    private final MessageBus bus = new MessageBus();

    private GlobalEventBus() {
    }

    public static GlobalEventBus getInstance() {
        return instance;
    }

    public void registerListener(int event, Handler handler) {
        bus.register(event, handler);
    }

    public void unregisterListener(Handler handler) {
        bus.unregister(handler);
    }

    /**
     * 发送事件，msg.what为事件号
     */
    public void sendEvent(int event) {
        Message msg = Message.obtain();
        msg.what = event;
        bus.send(event, msg);
        // msg goes back to the pool once send returns, so receivers must not hold on to this
        // object.
        msg.recycle();
    }
}
