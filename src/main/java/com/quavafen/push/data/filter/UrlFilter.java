/*
 * Returns false only for an unhandled response-type-3 message whose params JSON holds a non-blank
 * url; null and all other messages return true. As a side effect, an unhandled type-3 message with
 * a blank or missing url is marked read and handled, saved through PushMessageManager, and also
 * returns true.
 */
package com.quavafen.push.data.filter;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.push.PushMessageManager;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

public class UrlFilter extends MessageFilter<MessageInfo> {
    private Context context;

    public UrlFilter(Context context){
        this.context = context;
    }

    @Override
    public boolean accept(MessageInfo item) {
        boolean accept = true;

        if(item != null){
            int responseType = item.getResponseType();
            if(responseType == 3){
                if(!item.isHandled()){
                    String url = null;
                    try{
                        JSONObject json = new JSONObject(item.getResponseParams());
                        // optString returns an empty string for an absent key, and a parse failure
                        // leaves url null. Both cases reach the marking branch.
                        url = json.optString("url");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(url == null || TextUtils.isEmpty(url.trim())){
                        item.setRead(true);
                        item.setHandled(true);
                        PushMessageManager.getInstance(context).updateMessage(item, false);
                    }else{
                        accept = false;
                    }
                }
            }
        }

        return accept;
    }
}
