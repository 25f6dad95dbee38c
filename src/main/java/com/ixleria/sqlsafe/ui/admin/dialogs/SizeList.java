/*
 * Lists the page-size choices 10, 25, 50 and 100; getSizeList returns them in declaration order.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import java.util.LinkedList;
import java.util.List;

public enum SizeList {
    SIZE_10(10), SIZE_25(25), SIZE_50(50), SIZE_100(100);

    private int size;

    private SizeList(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Builds a new list on each call, so a caller can change its copy without affecting other
     * callers.
     */
    public static List<Integer> getSizeList() {
        List<Integer> list = new LinkedList<Integer>();
        for (SizeList l : SizeList.values()) {
            list.add(l.size);
        }
        return list;
    }
}
