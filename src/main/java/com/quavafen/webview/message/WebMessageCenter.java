/*
 * Routes messages from web pages to Android Handlers by integer id: handlers register for an id,
 * and sendMessage posts one Message to each handler registered for it. One shared instance comes
 * from getInstance. The handler map is guarded by the instance lock in register, unregister and
 * the lookup in sendMessage, while delivery works outside the lock on a copy of the list.
 */
package com.quavafen.webview.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网页消息中心：网页注册关注的消息（WebMessageUtils.getMessageId），
 * 有消息发出时转给所有注册了该消息的Handler
 */
public class WebMessageCenter {

    /**
     * Created on the first getInstance call.
     */
    private static WebMessageCenter instance;

    /**
     * Each id maps to a list with no duplicates. unregister removes a list once it is empty, so a
     * key stays only while it still has handlers.
     */
    private final HashMap<Integer, ArrayList<Handler>> handlers = new HashMap<Integer, ArrayList<Handler>>();

    private WebMessageCenter() {
    }

    public static WebMessageCenter getInstance() {
        if (instance == null) {
            synchronized (WebMessageCenter.class) {
                if (instance == null) {
                    instance = new WebMessageCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 注册某个消息
     */
    public synchronized void register(int what, Handler handler) {
        if (handler == null) {
            return;
        }
        ArrayList<Handler> list = handlers.get(what);
        if (list == null) {
            list = new ArrayList<Handler>();
            handlers.put(what, list);
        }
        // Registering one handler twice for the same id keeps a single entry, so it gets one copy
        // per send.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /**
     * 取消该Handler注册的所有消息
     */
    public synchronized void unregister(Handler handler) {
        Iterator<Map.Entry<Integer, ArrayList<Handler>>> it = handlers.entrySet().iterator();
        while (it.hasNext()) {
            ArrayList<Handler> list = it.next().getValue();
            list.remove(handler);
            if (list.isEmpty()) {
                // Removing through the iterator lets entries go during the loop without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * 发出消息，每个注册的Handler收到一份
     */
    public void sendMessage(int what, Object obj) {
        ArrayList<Handler> targets;
        synchronized (this) {
            ArrayList<Handler> list = handlers.get(what);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Sending from a copy means a register or unregister during delivery changes neither
            // this round nor the loop.
            targets = new ArrayList<Handler>(list);
        }
        for (Handler handler : targets) {
            // Each handler gets its own Message, which Message.obtain targets at that handler. All
            // handlers share the same obj.
            Message msg = Message.obtain(handler, what, obj);
            handler.sendMessage(msg);
        }
    }
}
