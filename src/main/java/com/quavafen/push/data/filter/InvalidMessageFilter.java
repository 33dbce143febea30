/*
 * Returns true for a message that is null, already handled, or has a response, show or notify type
 * of 0, or a show type of 2. Any other message yields false.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * 过滤空消息、已处理的消息以及类型不符的消息
 */
public class InvalidMessageFilter extends MessageFilter<MessageInfo> {
    @Override
    public boolean accept(MessageInfo item) {
        boolean accept = false;
        // Null is tested first so no getter runs on it.
        if(item == null){
            accept = true;
        }else if(item.isHandled()){
            accept = true;
        }else if(item.getResponseType() == 0){
            accept = true;
        }else if(item.getShowType() == 0){
            accept = true;
        }else if(item.getShowType() == 2){
            accept = true;
        }else if(item.getNotifyType() == 0){
            accept = true;
        }
        return accept;
    }
}
