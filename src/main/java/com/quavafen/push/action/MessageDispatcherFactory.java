/*
 * Builds a MessageDispatcher holding BadgeHandler, JumpHandler, FloatWindowHandler and
 * UserInfoHandler, added in the order dispatch runs them.
 */
package com.quavafen.push.action;

import android.content.Context;

import com.quavafen.push.data.MessageInfo;

/**
 * 创建装好全部消息处理器的 MessageDispatcher。
 */
public class MessageDispatcherFactory {

    public static MessageDispatcher create(Context context) {
        MessageDispatcher dispatcher = new MessageDispatcher();
        dispatcher.addHandler(new BadgeHandler(context));
        dispatcher.addHandler(new JumpHandler(context));
        dispatcher.addHandler(new FloatWindowHandler(context));
        dispatcher.addHandler(new UserInfoHandler(context));
        return dispatcher;
    }

    /**
     * Runs the message once through a fresh dispatcher with no listener.
     */
    public static boolean dispatch(Context context, MessageInfo info) {
        // No listener is registered, so the dispatcher sends no 64000; only the returned boolean
        // shows whether any handler took the message.
        return create(context).dispatch(info);
    }
}
