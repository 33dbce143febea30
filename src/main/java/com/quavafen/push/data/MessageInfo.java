/*
 * Holds one push message in memory: its local row id, server id, display texts, time, the read,
 * handled and checked flags, and the type fields and response parameters that decide what opening
 * it does. It moves between components as a Parcelable, is copied field by field with copyFrom,
 * and is turned to and from database rows and JSON by MessageMapper. pushType and positiveBtnTitle
 * are set from JSON, and actions only through setActions; the parcel, copyFrom and the row mapping
 * leave all three out.
 */
package com.quavafen.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class MessageInfo implements Parcelable {

    /**
     * Local database _id; the store's update and delete match rows on it.
     */
    private long id;
    private String serverId;
    private String iconUrl;
    private String title;
    private String content;
    /**
     * Milliseconds since the epoch; the adapter compares it with System.currentTimeMillis for its
     * time label, and MessageTimeComparator orders by it newest first.
     */
    private long time;
    private boolean read;
    private int showType;
    private int notifyType;
    private int responseType;
    private String responseParams;
    private boolean handled;
    private String userId;
    /**
     * Selection state for the message list; it is parcelled and copied but not written to the
     * database.
     */
    private boolean checked;
    private int delayTime;

    /**
     * 推送的消息类型
     */
    private int pushType;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public List<MessageAction> getActions() {
        return actions;
    }

    public void setActions(List<MessageAction> actions) {
        this.actions = actions;
    }

    private List<MessageAction> actions;
    /**
     * 弹出提示框确认按钮的标题
     */
    private String positiveBtnTitle;

    public String getPositiveBtnTitle() {
        return positiveBtnTitle;
    }

    public void setPositiveBtnTitle(String positiveBtnTitle) {
        this.positiveBtnTitle = positiveBtnTitle;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing MessageInfo to be created.
     */
    public class MessageAction {
        private String label;
        private String url;
        private boolean dismiss;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isDismiss() {
            return dismiss;
        }

        public void setDismiss(boolean dismiss) {
            this.dismiss = dismiss;
        }
    }

    /**
     * 作为用户id字段的内容时，标记是所有用户的消息。
     */
    public static final String ALL_USER_ID = String.valueOf(Long.MIN_VALUE);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public String getResponseParams() {
        return responseParams;
    }

    public void setResponseParams(String responseParams) {
        this.responseParams = responseParams;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A null argument does nothing; pushType, actions and positiveBtnTitle keep their current
     * values.
     */
    public void copyFrom(MessageInfo msg) {
        if (msg != null) {
            id = msg.getId();
            serverId = msg.getServerId();
            iconUrl = msg.getIconUrl();
            title = msg.getTitle();
            content = msg.getContent();
            time = msg.getTime();
            read = msg.isRead();
            showType = msg.getShowType();
            notifyType = msg.getNotifyType();
            responseType = msg.getResponseType();
            responseParams = msg.getResponseParams();
            handled = msg.isHandled();
            userId = msg.getUserId();
            checked = msg.isChecked();
            delayTime = msg.getDelayTime();
        }
    }

    @Override
    public String toString() {
        return "userid:" + userId + ", title:" + title + ", content:" + content;
    }

    /**
     * Compares the content and type fields but not id, time or the read, handled, checked and
     * delay values, so two stored rows with the same content count as equal. TextUtils.equals
     * treats two nulls as equal.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof MessageInfo) {
            MessageInfo msg = (MessageInfo) o;
            ret = TextUtils.equals(serverId, msg.serverId)
                    && TextUtils.equals(iconUrl, msg.iconUrl)
                    && TextUtils.equals(title, msg.title)
                    && TextUtils.equals(content, msg.content)
                    && showType == msg.showType
                    && notifyType == msg.notifyType
                    && responseType == msg.responseType
                    && TextUtils.equals(responseParams, msg.responseParams)
                    && TextUtils.equals(userId, msg.userId);
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor exactly; booleans go as 1 or
     * 0, and checked comes before userId on both sides.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(serverId);
        out.writeString(iconUrl);
        out.writeString(title);
        out.writeString(content);
        out.writeLong(time);
        out.writeInt(read ? 1 : 0);
        out.writeInt(showType);
        out.writeInt(notifyType);
        out.writeInt(responseType);
        out.writeString(responseParams);
        out.writeInt(handled ? 1 : 0);
        out.writeInt(checked ? 1 : 0);
        out.writeString(userId);
        out.writeInt(delayTime);
    }

    private MessageInfo(Parcel in) {
        id = in.readLong();
        serverId = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        content = in.readString();
        time = in.readLong();
        read = in.readInt() == 1;
        showType = in.readInt();
        notifyType = in.readInt();
        responseType = in.readInt();
        responseParams = in.readString();
        handled = in.readInt() == 1;
        checked = in.readInt() == 1;
        userId = in.readString();
        delayTime = in.readInt();
    }

    public MessageInfo() {
    }

    /**
     * Required by Parcelable so the framework can rebuild messages, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }

    };
}
