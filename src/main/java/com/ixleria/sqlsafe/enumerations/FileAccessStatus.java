/*
 * Lists the possible outcomes of a file access check, each with a numeric id and a label key.
 * getErrorMessage turns that key into display text through ELFunctions.getLabel, and getById maps
 * a stored id back to its constant.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum FileAccessStatus {
    /**
     * SUCCESS has no label key, since it carries no error.
     */
    SUCCESS(0, null),
    FILE_NOT_FOUND(1, "Messages.sql-safe.error-message.file-not-found"),
    FILE_NOT_SPECIFIED(2, "Messages.sql-safe.error-message.path-cannot-be-a-directory"),
    UNAUTHORIZED_ACCESS(3, "Messages.sql-safe.error-message.need-authorization"),
    SECURITY_ERROR(4, "Messages.sql-safe.error-message.access-denied"),
    INVALID_BACKUP_ARCHIVE_DIRECTORY(5, "Labels.sql-safe-backup.invalid-path"),
    SOCKET_ERROR(6, "Messages.sql-safe.error-message.backup-agent-did-not-respond"),
    UNKNOWN_ERROR(7, "Messages.sql-safe.error-message.unknown-error"),
    UNC_MACROS_NOT_SUPPORTED(8, "Messages.sql-safe.error-message.not-supported-macros"),
    PATH_TOO_LONG(9, "Messages.sql-safe.error-message.path-too-long"),
    FILE_IN_USE(10, "Messages.sql-safe.error-message.file-in-use");

    /**
     * Each constant has a distinct id from 0 to 10, which getById relies on to find exactly one
     * match.
     */
    private int id;
    /**
     * Holds a message label key, not a file path.
     */
    private String path;

    FileAccessStatus(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getErrorMessage() {
        return ELFunctions.getLabel(path);
    }

    /**
     * Scans the constants in order and returns null for an id with no match; for example,
     * getById(11) returns null.
     */
    public static FileAccessStatus getById(int id) {
        for (FileAccessStatus e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
