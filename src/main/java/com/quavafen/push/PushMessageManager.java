/*
 * Turns incoming push JSON and server message lists into MessageInfo records, stores them through
 * MessageStore and keeps an in-memory list of them. Changes are announced to registered Handlers
 * through MessageBus with numeric codes: 60000-60002 for token upload, 61000 for a new message,
 * 61001-61003 for queries, 62000-62002 for deletes and 63000-63002 for updates. Every database and
 * list change runs as a Runnable on one HandlerThread via post, so messages and messagesLoaded are
 * only touched from that thread. The list is loaded for the current user on the first successful
 * operation and patched in place after that. Listeners only get sorted copies of it.
 */
package com.quavafen.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavafen.PushStatistics;
import com.quavafen.ad.AdConfigFilter;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageBus;
import com.quavafen.push.data.MessageColumns;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageMapper;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.data.MessageTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息管理：在后台线程中维护消息的数据库和内存缓存，并通过Handler分发处理结果。
 */
public class PushMessageManager {

    private final boolean debug = false;
    private final String TAG = "PushManager";

    /**
     * Lazily created by getInstance and cleared by releaseInstance, which lets the next
     * getInstance build a fresh manager.
     */
    private static PushMessageManager instance;

    private Context context;

    private MessageBus dispatcher;
    private MessageStore messageDatabase;
    private PushNetController netController;
    private HandlerThread workerThread;
    private Handler workerHandler;

    private MessageTimeComparator messageComparator;
    /**
     * Guards deviceToken, which getDeviceToken reads on any caller thread while setDeviceToken
     * writes it on the worker thread.
     */
    private Object lock = new Object();

    private String deviceToken;
    private ArrayList<MessageInfo> messages;
    /**
     * While false, the next successful save, delete, update or query reloads the whole list from
     * the database instead of patching it.
     */
    private boolean messagesLoaded = false;

