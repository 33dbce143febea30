/*
 * Returns true for a null message. A non-null message gets true only when state is not 1, its
 * response type is 0, and its response params JSON has operate 11 with
 * operateParams.msg_center_show equal to 0. Otherwise it gets false.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

public class MsgCenterFilter extends MessageFilter<MessageInfo> {
    /**
     * Set from outside through setState; the value 1 makes every non-null message return false.
     */
    private int state;

    @Override
    public boolean accept(MessageInfo item) {
        boolean accept = true;
        if(item != null){
            accept = false;
            int notifyType = item.getNotifyType();
            int responseType = item.getResponseType();
            if(state != 1 && responseType == 0){
                try{
                    JSONObject json = new JSONObject(item.getResponseParams());
                    int operate = json.optInt("operate", -1);
                    if(operate == 11){
                        JSONObject operateParams = json.optJSONObject("operateParams");
                        // optInt defaults to 0, so a missing msg_center_show also gives true. A
                        // missing operateParams object makes this call throw, and the catch leaves
                        // the result false.
                        int msgCenterShow = operateParams.optInt("msg_center_show");
                        accept = (msgCenterShow == 0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return accept;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
