package com.quavafen.push;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.handler.BackgroundMessageHandler;
import com.quavafen.push.handler.GetMessageHandler;
import com.quavafen.push.handler.MainDialogHandler;
import com.quavafen.push.handler.NotificationMessageHandler;
import com.quavafen.quavafen.MainService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the push tests: a push store and handlers bound to this test's application (the
 * singletons outlive a test), messages handed in through MainService as Getui's receiver would, and the
 * rows of push.db.
 */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    /**
     * Handlers are released first, then the manager, which is rebuilt at once on this test's
     * application. No singleton keeps a context or a queue from an earlier test. Call it before
     * any handler is created.
     */
    public static void reset() {
        BackgroundMessageHandler.releaseInstance();
        MainDialogHandler.releaseInstance();
        GetMessageHandler.releaseInstance();
        NotificationMessageHandler.releaseInstance();
        PushMessageManager.releaseInstance();
        PushMessageManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs an intent through MainService, as the system does for startService. */
    public static void startService(Intent intent) {
        // Only create and one startCommand run, always with start id 0. The service is never
        // destroyed, so every call builds a fresh one.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 0);
    }

    public static void push(String json) {
        // The action, category and extra key must match what MainService takes as incoming message
        // data. The json is passed through unchanged.
        startService(new Intent("action_get_msg_data").addCategory("category_push").putExtra("key_get_msg_data", json));
    }

    /** A push message as the server sends it; responseParams travels as text. */
    public static String message(String serverId, String title, int responseType, JSONObject params) throws JSONException {
        // Content is always the title plus a fixed suffix, and showType, notifyType and pushType
        // are 1. Tests change a field by reparsing the result, as with notifyType 0.
        return new JSONObject().put("server_id", serverId).put("title", title).put("content", title + "的内容")
                .put("showType", 1).put("notifyType", 1).put("pushType", 1)
                .put("responseType", responseType).put("responseParams", params.toString()).toString();
    }

    /** A message as push.db holds it (id and server id "m" + id), not stored. */
    public static MessageInfo info(long id, int responseType, JSONObject params) {
        // Unlike message(), title, content and pushType stay unset. responseParams holds the text
        // form of params.
        MessageInfo info = new MessageInfo();
        info.setId(id);
        info.setServerId("m" + id);
        info.setShowType(1);
        info.setNotifyType(1);
        info.setResponseType(responseType);
        info.setResponseParams(params.toString());
        return info;
    }

    /** {"operate": operate, "operateParams": params}, the responseParams of a responseType 0 message. */
    public static JSONObject operate(int operate, JSONObject params) throws JSONException {
        return new JSONObject().put("operate", operate).put("operateParams", params);
    }

    /** The server ids of a list, e.g. "[m1, m4]". */
    public static String ids(List<MessageInfo> messages) {
        List<String> ids = new ArrayList<String>();
        for (MessageInfo info : messages) {
            ids.add(info.getServerId());
        }
        return ids.toString();
    }

    /** The rows of push.db the current user sees. */
    public static ArrayList<MessageInfo> rows() {
        // With no logged-in user, the query runs with a null user id.
        UserInfo user = AccountManager.getInstance().getUserInfo();
        return MessageStore.getInstance(RuntimeEnvironment.getApplication()).queryMessages(user != null ? user.getUserId() : null);
    }

    /**
     * Returns null when no visible row has that server id. serverId must not be null.
     */
    public static MessageInfo row(String serverId) {
        for (MessageInfo info : rows()) {
            if (serverId.equals(info.getServerId())) {
                return info;
            }
        }
        return null;
    }

    /** The next started activity of that class, skipping others (JumpLauncher may bring up MainActivity first). */
    public static Intent started(Class<?> cls) {
        // Each call consumes started activities, the skipped ones too, so a later call never sees
        // them. Returns null once the queue is empty.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }
}
