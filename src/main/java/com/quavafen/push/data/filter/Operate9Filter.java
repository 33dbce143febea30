/*
 * Returns false only for an unhandled message with response type 0 whose response params JSON has
 * operate 9. Every other message, including null, yields true.
 */
package com.quavafen.push.data.filter;

import android.util.Log;

import com.quavafen.debug.DebugConfig;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

public class Operate9Filter extends MessageFilter<MessageInfo> {
    @Override
    public boolean accept(MessageInfo item) {
        boolean accept = true;

        if(item != null){
            int responseType = item.getResponseType();
            if(responseType == 0){
                if(!item.isHandled()){
                    try{
                        JSONObject prarmJson = new JSONObject(item.getResponseParams());
                        // optInt defaults to 0 when operate is absent, so such a message returns
                        // true.
                        int operate = prarmJson.optInt("operate");
                        accept = (operate != 9);
                    }catch(Exception e){
                        // Unparseable params keep the result true; in debug builds the raw params
                        // are logged.
                        e.printStackTrace();
                        if (DebugConfig.isDebug()) {
                            Log.d(Operate9Filter.class.getSimpleName(), item.getResponseParams());
                        }
                    }
                }
            }
        }

        return accept;
    }
}
