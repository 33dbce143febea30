/*
 * Holds one MessageInfo in a mutable field; getMessage returns null until setMessage is called.
 */
package com.quavafen;

import com.quavafen.push.data.MessageInfo;

public class MessageHolder {
    private MessageInfo message;

    public MessageInfo getMessage() {
        return this.message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }
}
