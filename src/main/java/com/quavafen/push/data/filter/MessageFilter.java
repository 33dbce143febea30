package com.quavafen.push.data.filter;

import java.util.ArrayList;

/**
 * 消息过滤器：accept 返回 true 的条目被丢弃，filterList 返回其余条目组成的新列表。
 */
public abstract class MessageFilter<T> {

    /**
     * @return true 表示该条目被过滤掉
     */
    public abstract boolean accept(T item);

    /**
     * Keeps the items accept() does not drop, in their original order. The given list is not
     * changed; a null list gives an empty one.
     */
    public ArrayList<T> filterList(ArrayList<T> list) {
        // A new list is returned even when nothing is dropped, so the caller may change the result
        // without touching the input.
        ArrayList<T> result = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                if (!accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
