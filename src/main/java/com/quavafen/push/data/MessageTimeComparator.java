/*
 * Sorts messages newest first: a later time compares as smaller, so times 5 and 3 order as 5 then
 * 3, and equal times return 0.
 */
package com.quavafen.push.data;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator<MessageInfo> {

    public int compare(MessageInfo message1, MessageInfo message2) {
        return compareTime(message1, message2);
    }

    public int compareTime(MessageInfo object1, MessageInfo object2) {
        int ret = -1;
        long value1 = object1.getTime();
        long value2 = object2.getTime();
        if (value1 == value2) {
            ret = 0;
        } else if (value1 > value2) {
            ret = -1;
        } else {
            ret = 1;
        }
        return ret;
    }

}
