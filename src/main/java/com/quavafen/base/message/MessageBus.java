/*
 * Routes Messages by integer type to registered Handlers: a Handler can listen to one type, to
 * several, or to every type, and send delivers a separate copy to each. The registration methods
 * and the snapshot in send share one lock; delivery happens after the lock is released. The second
 * group of method names at the end simply forward to register, unregister and send.
 */
package com.quavafen.base.message;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 按消息类型分发消息的总线。Handler可注册到某一类型，也可注册接收所有类型；
 * 每个Handler收到的是原消息的副本（Message.obtain(msg)）。
 */
public class MessageBus {

    /** 接收所有类型消息的Handler */
    private final List<Handler> globalHandlers = new ArrayList<Handler>();

    /** 按类型注册的Handler */
    private final SparseArray<List<Handler>> typeHandlers = new SparseArray<List<Handler>>();

    /**
     * 注册接收所有类型消息
     */
    public synchronized void register(Handler handler) {
        // Adding the same Handler twice is ignored, so it still gets one copy per message.
        if (handler != null && !globalHandlers.contains(handler)) {
            globalHandlers.add(handler);
        }
    }

    /**
     * 注册接收指定类型消息
     */
    public synchronized void register(int type, Handler handler) {
        if (handler == null) {
            return;
        }
        List<Handler> handlers = typeHandlers.get(type);
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
            typeHandlers.put(type, handlers);
        }
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * 取消指定类型的注册
     */
    public synchronized void unregister(int type, Handler handler) {
        List<Handler> handlers = typeHandlers.get(type);
        if (handlers != null) {
            // The emptied list stays in typeHandlers; send then just finds no targets for that
            // type.
            handlers.remove(handler);
        }
    }

    /**
     * 取消该Handler的所有注册
     */
    public synchronized void unregister(Handler handler) {
        globalHandlers.remove(handler);
        for (int i = 0; i < typeHandlers.size(); i++) {
            typeHandlers.valueAt(i).remove(handler);
        }
    }

    /**
     * 把消息发给该类型的Handler和接收所有类型的Handler，每个Handler一份副本
     */
    public void send(int type, Message msg) {
        if (msg == null) {
            return;
        }
        // Targets are copied under the lock, so registering or removing during delivery does not
        // affect this send.
        List<Handler> targets = new ArrayList<Handler>();
        synchronized (this) {
            List<Handler> handlers = typeHandlers.get(type);
            if (handlers != null) {
                targets.addAll(handlers);
            }
            for (Handler h : globalHandlers) {
                // A Handler registered both for this type and globally is added once, e.g. one
                // registered for type 5 and for all types receives one copy of a type-5 message.
                if (!targets.contains(h)) {
                    targets.add(h);
                }
            }
        }
        for (Handler handler : targets) {
            // Each Handler gets its own Message, since one Message object can be queued only once;
            // msg itself is never queued.
            Message copy = Message.obtain(msg);
            handler.sendMessage(copy);
        }
    }

    public synchronized void clear() {
        globalHandlers.clear();
        typeHandlers.clear();
    }

    // 同一操作的另一组名称（LocationCenter、PushMessageManager调用）

    public void addHandler(Handler handler) { register(handler); }

    public void addHandlerForType(int type, Handler handler) { register(type, handler); }

    public void removeHandlerForType(int type, Handler handler) { unregister(type, handler); }

    public void removeHandler(Handler handler) { unregister(handler); }

    public void sendMessage(int type, Message msg) { send(type, msg); }

    public void dispatch(int type, Message msg) { send(type, msg); }
}
