/*
 * Small helpers over message lists for read state, plus parsing of a message's response parameters
 * into an OperateAction.
 */
package com.quavafen.push.data;

import java.util.ArrayList;
import java.util.Iterator;

import com.quavafen.push.action.OperateAction;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * A null or empty list counts as all read, and null entries are ignored.
     */
    public static boolean areAllRead(ArrayList<MessageInfo> msgs) {
        boolean ret = true;
        if (msgs != null && !msgs.isEmpty()) {
            Iterator<MessageInfo> iterator = msgs.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg != null && !msg.isRead()) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Changes only the objects in memory; nothing here writes them to the store.
     */
    public static void markAllRead(ArrayList<MessageInfo> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            Iterator<MessageInfo> iterator = msgs.iterator();
            while (iterator.hasNext()) {
                MessageInfo msg = iterator.next();
                if (msg != null && !msg.isRead()) {
                    msg.setRead(true);
                }
            }
        }
    }

    /**
     * Only an operate value of 2 yields an action, with type and url taken from operateParams and
     * the message attached; any other value gives null. Any exception while parsing is printed and
     * also gives null.
     */
    public static OperateAction parseOperate(MessageInfo msg) {
        OperateAction ret = null;
        if (msg != null) {
            try {
                JSONObject responseJson = new JSONObject(msg.getResponseParams());
                int operate = responseJson.optInt("operate");
                if (operate == 2) {
                    JSONObject paramsJson = responseJson.optJSONObject("operateParams");
                    int type = paramsJson.optInt("type");
                    paramsJson.optString("value");
                    String scheme = paramsJson.optString("url");
                    ret = new OperateAction();
                    ret.setType(type);
                    ret.setUrl(scheme);
                    ret.setMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
