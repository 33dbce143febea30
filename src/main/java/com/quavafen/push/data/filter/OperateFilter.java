/*
 * Picks which operate-type push messages to keep and removes duplicates among them. accept returns
 * false only for an unhandled response-type-0 message whose parsed operate is not 8, 9 or 13.
 * filterList walks the input in order and considers only those messages, deduplicating them by
 * operate, or for operate 2 by operateParams.type. Operate-14 messages are not deduplicated; each
 * one must pass a validity check instead. Dropped messages are marked read and handled and saved
 * through PushMessageManager, and earlier entries win over later duplicates.
 */
package com.quavafen.push.data.filter;

import android.content.Context;
import android.util.Log;

import com.quavafen.ad.AdConfigFilter;
import com.quavafen.debug.DebugConfig;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 透传消息过滤器：accept 为 true 的消息不进入列表，其余消息按操作类型去重，
 * 被去重的消息标记为已读并已处理
 */
public class OperateFilter extends MessageFilter<MessageInfo> {
    private Context context;

    public OperateFilter(Context context){
        this.context = context;
    }

    @Override
    public boolean accept(MessageInfo item) {
        // Starts true, so null messages, non-zero response types, handled messages and unparseable
        // params all return true.
        boolean accept = true;

        if(item != null){
            int responseType = item.getResponseType();
            if(responseType == 0){
                if(!item.isHandled()){
                    try{
                        JSONObject prarmJson = new JSONObject(item.getResponseParams());
                        // An absent operate reads as 0, which is not 8, 9 or 13, so such a message
                        // returns false.
                        int operate = prarmJson.optInt("operate");
                        accept = (operate == 8);
                        if(!accept){
                            accept = (operate == 9);
                        }
                        if(!accept){
                            accept = (operate == 13);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        if (DebugConfig.isDebug()) {
                            Log.d(OperateFilter.class.getSimpleName(), item.getResponseParams());
                        }
                    }
                }
            }
        }

        return accept;
    }

    @Override
    public ArrayList<MessageInfo> filterList(ArrayList<MessageInfo> list) {
        // Collects the kept messages. Later items are compared against it, so list order decides
        // which duplicate survives.
        ArrayList<MessageInfo> temp = new ArrayList<MessageInfo>();
        boolean accept;
        for(MessageInfo item : list){
            // Only items for which accept is false go on; the rest are neither kept nor changed.
            accept = accept(item);
            if(!accept){
                try{
                    JSONObject prarmJson = new JSONObject(item.getResponseParams());
                    int operate = prarmJson.optInt("operate");
                    JSONObject operateParams = prarmJson.optJSONObject("operateParams");
                    // Defaults to keep, and each branch below may turn this to false. If
                    // operateParams is absent for operate 2 or 14, the call on it throws, and the
                    // catch skips the item without keeping or marking it.
                    accept = true;
                    // 自定义弹窗操作按 type 去重
                    if(operate == 2){
                        int type = operateParams.optInt("type");
                        Iterator<MessageInfo> iterator = temp.iterator();
                        while(iterator.hasNext()){
                            MessageInfo messageInfo = iterator.next();
                            if(messageInfo != null){
                                JSONObject paramsJson = new JSONObject(messageInfo.getResponseParams());
                                int compareOperate = paramsJson.optInt("operate");
                                JSONObject compareParamsJson = paramsJson.optJSONObject("operateParams");
                                // Only an earlier kept operate-2 message with the same type
                                // counts. For example, types 1, 1, 2 in that order keep the first
                                // and third and drop the second.
                                boolean equals = (compareOperate == 2)
                                        && (type == compareParamsJson.optInt("type"));
                                accept = !equals;
                            }
                            // accept is reassigned for each compared entry, so the loop must break
                            // at the first match to keep it false.
                            if(!accept){
                                break;
                            }
                        }
                    }else if(operate == 14){
                        boolean test = operateParams.optBoolean("isTest");
                        String appVersion = operateParams.optString("appVersion");
                        long timestamp = operateParams.optLong("timestamp");
                        // Dropped when flagged as a test, when appVersion is outside
                        // AdConfigFilter's range, or when the timestamp is more than 7 days old.
                        // Seven days is 604,800,000 ms, which fits in an int.
                        if(test
                                || !AdConfigFilter.isInVersionRange(appVersion)
                                || (System.currentTimeMillis() - timestamp) > 7 * 24 * 60 * 60 * 1000){
                            accept = false;
                        }else{
                            accept = true;
                        }
                    }else{
                        // 对各种操作只留一个消息
                        Iterator<MessageInfo> iterator = temp.iterator();
                        while(iterator.hasNext()){
                            MessageInfo messageInfo = iterator.next();
                            if(messageInfo != null){
                                JSONObject paramsJson = new JSONObject(messageInfo.getResponseParams());
                                int compareOperate = paramsJson.optInt("operate");
                                // Any earlier kept message with the same operate value causes the
                                // drop. For example, two operate-5 messages keep only the first.
                                boolean equals = (compareOperate == operate);
                                accept = !equals;
                                if(!accept){
                                    break;
                                }
                            }
                        }
                    }
                    if(accept){
                        temp.add(item);
                    }else{
                        // Dropped items are saved as read and handled, so a later accept call
                        // returns true for them.
                        if (!item.isHandled()) {
                            item.setRead(true);
                            item.setHandled(true);
                            PushMessageManager.getInstance(context).updateMessage(item, false);
                        }
                    }
                }catch(Exception e){
                    // A JSON error on this item or on any kept entry skips this item without
                    // marking it.
                    e.printStackTrace();
                }
            }
        }
        return temp;
    }
}
