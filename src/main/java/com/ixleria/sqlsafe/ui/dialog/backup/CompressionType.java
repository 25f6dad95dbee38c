/*
 * Compression choices with numeric ids 0 and 102 to 107, each carrying a long and a short label
 * key. Only ISPEED and ISIZE have short keys that differ from their long ones. Labels are resolved
 * on each call. Jackson writes the id and reads it back through getCompressionType, which uses a
 * map filled once after the constants are built, so an unknown id such as 101 yields null.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CompressionType {
    NONE(0, "Labels.sql-safe-backup.compression-none", "Labels.sql-safe-backup.compression-none"),
    ISPEED(102, "Labels.sql-safe-backup.compression-ispeed", "Labels.sql-safe-backup.compression-short-ispeed"),
    ISIZE(103, "Labels.sql-safe-backup.compression-isize", "Labels.sql-safe-backup.compression-short-isize"),
    LEVEL1(104, "Labels.sql-safe-backup.compression-level1", "Labels.sql-safe-backup.compression-level1"),
    LEVEL2(105, "Labels.sql-safe-backup.compression-level2", "Labels.sql-safe-backup.compression-level2"),
    LEVEL3(106, "Labels.sql-safe-backup.compression-level3", "Labels.sql-safe-backup.compression-level3"),
    LEVEL4(107, "Labels.sql-safe-backup.compression-level4", "Labels.sql-safe-backup.compression-level4");

    private int id;
    private String i18nKey;
    private String shortI18nKey;
    /**
     * Populated in the static block, since enum constructors cannot reach this static map.
     */
    private static final Map<Integer, CompressionType> lookup = new HashMap<Integer, CompressionType>();

    static {
        for (CompressionType compressionType: CompressionType.values()) {
            lookup.put(compressionType.getId(), compressionType);
        }
    }

    private CompressionType(int id, String i18nKey, String shortI18nKey) {
        this.id = id;
        this.i18nKey = i18nKey;
        this.shortI18nKey = shortI18nKey;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getShortI18nKey() {
        return shortI18nKey;
    }

    /**
     * Looked up on every call, so each result reflects the label source at that moment.
     */
    public String getLabel() {
        return ELFunctions.getLabel(getI18nKey());
    }

    public String getShortLabel() {
        return ELFunctions.getLabel(getShortI18nKey());
    }

    @JsonCreator
    public static CompressionType getCompressionType(int id) {
        return lookup.get(id);
    }

    /**
     * Returns a fixed-size list backed by a fresh copy of the constants.
     */
    public static List<CompressionType> valuesAsList() {
        return Arrays.asList(CompressionType.values());
    }
}
