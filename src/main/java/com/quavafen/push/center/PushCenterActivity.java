/*
 * onCreate reads the show type, builds the drop filter and wires the list and buttons. It then
 * registers a main-looper Handler with PushMessageManager for events 61000, 62001 and 63001 and
 * starts an asynchronous query. The query result, reposted as 61002, and each store event both
 * hand a full list to showMessages, which filters it into the adapter and refreshes the buttons.
 * Row checkboxes and select-mode taps write the checked flag onto each MessageInfo; delete removes
 * checked messages from both store and adapter. onDestroy sets a flag, unregisters the three
 * events and clears queued messages.
 */
package com.quavafen.push.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.PushStatistics;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.push.MessageCallback;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.action.MessageDispatcherFactory;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.MsgCenterFilter;
import com.quavafen.push.data.filter.MsgCenterLegacyFilter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心：列出本地保存的推送消息（新的在前），点击执行消息并标记已读，编辑模式下可多选删除。
 * 由 MessageCenterStrategy 启动，int extra key_message_showtype 为 1 时显示全部类型的消息。
 */
public class PushCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read with a default of 0, so an intent without this extra gets the legacy filter.
     */
    public static final String KEY_MESSAGE_SHOWTYPE = "key_message_showtype";

    private int showType;
    private MessageFilter<MessageInfo> filter;
    private MessageAdapter adapter;
    private PushMessageManager pushManager;
    private Handler messageHandler;
    /**
     * Checked first in handleMessage so a message already queued on the main looper does nothing
     * once onDestroy has run.
     */
    private boolean destroyed = false;

    private ListView listView;
    private TextView editButton;
    private TextView selectAllButton;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_center);

        showType = getIntent().getIntExtra(KEY_MESSAGE_SHOWTYPE, 0);
        filter = createFilter(showType);

        listView = (ListView) findViewById(R.id.push_center_list);
        listView.setEmptyView(findViewById(R.id.push_center_empty));
        editButton = (TextView) findViewById(R.id.push_center_edit);
        selectAllButton = (TextView) findViewById(R.id.push_center_select_all);
        bottomBar = findViewById(R.id.push_center_bottom_bar);
        findViewById(R.id.push_center_back).setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.push_center_delete).setOnClickListener(this);

        adapter = new MessageAdapter(this);
        // The changed box's tag is the row's MessageInfo; its checked flag is written there, then
        // the buttons are refreshed. Boxes without a MessageInfo tag, such as ones just reset, are
        // ignored.
        adapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = buttonView.getTag();
                if (tag instanceof MessageInfo) {
                    ((MessageInfo) tag).setChecked(isChecked);
                    updateViews();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Store events arrive on PushMessageManager's worker thread and are handled here on the main one.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    // These three store events carry a HashMap whose key_all_message_info entry is
                    // the whole stored list; any other payload shape is silently skipped.
                    case 61000:
                    case 62001:
                    case 63001:
                        if (msg.obj instanceof HashMap<?, ?>) {
                            Object all = ((HashMap<?, ?>) msg.obj).get("key_all_message_info");
                            if (all instanceof ArrayList<?>) {
                                showMessages((ArrayList<MessageInfo>) all);
                            }
                        }
                        break;
                    // Posted by loadMessages, with the query's list itself as obj rather than a
                    // map.
                    case 61002:
                        if (msg.obj instanceof ArrayList<?>) {
                            showMessages((ArrayList<MessageInfo>) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        pushManager = PushMessageManager.getInstance(getApplicationContext());
        pushManager.registerListener(61000, messageHandler);
        pushManager.registerListener(62001, messageHandler);
        pushManager.registerListener(63001, messageHandler);
        // The query answers later, so updateViews first runs against the adapter's initial content
        // before any list arrives.
        loadMessages();
        updateViews();
    }

    /**
     * showType 1 shows every message type; otherwise operate-11 messages marked hidden from the
     * message centre are left out. Other responseType-0 messages (e.g. the stored ad configuration,
     * operate 14) carry no text and are never listed.
     */
    private MessageFilter<MessageInfo> createFilter(int showType) {
        // The returned filter drops an item when the centre filter drops it, or when it is
        // responseType 0 with any operate but 11. Example: responseType 0 with operate 14 is
        // dropped; with operate 11 only the centre filter decides.
        final MessageFilter<MessageInfo> centerFilter;
        if (showType == 1) {
            MsgCenterFilter msgCenterFilter = new MsgCenterFilter();
            msgCenterFilter.setState(showType);
            centerFilter = msgCenterFilter;
        } else {
            centerFilter = new MsgCenterLegacyFilter();
        }
        return new MessageFilter<MessageInfo>() {
            @Override
            public boolean accept(MessageInfo item) {
                return centerFilter.accept(item)
                        || (item.getResponseType() == 0 && operate(item) != 11);
            }
        };
    }

    /**
     * Returns the operate field of responseParams, or -1 when it is missing or parsing throws; a
     * responseType-0 message with unreadable params is therefore always dropped.
     */
    private static int operate(MessageInfo item) {
        try {
            return new JSONObject(item.getResponseParams()).optInt("operate", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A 61002 result is reposted to messageHandler so showMessages runs on the main thread; any
     * other code, such as 61003, leaves the list unchanged.
     */
    private void loadMessages() {
        pushManager.queryMessages(false, new MessageCallback() {
            @Override
            public void onResult(int what, ArrayList<MessageInfo> messages) {
                if (what == 61002 && messageHandler != null) {
                    messageHandler.obtainMessage(61002, messages).sendToTarget();
                }
            }
        });
    }

    /**
     * The store hands out lists sorted newest first; the filter keeps that order.
     */
    private void showMessages(ArrayList<MessageInfo> messages) {
        adapter.setMessages(filter.filterList(messages));
        adapter.notifyDataSetChanged();
        updateViews();
    }

    private void updateViews() {
        boolean selectMode = adapter.isSelectMode();
        // In select mode the edit button stays visible with the cancel text even if no rows
        // remain, so the user can always leave the mode.
        editButton.setVisibility(selectMode || adapter.hasMessages() ? View.VISIBLE : View.GONE);
        editButton.setText(selectMode ? R.string.push_center_cancel : R.string.push_center_edit);
        bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        selectAllButton.setText(adapter.hasMessages() && adapter.isAllChecked()
                ? R.string.push_center_unselect_all : R.string.push_center_select_all);
    }

    private void setSelectMode(boolean selectMode) {
        // Checks are cleared on entering and on leaving select mode, so each edit session starts
        // with nothing selected.
        adapter.setAllChecked(false);
        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();
        updateViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.push_center_back) {
            finish();
        } else if (id == R.id.push_center_edit) {
            setSelectMode(!adapter.isSelectMode());
        } else if (id == R.id.push_center_select_all) {
            // Toggles between all and none; a partly checked list becomes fully checked.
            adapter.setAllChecked(!adapter.isAllChecked());
            adapter.notifyDataSetChanged();
            updateViews();
        } else if (id == R.id.push_center_delete) {
            ArrayList<MessageInfo> checked = adapter.getCheckedMessages();
            // With nothing checked, delete does nothing and select mode stays on.
            if (!checked.isEmpty()) {
                pushManager.deleteMessages(checked, true);
                adapter.removeMessages(checked);
                setSelectMode(false);
            }
        }
    }

    /**
     * In select mode a tap toggles the row. Otherwise the message is marked read and handled,
     * saved, and run through the dispatcher the way MainService's action_handle_message does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (!(tag instanceof MessageInfo)) {
            return;
        }
        MessageInfo info = (MessageInfo) tag;
        if (adapter.isSelectMode()) {
            // In select mode a tap only flips the checked flag; the message is neither opened nor
            // marked read.
            info.setChecked(!info.isChecked());
            adapter.notifyDataSetChanged();
            updateViews();
            return;
        }
        // Only an unread message is written back to the store; read and handled are set together,
        // and tapping an already read message skips the update.
        if (!info.isRead()) {
            info.setRead(true);
            info.setHandled(true);
            pushManager.updateMessage(info, true);
        }
        adapter.notifyDataSetChanged();
        // Runs on the main thread through a fresh dispatcher with no listener; the boolean result
        // is ignored.
        MessageDispatcherFactory.dispatch(this, info);
        // The click is reported on every non-select tap, read or unread; the callbacks only log.
        PushStatistics.getInstance().reportMsgCenterClick(info.getServerId(), info.getPushType(), new PushStatistics.Callback() {
            @Override
            public void onSuccess() {
                Log.d("PushCenterActivity", "msgcenter click reported");
            }

            @Override
            public void onFailure(String reason) {
                Log.d("PushCenterActivity", "msgcenter click report failed: " + reason);
            }
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (pushManager != null) {
            pushManager.unregisterListener(61000, messageHandler);
            pushManager.unregisterListener(62001, messageHandler);
            pushManager.unregisterListener(63001, messageHandler);
        }
        if (messageHandler != null) {
            // Drops anything still queued, including a late 61002 from loadMessages, so nothing
            // reaches the finished activity.
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
