/*
 * Defines the nine columns of the policies grid, each with an id, a label key, a sortable flag and
 * a visible flag; the policy filters refer to these constants and turn them into column id strings
 * through toString.
 */
package com.ixleria.sqlsafe.ui.policies.columns;

/**
 * Enumeration that contains all the columns for Policies View.
 */
public enum PoliciesColumns {
    STATUS("statusColumn", "Labels.sql-safe.status", true),
    POLICY_TYPE("policyTypeColumn", "Labels.sql-safe.policies.policy-type", true),
    POLICY_NAME("policyNameColumn", "Labels.sql-safe.policies.policy-name", true),
    DATABASES_COVERED("databasesCoveredColumn", "Labels.sql-safe.policies.databases", true),
    INSTANCES_COVERED("instancesCoveredColumn", "Labels.sql-safe.policies.instances", true),
    LAST_OPERATION("lastOperationColumn", "Labels.sql-safe.policies.last-operation", true),
    LAST_OPERATION_WITH_FAILURES("lastOperationFailureColumn", "Labels.sql-safe.policies.last-operation-with-failure", true),
    /**
     * INSTANCE and DATABASE use the four-argument constructor with an empty label key, so they are
     * neither sortable nor visible, unlike the seven columns above.
     */
    INSTANCE("instancesColumn", "", false, false),
    DATABASE("databasesColumn", "", false, false);

    private final String columnId;
    private String labelKey;
    private boolean sortable;
    private boolean visible;

    /**
     * Used by the seven columns above, each of which is therefore visible.
     */
    PoliciesColumns(String columnId, String labelKey, boolean sortable) {
        this(columnId, labelKey, sortable, true);
    }

    PoliciesColumns(String columnId, String labelKey, boolean sortable, boolean visible) {
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
        this.visible = visible;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return columnId;
    }
}
