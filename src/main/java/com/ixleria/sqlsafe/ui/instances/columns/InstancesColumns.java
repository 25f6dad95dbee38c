/*
 * Lists the columns of the instances grid, each with a component id, a label key and a sortable
 * flag. toString returns the id, so code that turns a constant into a string, such as
 * InstanceFilter, gets the id rather than the constant name.
 */
package com.ixleria.sqlsafe.ui.instances.columns;

/**
 * Columns of the instances grid.
 */
public enum InstancesColumns {
    /**
     * CHECKED, ACTIONS and POLICY_NAME are the only constants built with sortable set to false.
     */
    CHECKED("checkedColumn", "Labels.sql-safe.instances.checked", false),
    STATUS("statusColumn", "Labels.sql-safe.status", true),
    INSTANCE_NAME("instanceNameColumn", "Labels.sql-safe.instances.instance-name", true),
    STATUS_TEXT("statusTextColumn", "Labels.sql-safe.status-text", true),
    NUMBER_OF_DATABASES("numOfDatabasesColumn", "Labels.sql-safe.instances.number-of-databases", true),
    NUMBER_OF_POLICIES("numOfPoliciesColumn", "Labels.sql-safe.instances.number-of-policies", true),
    NUMBER_OF_OPERATIONS("numOfOperationsColumn", "Labels.sql-safe.instances.number-of-operations", true),
    SQL_SERVER_VERSION("serverVersionColumn", "Labels.sql-safe.instances.sql-server-version", true),
    ACTIONS("actionsColumn", "Labels.sql-safe.instances.actions", false),
    POLICY_NAME("policyNameColumn", "Labels.sql-safe.instances.policy-name", false);



    private final String columnId;
    private String labelKey;
    // true means sortable
    private boolean sortable;

    InstancesColumns(String columnId, String labelKey, boolean sortable) {
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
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

    /**
     * Returning columnId means STATUS prints as statusColumn, not STATUS; name() still gives the
     * constant name.
     */
    @Override
    public String toString() {
        return columnId;
    }
}
