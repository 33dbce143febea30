package com.quavafen.push;

import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

/**
 * PushMessageManager 查询/处理消息的回调：what 为结果码（61001 开始，61002 成功，61003 出错，64001 解析失败）。
 */
public interface MessageCallback {
    /**
     * messages is null for 61001, 61003 and 64001; only 61002 carries a list.
     */
    void onResult(int what, ArrayList<MessageInfo> messages);
}
