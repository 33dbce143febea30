package com.quavafen.push.action;

import android.os.Handler;
import android.os.Message;

import com.quavafen.push.data.MessageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 把一条消息交给所有 MessageHandler，每个 handler 只处理自己的类型。
 */
public class MessageDispatcher {
    /**
     * Handlers run in the order they were added, and each one sees every message.
     */
    private ArrayList<MessageHandler> handlers = new ArrayList<MessageHandler>();
    private WeakReference<Handler> listenerRef;

    public void addHandler(MessageHandler handler) {
        if (handler != null) {
            // A handler added after registerListener still gets the current listener.
            handler.handlerRef = listenerRef;
            handlers.add(handler);
        }
    }

    /**
     * The listener gets 64000 (handled) or 64001 (failed) with the message in obj. Held weakly.
     */
    public void registerListener(Handler listener) {
        // Passing null clears the listener for every handler.
        listenerRef = listener != null ? new WeakReference<Handler>(listener) : null;
        for (MessageHandler handler : handlers) {
            handler.handlerRef = listenerRef;
        }
    }

    /**
     * Runs every handler on the calling thread. Returns true when at least one handled the
     * message; unless that handler reports by itself, the listener then gets 64000.
     */
    public boolean dispatch(MessageInfo info) {
        if (info == null) {
            return false;
        }
        boolean handled = false;
        boolean reported = false;
        for (MessageHandler handler : handlers) {
            try {
                // A handler that throws counts as not handling the message; the remaining handlers
                // still run.
                if (handler.handle(info)) {
                    handled = true;
                    // One reporting handler is enough to suppress the dispatcher's own 64000.
                    reported |= handler.reportsResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handled && !reported) {
            Handler listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                Message message = Message.obtain();
                message.what = 64000;
                message.obj = info;
                listener.sendMessage(message);
            }
        }
        return handled;
    }
}
