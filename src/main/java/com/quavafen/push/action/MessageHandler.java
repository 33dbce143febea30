package com.quavafen.push.action;

import android.content.Context;
import android.os.Handler;

import com.quavafen.push.data.MessageInfo;

import java.lang.ref.WeakReference;

/**
 * 处理一类推送消息的基类。handle 返回 true 表示已处理（或已开始处理）该消息。
 * 结果（64000 成功 / 64001 失败，obj 为消息）发给 handlerRef 中的 Handler。
 */
public abstract class MessageHandler {
    protected Context context;
    /**
     * Set by MessageDispatcher; null when no listener is registered, and the Handler may already
     * be collected.
     */
    protected WeakReference<Handler> handlerRef;

    public MessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Exceptions thrown here are caught by the dispatcher and count as not handled.
     */
    public abstract boolean handle(MessageInfo triggerMessage);

    /**
     * True for handlers that send 64000/64001 themselves once their work finishes. For the others
     * the dispatcher sends 64000 as soon as handle returns true.
     */
    protected boolean reportsResult() {
        return false;
    }
}
