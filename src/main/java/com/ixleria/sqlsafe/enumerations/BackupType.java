/*
 * Maps the full, differential and log backup kinds to ids 0 to 2 and to label keys resolved on
 * each getLabel call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum BackupType {
    FULL(0, "Labels.sql-safe.full"),
    DIFFERENTIAL(1, "Labels.sql-safe-backup.differential-type"),
    LOG(2, "Labels.sql-safe.log");

    private int id;
    private String path;

    BackupType(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return ELFunctions.getLabel(path);
    }

    /**
     * Returns null for any id outside 0 to 2.
     */
    public static BackupType getById(int id) {
        for (BackupType e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
