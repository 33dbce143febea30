/*
 * Maps message type names to fixed ids and builds the call that hands one message to a page
 * function. buildScript wraps the type and the converted data in a JSON object. toJsonValue sends
 * JSON-looking strings as nested JSON and everything else as JSON primitives or text.
 */
package com.quavafen.webview.message;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页消息的id和回调脚本
 */
public class WebMessageUtils {

    /** 消息id的范围，避开程序内部使用的小数值消息(-1, 11001, 11010 ...) */
    private static final int MESSAGE_ID_BASE = 0x40000000;

    /**
     * 由消息类型名得到消息id，同一个类型名总是同一个id
     */
    public static int getMessageId(String messageType) {
        if (messageType == null) {
            return MESSAGE_ID_BASE;
        }
        // The mask keeps the low 30 bits of the hash, and the OR sets bit 30, so every id falls in
        // 0x40000000..0x7fffffff. For example, a hash of -1 gives 0x7fffffff. A null name gives
        // the base itself, the same id as any name whose masked hash is 0. Trimming makes " a" and
        // "a" share an id.
        return MESSAGE_ID_BASE | (messageType.trim().hashCode() & 0x3fffffff);
    }

    /**
     * 生成回调网页的脚本：javascript:handleMessage() -> javascript:handleMessage({"type":..,"data":..})
     */
    public static String buildScript(String function, String messageType, Object data) {
        if (TextUtils.isEmpty(function)) {
            return null;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", messageType);
            message.put("data", toJsonValue(data));
        } catch (JSONException e) {
            // A failed put is only printed, and the script is still built from whatever was added.
            e.printStackTrace();
        }
        String name = function.trim();
        int index = name.lastIndexOf('(');
        // Only a trailing argument list is cut, at the last "(", so "handleMessage()" becomes
        // "handleMessage". Because of index > 0, a name that starts with "(" is kept whole.
        if (index > 0) {
            name = name.substring(0, index);
        }
        return name + "(" + message.toString() + ")";
    }

    private static Object toJsonValue(Object data) {
        if (data == null) {
            return JSONObject.NULL;
        }
        if (data instanceof String) {
            String text = ((String) data).trim();
            try {
                // A string that opens with "{" or "[" is sent as nested JSON. If parsing fails,
                // the original untrimmed string is passed instead.
                if (text.startsWith("{")) {
                    return new JSONObject(text);
                } else if (text.startsWith("[")) {
                    return new JSONArray(text);
                }
            } catch (JSONException e) {
                // 不是JSON，按字符串传递
            }
            return data;
        }
        if (data instanceof JSONObject || data instanceof JSONArray || data instanceof Number
                || data instanceof Boolean) {
            return data;
        }
        // Any other object travels as its toString text.
        return data.toString();
    }
}
