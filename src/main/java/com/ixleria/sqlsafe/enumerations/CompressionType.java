/*
 * Pairs each compression choice with its numeric id; NONE is 0 and the others run from 102 to 107.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum CompressionType {
    /**
     * Labels are resolved once, while the enum class initialises, so getLabel returns that fixed
     * text instead of looking it up on each call as most enums here do.
     */
    NONE(0, ELFunctions.getLabel("Labels.sql-safe-backup.compression-none")),
    ISPEED(102, ELFunctions.getLabel("Labels.sql-safe-backup.compression-ispeed")),
    ISIZE(103, ELFunctions.getLabel("Labels.sql-safe-backup.compression-isize")),
    LEVEL1(104, ELFunctions.getLabel("Labels.sql-safe-backup.compression-level1")),
    LEVEL2(105, ELFunctions.getLabel("Labels.sql-safe-backup.compression-level2")),
    LEVEL3(106, ELFunctions.getLabel("Labels.sql-safe-backup.compression-level3")),
    LEVEL4(107, ELFunctions.getLabel("Labels.sql-safe-backup.compression-level4"));

    private int id;
    private String label;

    CompressionType(int id, String label) {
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
     * Scans in declaration order; ids 1 to 101 and any other unlisted value give null.
     */
    public static CompressionType getById(int id) {
        for (CompressionType e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
