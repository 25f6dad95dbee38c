/*
 * Backup kinds with numeric ids from 0 to 3. Jackson writes the id through getId and reads it back
 * through getCompressionType, which uses the static lookup map. An id with no constant yields
 * null.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum BackupType {
    FULL(0, "Labels.sql-safe-backup.full-type"),
    DIFFERENTIAL(1, "Labels.sql-safe-backup.differential-type"),
    TRANSACTION(2, "Labels.sql-safe-backup.transaction-type"),
    FILE(3, "Labels.sql-safe-backup.file-type");

    private int id;
    private String i18nKey;
    /**
     * Filled in the static block because it runs after all constants exist, and enum constructors
     * may not touch non-constant static fields.
     */
    private static final Map<Integer, BackupType> lookup = new HashMap<Integer, BackupType>();

    static {
        for (BackupType compressionType: BackupType.values()) {
            lookup.put(compressionType.getId(), compressionType);
        }
    }

    private BackupType(int id, String i18nKey) {
        this.id = id;
        this.i18nKey = i18nKey;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getLabel() {
        return ELFunctions.getLabel(i18nKey);
    }

    public static List<BackupType> getValuesAsList() {
        return Arrays.asList(BackupType.values());
    }

    /**
     * Returns null for an unknown id such as 4, unlike the enums here that fall back to a default.
     */
    @JsonCreator
    public static BackupType getCompressionType(int id) {
        return lookup.get(id);
    }
}