    private PushMessageManager(Context context) {
        // Holds the application context so the long-lived singleton keeps no Activity alive.
        this.context = context.getApplicationContext();
        this.dispatcher = new MessageBus();
        this.messageDatabase = MessageStore.getInstance(this.context);
        this.netController = PushNetController.getInstance(this.context);
        this.workerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper, which waits until the looper exists; all
        // posted work runs in order on this one thread.
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
        this.messages = new ArrayList<MessageInfo>();
        this.messageComparator = new MessageTimeComparator();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public synchronized static PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    /**
     * 上传PushToken
     */
    public void uploadPushToken() {
        uploadPushToken("");
    }

    /**
     * The stored device token is sent as the new token and this argument as the logout token.
     * Listeners see 60000 on start, then 60001 on a response or 60002 on failure.
     */
    public void uploadPushToken(final String token) {
        post(new Runnable() {
            @Override
            public void run() {
                final String deviceToken = getDeviceToken();
                sendMessage(60000);

                if (netController != null){
                    try{
                        netController.sendTokenUpdate(deviceToken, token, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                sendMessage(60001);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures carry the VolleyError in obj. The JSONException
                                // and missing-controller paths send 60002 with no obj.
                                Message message = new Message();
                                message.what = 60002;
                                message.obj = error;
                                dispatchMessage(message);
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                        sendMessage(60002);
                    }
                }else{
                    sendMessage(60002);
                }
            }
        });
    }

    /**
     * 解析收到的推送消息，保存并上报统计
     */
    public void handleReceivedMessage(String msg) {
        if (msg == null || TextUtils.isEmpty(msg)) {
            return;
        }

        // Malformed JSON is printed and dropped, so json stays null and nothing is saved.
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json != null) {
            final MessageInfo info = MessageMapper.fromJson(json);
            Log.i("TAG_BADGE_DIALOG", json.toString());
            if (info != null) {
                // The local receive time in milliseconds replaces any time the mapper set.
                info.setTime(System.currentTimeMillis());
                // saveMessage only queues the insert, so the receive statistic is reported before
                // the row is stored and even if the insert fails.
                saveMessage(info, true, null);
                reportReceived(info);
            }
        }
    }

    // 推送统计
    private void reportReceived(MessageInfo info) {
        // 上报收到信息
        PushStatistics.getInstance().reportReceive(info.getServerId(), info.getPushType(), new PushStatistics.Callback() {

            @Override
            public void onSuccess() {
                Log.v("lee", "Push Receive  统计");
            }

            @Override
            public void onFailure(String desc) {
                Log.v("lee", "Push Receive  出错");
            }

        });
    }

    /**
     * 将接收到的消息存储到数据库和内存，用户信息由本类自动添加。
     */
    private void saveMessage(final MessageInfo info, final boolean notify, final MessageCallback callback) {
        if (info == null) {
            return;
        }

        // The user is filled in on the caller's thread before queueing, so the message belongs to
        // whoever is logged in at save time, or to null when no one is.
        if (info.getUserId() == null) {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            info.setUserId(userInfo != null ? userInfo.getUserId() : null);
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (messageDatabase != null) {
                    // A result of -1 means the insert failed; then the list stays unchanged and
                    // nothing is dispatched.
                    long result = messageDatabase.insertMessage(info);

                    // 数据库保存成功了，则刷新内存数据
                    if (result != -1) {
                        info.setId(result);
                        // When the list was never loaded, the full reload already contains the new
                        // row, so info is not added again. The list then holds the queried copy,
                        // not this object.
                        if (messagesLoaded == false) {
                            if (messages == null) {
                                messages = new ArrayList<MessageInfo>();
                            }

                            messages.clear();

                            if (messageDatabase != null) {
                                UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                                messages = messageDatabase.queryMessages(userInfo != null ? userInfo.getUserId() : null);
                                messagesLoaded = true;
                            }
                        } else {
                            messages.add(info);
                        }

                        if (notify) {
                            final HashMap<String, Object> map = new HashMap<String, Object>();

                            // Listeners get a time-sorted shallow copy. It shares MessageInfo
                            // objects with the cache but can't change the cached list itself.
                            ArrayList<MessageInfo> copy = new ArrayList<MessageInfo>();
                            copy.addAll(messages);
                            Collections.sort(copy, messageComparator);
                            map.put("key_all_message_info", copy);
                            map.put("key_new_message_info", info);

                            Message msg = new Message();
                            msg.what = 61000;
                            msg.obj = map;
                            dispatchMessage(msg);
                        }
                    }
                }
            }
        });

    }

    /**
     * 处理从服务器获取到的消息数据，删除本地筛选出的消息后保存新消息
     */
    public void handleServerMessages(JSONObject response, final MessageCallback callback) {
        // optInt yields 0 when returnStatus is missing. Any status other than 1, or a missing
        // list, returns without calling the callback.
        final int status = response.optInt("returnStatus");

        if (status == 1) {
            final ArrayList<MessageInfo> parsed = new ArrayList<MessageInfo>();
            JSONArray data = response.optJSONArray("list");
            if (data != null) {
                try {
                    UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        if (obj != null) {
                            MessageInfo msg = new MessageInfo();

                            // Each server item is wrapped as an object with operate 14 and the
                            // item as operateParams, then stored as response params. Its time is
                            // the item's timestamp, or 0 if that is absent.
                            JSONObject operObj = new JSONObject();
                            operObj.put("operate", 14);
                            operObj.put("operateParams", obj);
                            msg.setResponseParams(operObj.toString());
                            msg.setTime(obj.optLong("timestamp"));
                            msg.setUserId(userInfo != null ? userInfo.getUserId() : null);
                            parsed.add(msg);
                        }
                    }

                    if (callback != null) {
                        // The callback gets the parsed list on the calling thread before anything
                        // is saved, so these records have no database ids yet.
                        callback.onResult(61002, parsed);
                    }

                    // Reads the current list through a callback, so no 61002 reaches the bus, and
                    // ignores the immediate 61001. The worker then deletes the messages
                    // AdConfigFilter picks and saves each parsed message, all without
                    // notification. Because this callback already runs on the worker thread, post
                    // runs deleteMessages and saveMessage inline, so the deletion ends before the
                    // inserts begin.
                    queryMessages(false, new MessageCallback() {
                        @Override
                        public void onResult(int what, ArrayList<MessageInfo> messages) {
                            switch (what) {
                                case 61002:
                                    AdConfigFilter adMessageHelper = new AdConfigFilter();
                                    ArrayList<MessageInfo> adMessages = adMessageHelper.filterAdMessages(messages);
                                    deleteMessages(adMessages, false);

                                    for (MessageInfo info : parsed) {
                                        saveMessage(info, false, null);
                                    }
                                    break;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // A JSONException on any item discards everything parsed so far; nothing
                        // is saved and the callback gets 64001 with null.
                        callback.onResult(64001, null);
                    }
                }
            }
        }
    }

    public void refreshMessages() {
        // Serves the cached list if it is already loaded instead of rereading the database.
        reloadMessages(false);
    }

    /**
     * 查询所有的消息，refresh为true时从数据库重新加载
     */
    public void reloadMessages(boolean refresh) {
        queryMessages(refresh, null);
    }

    /**
     * 查询并返回消息，如果不设置回调，则消息将回调到WHAT可以为61002。
     *
     * @param callback 执行回调
     */
    public void queryMessages(final boolean refresh, final MessageCallback callback) {
        // The start signal 61001 goes out on the caller's thread before the work is queued. With a
        // callback, every code goes to it and nothing goes to the bus.
        if (callback != null) {
            callback.onResult(61001, null);
        } else {
            sendMessage(61001);
        }

        post(new Runnable() {

            @Override
            public void run() {
                if (!messagesLoaded || refresh) {
                    if (messages == null) {
                        messages = new ArrayList<MessageInfo>();
                    }

                    messages.clear();

                    // Only reached on the reload path: a missing store reports 61003 and leaves
                    // the list cleared.
                    if (messageDatabase == null) {
                        if (callback != null) {
                            callback.onResult(61003, null);
                        } else {
                            sendMessage(61003);
                        }
                        return;
                    }

                    // Handled rows of response_type 0 and 3 are purged only when reloading.
                    // Returning the cached list purges nothing.
                    messageDatabase.delete(MessageColumns.TABLE_NAME, "response_type = 0 and has_handle = 1", null);
                    messageDatabase.delete(MessageColumns.TABLE_NAME, "response_type = 3 and has_handle = 1", null);

                    UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    messages = messageDatabase.queryMessages(userInfo != null ? userInfo.getUserId() : null);
                    messagesLoaded = true;
                }

                // Example: with the list already loaded and refresh false, no database call is
                // made and only this sorted copy is sent with 61002.
                ArrayList<MessageInfo> copy = new ArrayList<MessageInfo>();
                copy.addAll(messages);
                Collections.sort(copy, messageComparator);

                if (callback != null) {
                    callback.onResult(61002, copy);
                } else {
                    Message msg = new Message();
                    msg.what = 61002;
                    msg.obj = copy;
                    dispatchMessage(msg);
                }
            }
        });
    }

    /**
     * 将消息从数据库和内存中删除。
     */
    public void deleteMessages(final ArrayList<MessageInfo> infos, final boolean notify) {
        // 62000 is sent on the caller's thread before the delete is queued, and only when notify
        // is true.
        if (notify) {
            sendMessage(62000);
        }

        post(new Runnable() {

            @Override
            public void run() {
                boolean deleted = false;
                if (messageDatabase != null) {
                    // Success means at least one row was removed. Zero rows or a missing store
                    // gives 62002, and the list is left untouched.
                    long result = messageDatabase.deleteMessages(infos);
                    if (result > 0) {
                        deleted = true;
                    }
                }

                if (deleted == false) {
                    if (notify) {
                        sendMessage(62002);
                    }
                } else {
                    if (messagesLoaded == false) {
                        if (messages == null) {
                            messages = new ArrayList<MessageInfo>();
                        }

                        messages.clear();

                        if (messageDatabase != null) {
                            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                            messages = messageDatabase.queryMessages(userInfo != null ? userInfo.getUserId() : null);
                            messagesLoaded = true;
                        }
                    } else {
                        // Walks backwards so removals don't shift entries that are still to be
                        // checked. Each cached item is compared by id against every target and
                        // removed at its first match.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            MessageInfo item = messages.get(i);
                            if (item != null) {
                                for (MessageInfo target : infos) {
                                    if (target != null) {
                                        if (item.getId() == target.getId()) {
                                            messages.remove(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (notify) {
                        ArrayList<MessageInfo> copy = new ArrayList<MessageInfo>();
                        copy.addAll(messages);
                        Collections.sort(copy, messageComparator);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("key_all_message_info", copy);
                        // The deleted list is passed back as the caller gave it, not only the
                        // entries that matched.
                        map.put("key_delete_message_info", infos);

                        Message msg = new Message();
                        msg.what = 62001;
                        msg.obj = map;
                        dispatchMessage(msg);
                    }
                }
            }

        });
    }

    /**
     * 更新消息到内存和数据库
     */
    public void updateMessage(final MessageInfo info, final boolean notify) {
        if (notify) {
            // Like deletion, 63000 goes out synchronously, and a zero row count from the store
            // leads to 63002.
            sendMessage(63000);
        }

        post(new Runnable() {

            @Override
            public void run() {
                boolean updated = false;
                if (messageDatabase != null) {
                    int result = messageDatabase.updateMessage(info);
                    if (result > 0) {
                        updated = true;
                    }
                }

                if (updated == false) {
                    if (notify) {
                        sendMessage(63002);
                    }
                } else {
                    if (messagesLoaded == false) {
                        if (messages == null) {
                            messages = new ArrayList<MessageInfo>();
                        }

                        messages.clear();

                        if (messageDatabase != null) {
                            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                            messages = messageDatabase.queryMessages(userInfo != null ? userInfo.getUserId() : null);
                            messagesLoaded = true;
                        }
                    } else {
                        // Copies the new values into each cached entry with the same id instead of
                        // replacing it. Snapshots already sent are shallow copies, so they see the
                        // change too.
                        for (MessageInfo msg : messages) {
                            if (msg != null && msg.getId() == info.getId()) {
                                msg.copyFrom(info);
                            }
                        }
                    }

                    if (notify) {
                        ArrayList<MessageInfo> copy = new ArrayList<MessageInfo>();
                        copy.addAll(messages);
                        Collections.sort(copy, messageComparator);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("key_all_message_info", copy);
                        map.put("key_update_message_info", info);

                        Message msg = new Message();
                        msg.what = 63001;
                        msg.obj = map;
                        dispatchMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Callable from any thread. The token is read from the store once and cached. A null result is
     * retried on the next call.
     */
    public String getDeviceToken() {

        synchronized (lock) {
            if (deviceToken == null && messageDatabase != null) {
                deviceToken = messageDatabase.getClientId(context);
            }
        }

        return deviceToken;
    }

    /**
     * The cache changes only when the worker runs this task, so getDeviceToken called right after
     * can still return the old token.
     */
    public void setDeviceToken(final String token) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    deviceToken = token;
                    if (messageDatabase != null) {
                        messageDatabase.saveClientId(context, deviceToken);
                    }
                }
            }
        });
    }

    /**
     * Runs the task inline when already on the worker looper, so nested operations run at once and
     * in order. After release workerHandler is null and tasks are dropped silently.
     */
    public void post(Runnable r) {
        if (workerHandler != null) {
            if (Looper.myLooper() != null && Looper.myLooper() == workerHandler.getLooper()) {
                r.run();
            } else {
                workerHandler.post(r);
            }
        }
    }

    /**
     * Null listeners, and any listener after release, are ignored.
     */
    public void registerListener(Handler listener) {
        if (listener != null && dispatcher != null) {
            dispatcher.register(listener);
        }
    }

    public void registerListener(int message, Handler listener) {
        if (listener != null && dispatcher != null) {
            dispatcher.register(message, listener);
        }
    }

    public void unregisterListener(int message, Handler listener) {
        if (listener != null && dispatcher != null) {
            dispatcher.unregister(message, listener);
        }
    }

    public void unregisterListener(Handler listener) {
        if (listener != null && dispatcher != null) {
            dispatcher.unregister(listener);
        }
    }

    /**
     * Sends a bare code with no obj, on the calling thread.
     */
    public void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        dispatchMessage(msg);
    }

    /**
     * Dispatch happens on the calling thread, which for most result codes is the worker thread.
     * After release the dispatcher is null and messages are dropped.
     */
    public void dispatchMessage(Message message) {
        if (message != null && dispatcher != null) {
            dispatcher.dispatch(message.what, message);
        }
    }

    /**
     * After this the instance is unusable: store and network controller are released, the worker
     * looper is quit, which discards queued tasks, and all listeners are cleared. A task already
     * running sees null fields and skips its database work.
     */
    public void release() {
        MessageStore.destroyInstance();
        messageDatabase = null;

        PushNetController.releaseInstance();
        netController = null;

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        workerHandler = null;

        if (dispatcher != null) {
            dispatcher.clear();
            dispatcher = null;
        }

        this.context = null;
    }

    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

}
