/*
 * Shows web dialogs for push messages that pass Operate9Filter. Batches 61000/61002 are filtered
 * on the HandlerHub looper. A runnable posted to delayHandler then stores the filtered list in
 * pendingMessages and opens dialogs only when MainActivity is on top, the app has an active
 * activity and the network is available. Messages are grouped by the "key" in operateParams, and
 * each key opens one DialogWebViewActivity. Afterwards every message in the list is marked read
 * and handled. If the conditions fail, the list stays pending, and event 110000 from
 * GlobalEventBus retries it one second later.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.gardetor.xiongxionghua.MainActivity;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.thread.HandlerHub;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.Operate9Filter;
import com.quavafen.res.AppUtils;
import com.quavafen.quavafen.GlobalEventBus;
import com.quavafen.webview.DialogWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDialogHandler
{
    private final boolean debugMode = false;
    @SuppressWarnings("unused")
    private final String  tag       = "PushMessageMainDialogHandler";

    private static MainDialogHandler instance;

    private Context            context;
    private Handler            threadHandler;
    private Handler            delayHandler;
    private MessageFilter<MessageInfo> filter;
    /**
     * Only one list is pending at a time, and each batch replaces it, even with null. It starts
     * null, so a 110000 before any batch does nothing. It is read and written only on
     * delayHandler's thread.
     */
    private ArrayList<MessageInfo> pendingMessages;

    private boolean            destroyed    = false;

    public static synchronized MainDialogHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MainDialogHandler(context);
        }
        return instance;
    }
    
    /**
     * Unlike the other push handlers, this one keeps no per-id tracking. Its state is just the
     * single pending list.
     */
    private MainDialogHandler(Context context)
    {
        this.context = context;
        initFilter();
        initHandler();
        initThreadHandler();
    }
    
    private void initFilter()
    {
        filter = new Operate9Filter();
    }

    private void initHandler()
    {
        // Created with the looper of the thread that first calls getInstance. Condition checks,
        // activity starts and pendingMessages updates all happen there.
        delayHandler = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) 
            {
                if(destroyed)
                {
                    return;
                }
                switch (msg.what) 
                {
                    // The retry passes pendingMessages back through showDialogs. The list is
                    // filtered again and the show conditions are rechecked after 1000 ms.
                    case 110000:
                    {
                        if(pendingMessages != null && !pendingMessages.isEmpty() && delayHandler != null)
                        {
                            delayHandler.postDelayed(new Runnable() 
                            {
                                @Override
                                public void run() {
                                    // Rechecked when the delay ends, because a newer batch or a
                                    // successful show may have replaced or cleared the list in the
                                    // meantime.
                                    if(pendingMessages != null && !pendingMessages.isEmpty())
                                    {
                                        showDialogs(pendingMessages);
                                    }
                                }
                            }, 1000);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        GlobalEventBus.getInstance().registerListener(110000, delayHandler);
    }
    
    private void initThreadHandler()
    {
        threadHandler = new Handler(HandlerHub.getInstance().getLooper())
        {
            @Override
            public void handleMessage(Message msg) 
            {
                if(destroyed)
                {
                    return;
                }
                switch(msg.what)
                {
                    case 61000:
                    {
                        ArrayList<MessageInfo> messages = null;
                        if(msg.obj != null && msg.obj instanceof HashMap<?, ?>)
                        {
                            HashMap<?, ?> map = (HashMap<?, ?>)msg.obj;
                            // A missing or non-list value leaves messages null. showDialogs still
                            // runs and then clears any list already pending.
                            Object tmp = map.get("key_all_message_info");
                            if(tmp != null && tmp instanceof ArrayList<?>)
                            {
                                messages = (ArrayList<MessageInfo>)tmp;
                            }
                        }
                        // This runs on the HandlerHub thread. Only the filtering happens here; the
                        // rest is posted to delayHandler.
                        showDialogs(messages);
                    }
                    break;
                    case 61002:
                    {
                        ArrayList<MessageInfo> messages = null;
                        if(msg.obj != null && msg.obj instanceof ArrayList<?>)
                        {
                            messages = (ArrayList<MessageInfo>)msg.obj;
                        }
                        showDialogs(messages);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        
        PushMessageManager manager = PushMessageManager.getInstance(context);
        manager.registerListener(61002, threadHandler);
        manager.registerListener(61000, threadHandler);
    }

    private void showDialogs(ArrayList<MessageInfo> messages)
    {
        // Read once: destroy may clear the field on another thread.
        Handler handler = delayHandler;
        if(handler != null)
        {
            ArrayList<MessageInfo> filteredMessages = null;
            // Filtering runs on the calling thread, either HandlerHub for batches or
            // delayHandler's thread for retries. Only the resulting list is handed to the
            // runnable.
            if(messages != null && filter != null)
            {
                filteredMessages = filter.filterList(messages);
            }
            
            final ArrayList<MessageInfo> messageList = filteredMessages;
            Runnable runnable = new Runnable()
            {
                @Override
                public void run() 
                {
                    // Checked again inside the runnable, because destroy can run between the post
                    // and the run.
                    if(destroyed)
                    {
                        return;
                    }
                    // The list is stored before the checks, so a failed check leaves it for the
                    // 110000 retry. A null or empty batch clears an older pending list here.
                    pendingMessages = messageList;
                    // 拉起push页面的条件：有待处理数据、顶部页面为MainActivity、程序有活动页面、网络可用
                    if(pendingMessages != null && !pendingMessages.isEmpty() && AppUtils.isTopActivityClass(context, MainActivity.class.getName()) && QuavafenApplication.getInstance().hasActiveActivity() && NetworkUtils.isNetworkAvailable(context))
                    {
                        // The three maps group messages by key. Example: A (key "k", parameter
                        // p1), B (key "k", parameter p2) and C (key "m", no parameter) give
                        // dataMap {k: [p1, p2]}, htmlUrlMap {k: B's url, m: C's url}, and two
                        // activities, one each for k and m.
                        HashMap<String, JSONArray> dataMap = new HashMap<String, JSONArray>();
                        HashMap<String, String> htmlUrlMap = new HashMap<String, String>();
                        HashMap<String, Boolean> withHeadMap = new HashMap<String, Boolean>();
                        for (MessageInfo info : messageList) 
                        {
                            if(info != null)
                            {
                                String responseParams = info.getResponseParams();
                                try 
                                {
                                    JSONObject jsonInfo = new JSONObject(responseParams);
                                    JSONObject operateParams = jsonInfo.optJSONObject("operateParams");

                                    // A missing operateParams throws and is caught, so that
                                    // message joins no group. A missing "key" reads as "", so all
                                    // keyless messages share one group.
                                    String key = operateParams.optString("key");
                                    int withHead = operateParams.optInt("withHead", 1);
                                    String htmlUrl = operateParams.optString("htmlUrl");
                                    JSONObject parameter = operateParams.optJSONObject("parameter");
                                    
                                    if(parameter != null)
                                    {
                                        JSONArray jsonArray = dataMap.get(key);
                                        if(jsonArray == null)
                                        {
                                            jsonArray = new JSONArray();
                                            dataMap.put(key, jsonArray);
                                        }
                                        jsonArray.put(parameter);
                                    }
                                    
                                    // A later message with the same key overwrites the url, so the
                                    // last message's htmlUrl is used.
                                    htmlUrlMap.put(key, htmlUrl);
                                    // withHead defaults to 1, so a key gets a head if any of its
                                    // messages omits withHead or sets it to 1. A key whose
                                    // messages all set another value has no entry and falls back
                                    // to false.
                                    if(withHead == 1)
                                    {
                                        withHeadMap.put(key, true);
                                    }
                                }
                                catch (Exception e) 
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //start web activity
                        if(htmlUrlMap != null && !htmlUrlMap.isEmpty())
                        {
                            // HashMap iteration order is unspecified, so the order in which
                            // dialogs start is not fixed.
                            for (Entry<String, String> entry : htmlUrlMap.entrySet())
                            {
                                String key = entry.getKey();
                                String url = entry.getValue();

                                JSONArray dataArray = dataMap.get(key);

                                Intent intent = new Intent(context, DialogWebViewActivity.class);
                                intent.putExtra("key_url", url);
                                Boolean withHead = withHeadMap.get(key);
                                // A key with no withHeadMap entry unboxes to false.
                                intent.putExtra("key_with_head", withHead == null ? false : withHead);
                                intent.putExtra("key_use_post", false);
                                if(dataArray != null && dataArray.length() > 0)
                                {
                                    // key_data is left out when no message for this key had a
                                    // "parameter" object.
                                    intent.putExtra("key_data", dataArray.toString());
                                }
                                // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an
                                // activity from a context that is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(intent);
                            }
                        }

                        // Every non-null message in the list is marked handled, including ones
                        // whose params failed to parse, so none of them is shown again.
                        for (MessageInfo info : messageList) 
                        {
                            if(info != null)
                            {
                                info.setRead(true);
                                info.setHandled(true);
                                PushMessageManager manager = PushMessageManager.getInstance(context);
                                manager.updateMessage(info, false);
                            }
                        }
                        // Cleared only after a show, so a later 110000 finds nothing to retry.
                        pendingMessages = null;
                    }
                }
            };
            // Posted so the checks, the activity starts and the pendingMessages updates all run on
            // delayHandler's thread.
            handler.post(runnable);
        }
    }

    /**
     * Unregisters from both PushMessageManager and GlobalEventBus; handlers then ignore any message
     * already queued.
     */
    public void destroy()
    {
        destroyed = true;
        PushMessageManager manager = PushMessageManager.getInstance(context);
        manager.unregisterListener(threadHandler);
        threadHandler = null;
        GlobalEventBus.getInstance().unregisterListener(delayHandler);
        delayHandler = null;
        context = null;
    }
    
    /**
     * Destroys and forgets the singleton; the next getInstance builds a new one that registers its
     * listeners again.
     */
    public synchronized static void releaseInstance()
    {
        if (instance != null)
        {
            instance.destroy();
            instance = null;
        }
    }
}
