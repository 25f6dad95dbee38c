/*
 * Lists the two ways databases can be chosen for membership, wildcard or manual, each with an id,
 * display text and a disable flag. Unlike keys resolved on demand, the display text is localized
 * once when the enum is initialized.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.List;

public enum DatabaseFilterType {
    WILDCARD(1, ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.wildCard"), true),
    MANUALLY(2, ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step.manually"), false);

    private int id;
    private String filterType;
    private boolean disable;

    DatabaseFilterType(int id, String filterType, boolean disable) {
        this.id = id;
        this.filterType = filterType;
        this.disable = disable;
    }

    public int getId() {
        return id;
    }

    /**
     * Enum constants are single shared instances, so this and the other setters change the value
     * for every user of the constant in the JVM.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /**
     * Wraps a fresh array from values(), so the list has a fixed size: items can be replaced, but
     * add and remove throw.
     */
    public static List<DatabaseFilterType> getAll() {
        return Arrays.asList(DatabaseFilterType.values());
    }
}
