/*
 * Email notification outcomes, each carrying a fixed numeric id from 2 to 6, read through getId.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

public enum EmailNotificationEnum {
    SUCCEED(2),
    FAIL(3),
    CANCELED(4),
    SKIPPED(5),
    COMPLETE_WITH_WARNINGS(6);

    private int id;

    EmailNotificationEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
