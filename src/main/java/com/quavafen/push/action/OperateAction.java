/*
 * Plain mutable bean: built with the no-arg constructor, then given an int type, a URL and its
 * source MessageInfo through setters; it checks none of them.
 */
package com.quavafen.push.action;

import com.quavafen.push.data.MessageInfo;

/**
 * operate 2（自定义弹窗）消息解析出的动作：弹窗类型、跳转地址和来源消息。
 */
public class OperateAction {
    private int type;
    private String url;
    private MessageInfo message;

    public OperateAction() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MessageInfo getMessage() {
        return message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }
}
