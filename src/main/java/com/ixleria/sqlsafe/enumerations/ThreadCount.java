/*
 * Offers the thread-count choices, where each id equals the count it names, except AUTO, whose id
 * is 0 and whose label is resolved once when the enum initializes.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum ThreadCount {
    AUTO(0, ELFunctions.getLabel("Labels.sql-safe.auto")),
    THREAD_1(1, "1"),
    THREAD_2(2, "2"),
    THREAD_4(4, "4"),
    THREAD_8(8, "8"),
    THREAD_12(12, "12"),
    THREAD_16(16, "16"),
    THREAD_20(20, "20"),
    THREAD_24(24, "24"),
    THREAD_28(28, "28"),
    THREAD_32(32, "32");

    private int id;
    private String label;

    ThreadCount(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Ids are not contiguous, so getById(3) or getById(6) returns null.
     */
    public static ThreadCount getById(int id) {
        for (ThreadCount e : ThreadCount.values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }
}
