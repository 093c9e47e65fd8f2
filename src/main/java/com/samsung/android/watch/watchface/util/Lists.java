package com.samsung.android.watch.watchface.util;

import java.util.List;

public class Lists {
    /**
     * First element of the list, or null when it is empty.
     */
    public static <T> T getFirst(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Last element of the list, or null when it is empty.
     */
    public static <T> T getLast(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
