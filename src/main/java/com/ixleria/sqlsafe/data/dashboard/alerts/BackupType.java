package com.ixleria.sqlsafe.data.dashboard.alerts;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Backup Type
 */
public enum BackupType {

    FULL(1),
    DIFF(2),
    LOG(3);


    private int id;
    /**
     * Filled after the constants exist. The ids 1 to 3 must stay unique, or an entry is
     * overwritten.
     */
    private static final Map<Integer,BackupType> lookupById = new HashMap<>();

    static {
        for(BackupType b : EnumSet.allOf(BackupType.class)) {
            lookupById.put(b.getId(), b);
        }
    }

    BackupType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the {@link BackupType} found by id
     * @param id - int
     * @return - {@link BackupType}
     */
    public static BackupType findById(int id) {
        // Returns null for any id other than 1, 2 or 3.
        return lookupById.get(id);
    }

}
