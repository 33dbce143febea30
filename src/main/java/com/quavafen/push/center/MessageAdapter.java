/*
 * Feeds a list view of push messages: getView recycles or inflates a PushMessage row, and bindView
 * fills it with the icon, title, content, a time label and a selection checkbox. The adapter keeps
 * a reference to the caller's MessageInfo list and changes it in place through removeMessages and
 * the checked-state methods. A select-mode flag and a checked-change listener, both set by the
 * caller, decide whether each row shows its time or its checkbox. Colors and the yesterday label
 * are read once in the constructor.
 */
package com.quavafen.push.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.push.data.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ArrayList<MessageInfo> messages;
    /**
     * messageDate, todayDate and nowDate are scratch objects overwritten on every bind, as are the
     * two formats, so bindView calls must not overlap.
     */
    private Date messageDate;
    private Date todayDate;
    private Date nowDate;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private String yesterdayLabel;
    private int titleColor;
    private int timeColor;
    private int contentColor;
    /**
     * Used for the title, time and content of handled messages in place of the three normal
     * colors.
     */
    private int highlightColor;
    private Context context;
    /**
     * Read at bind time, so a change shows only on rows bound after it.
     */
    private boolean selectMode = false;
    /**
     * Attached to a row's checkbox only in select mode; the checkbox tag then holds that row's
     * MessageInfo.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public MessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Icons show the same placeholder while loading, for a missing URL and on failure, and are
        // cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ev)
                .showImageForEmptyUri(R.drawable.ev)
                .showImageOnFail(R.drawable.ev)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Starting values only; bindView resets all three from the clock or the message before
        // using them.
        this.messageDate = new Date(System.currentTimeMillis());
        this.nowDate = new Date(System.currentTimeMillis());
        this.todayDate = new Date(System.currentTimeMillis());
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.yesterdayLabel = context.getResources().getString(R.string.ec);
        this.titleColor = context.getResources().getColor(R.color.c2);
        this.timeColor = context.getResources().getColor(R.color.a3);
        this.highlightColor = context.getResources().getColor(R.color.au);
        this.contentColor = context.getResources().getColor(R.color.bz);
    }

    public int getCount() {
        // A null list counts as empty, so no rows are requested before setMessages.
        return !isMessageListEmpty() ? messages.size() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses root only when it is a PushMessage, whose holder is reset before rebinding; otherwise
     * it inflates a new row and caches its child views in a new holder. Returns null when there is
     * no inflater, and leaves the row unbound when position is past the end of the list.
     */
    public View getView(int position, View root, ViewGroup parent) {
        PushMessage message = null;
        if (inflater != null) {
            PushMessage.ViewHolder holder = null;
            if (root != null && root instanceof PushMessage) {
                message = (PushMessage) root;
                holder = message.getHolder();
                holder.reset();
            } else {
                message = (PushMessage) inflater.inflate(R.layout.c0, null);
                holder = new PushMessage.ViewHolder();
                holder.icon = (ImageView) message.findViewById(R.id.icon);
                holder.title = (TextView) message.findViewById(R.id.title);
                holder.content = (TextView) message.findViewById(R.id.content);
                holder.time = (TextView) message.findViewById(R.id.time);
                holder.checkBox = (CheckBox) message.findViewById(R.id.checkbox);
                message.setHolder(holder);
            }
            if (position < messages.size()) {
                bindView(message, holder, position, messages.get(position));
            }
        }

        return message;
    }

    /**
     * Tags the row with its message, loads the icon asynchronously and sets the texts, then
     * chooses the time label, the checkbox state and the handled or unhandled colors.
     */
    public void bindView(PushMessage view, PushMessage.ViewHolder holder, int position, MessageInfo msg) {
        if (holder != null && msg != null) {
            view.setTag(msg);
            ImageLoader.getInstance().displayImage(msg.getIconUrl(), holder.icon, displayOptions);

            holder.title.setText(msg.getTitle());
            holder.content.setText(msg.getContent());

            holder.checkBox.setOnCheckedChangeListener(null);

            long msgTime = msg.getTime();
            long nowTime = System.currentTimeMillis();
            messageDate.setTime(msgTime);
            nowDate.setTime(nowTime);
            // Today's midnight is rebuilt from the current clock on every bind, so the labels stay
            // right when the list stays on screen across a date change. Day 1 comes first, so an
            // old day past the end of the new month does not roll it over.
            todayDate.setDate(1);
            todayDate.setYear(nowDate.getYear());
            todayDate.setMonth(nowDate.getMonth());
            todayDate.setDate(nowDate.getDate());
            todayDate.setHours(0);
            todayDate.setMinutes(0);
            todayDate.setSeconds(0);
            long todayTime = todayDate.getTime();

            String showTime = null;
            // The same day shows HH:mm; up to 24 hours before today's midnight shows the yesterday
            // label plus HH:mm; anything older shows yyyy-MM-dd. With now at 10:00, a message from
            // 23:30 the previous evening is 30 minutes before midnight and shows the yesterday
            // label with 23:30, while one from three days earlier shows its date.
            if (msgTime > todayTime) {
                showTime = timeFormat.format(messageDate);
            } else if (todayTime - msgTime <= 1000L * 60 * 60 * 24) {
                showTime = yesterdayLabel + " " + timeFormat.format(messageDate);
            } else {
                showTime = dateFormat.format(messageDate);
            }
            holder.time.setText(showTime);

            // With the listener cleared, setChecked below cannot reach checkedListener for a
            // recycled row; in select mode the listener is attached again only after the state is
            // set.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Normal mode hides the checkbox and clears its tag and state, so a recycled row
            // carries nothing over; select mode hides the time but keeps its space with INVISIBLE,
            // and shows the message's own checked flag.
            if (!selectMode) {
                holder.time.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
                holder.checkBox.setTag(null);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(msg);
                holder.checkBox.setChecked(msg.isChecked());
                holder.checkBox.setOnCheckedChangeListener(checkedListener);
            }
            // Both branches set the background and all three text colors, so a recycled row never
            // keeps the previous message's look.
            if (msg.isHandled()) {
                view.setBackgroundResource(R.drawable.b_);
                holder.title.setTextColor(highlightColor);
                holder.time.setTextColor(highlightColor);
                holder.content.setTextColor(highlightColor);
            } else {
                view.setBackgroundResource(R.drawable.ba);
                holder.title.setTextColor(titleColor);
                holder.time.setTextColor(timeColor);
                holder.content.setTextColor(contentColor);
            }
        }
    }

    public ArrayList<MessageInfo> getMessages() {
        return messages;
    }

    /**
     * Stores the list itself, not a copy, so removeMessages and the checked-state methods change
     * the caller's list; nothing here calls notifyDataSetChanged.
     */
    public void setMessages(ArrayList<MessageInfo> messages) {
        this.messages = messages;
    }

    public boolean isMessageListEmpty() {
        return messages == null || messages.isEmpty();
    }

    /**
     * Linear search by local id; msg is cleared on each miss, so a failed search returns null
     * rather than the last element. A null list also gives null.
     */
    public MessageInfo getMessageById(long id) {
        MessageInfo msg = null;
        if (messages != null) {
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                msg = iterator.next();
                if (msg != null && msg.getId() == id) {
                    break;
                } else {
                    msg = null;
                }
            }
        }
        return msg;
    }

    public boolean hasMessages() {
        return !isMessageListEmpty();
    }

    /**
     * Walks the list from the end, so removing an element does not shift the indexes still to
     * visit. An entry is removed when any message in msgs has the same id; null entries on either
     * side are skipped.
     */
    public void removeMessages(ArrayList<MessageInfo> msgs) {
        if (messages != null && msgs != null) {
            for (int index = messages.size() - 1; index >= 0; index--) {
                MessageInfo item = messages.get(index);
                if (item != null) {
                    Iterator<MessageInfo> iterator = msgs.iterator();
                    while (iterator.hasNext()) {
                        MessageInfo target = iterator.next();
                        if (target != null && target.getId() == item.getId()) {
                            messages.remove(item);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only the flags in the list; rows show them after their next bind.
     */
    public void setAllChecked(boolean isChecked) {
        if (messages != null) {
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg != null) {
                    msg.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Returns a new list holding the same message objects in list order; it is empty, not null,
     * when nothing is checked or there is no list.
     */
    public ArrayList<MessageInfo> getCheckedMessages() {
        ArrayList<MessageInfo> msgs = new ArrayList<MessageInfo>();
        if (messages != null) {
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg != null && msg.isChecked()) {
                    msgs.add(msg);
                }
            }
        }
        return msgs;
    }

    /**
     * A null list gives false, an empty list gives true because the loop never runs, and any null
     * entry gives false.
     */
    public boolean isAllChecked() {
        if (messages != null) {
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg == null || !msg.isChecked()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
