/*
 * Lists the grid columns of the databases view. Each column has an id, a label key for its header
 * and a flag for whether it can be sorted. toString yields the column id, and DatabaseFilter
 * relies on that when it turns a filter's column into a string.
 */
package com.ixleria.sqlsafe.ui.databases.columns;

public enum DatabasesColumns {
    /**
     * CHECKED, ACTIONS and POLICY_NAME are the only columns that cannot be sorted.
     */
    CHECKED("checkedColumn","Labels.sql-safe.databases.checked", false),
    STATUS("statusColumn", "Labels.sql-safe.status", true),
    INSTANCE_NAME("instanceNameColumn", "Labels.sql-safe.databases.instance-name", true),
    DATABASE_NAME("databaseNameColumn", "Labels.sql-safe.database-name", true),
    DATABASE_TYPE("databaseTypeColumn", "Labels.sql-safe.databases.database-type", true),
    LAST_FULL_BACKUP("lastFullBackupColumn", "Labels.sql-safe.databases.last-full-backup", true),
    LAST_DIFF_BACKUP("lastDiffBackupColumn", "Labels.sql-safe.databases.last-diff-backup", true),
    LAST_LOG_BACKUP("lastLogBackupColumn", "Labels.sql-safe.databases.last-log-backup", true),
    NUMBER_OF_POLICES("munOfPoliciesColumn","Labels.sql-safe.databases.number-of-policies", true),
    SPACE_USED("spaceUsedColumn","Labels.sql-safe.databases.space-used", true),
    ACTIONS("actionsColumn", "Labels.sql-safe.databases.actions", false),
    POLICY_NAME("policyNameColumn","Labels.sql-safe.databases.policy-name",false);

    private final String columnId;
    private String labelKey;
    private boolean sortable;

    DatabasesColumns(String columnId, String labelKey, boolean sortable) {
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
    }

    public String getColumnId () {
        return columnId;
    }

    public String getLabelKey () { return labelKey; }

    public boolean isSortable () {
        return sortable;
    }

    /**
     * Returns the column id, not the constant name, so string conversion gives values such as
     * instanceNameColumn.
     */
    @Override
    public String toString() {
        return this.columnId;
    }
}
