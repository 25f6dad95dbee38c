/*
 * Names the two backup file formats, SAFE with id 0 and BAK with id 1. Each has a file-type key
 * and a display-name key, both resolved to text through ELFunctions.getMessage when read, and
 * Jackson maps each constant to and from its id.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum BackupFileType {
    SAFE(0, "Labels.sql-safe-backup.file-type-safe", "Labels.sql-safe.file-type-sql-safe"),
    BAK(1, "Labels.sql-safe-backup.file-type-bak", "Labels.sql-safe.file-type-sql-server");

    private int id;
    private String fileType;
    private String name;

    BackupFileType(int id, String fileType, String name) {
        this.id = id;
        this.fileType = fileType;
        this.name = name;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    public String getFileType() {
        return ELFunctions.getMessage(fileType);
    }

    public String getName() {
        return ELFunctions.getMessage(name);
    }

    /**
     * Linear scan over the constants; an id other than 0 or 1 gives null.
     */
    @JsonCreator
    public static BackupFileType getById(int id) {
        for (BackupFileType e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
