package com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.List;

/**
 * Whether the databases matching a wildcard are included in or excluded from a backup policy.
 */
public enum DatabaseSelectionType {
    INCLUDE(ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.include"), true),
    EXCLUDE(ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.exclude"), false);

    private String selectionType;
    private boolean selected;

    DatabaseSelectionType(String selectionType, boolean selected) {
        this.selectionType = selectionType;
        this.selected = selected;
    }

    public String getSelectionType() {
        return selectionType;
    }

    /**
     * @return true when the wildcard includes the databases
     */
    public boolean isSelected() {
        return selected;
    }

    public static List<DatabaseSelectionType> getAll() {
        return Arrays.asList(DatabaseSelectionType.values());
    }
}
