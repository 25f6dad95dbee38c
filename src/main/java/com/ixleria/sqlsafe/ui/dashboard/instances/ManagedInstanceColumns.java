/*
 * Lists the columns of the managed instances grid, pairing each fixed column id with the resource
 * key of its translated header. Enum constants are single shared instances, so a setLabelKey call
 * changes the key every caller sees in the running application.
 */
package com.ixleria.sqlsafe.ui.dashboard.instances;

public enum ManagedInstanceColumns {
    STATUS("instanceStatus", "Labels.sql-safe.status"),
    NAME("instanceName", "Labels.sql-safe-dashboard.widget-managed-instances.name"),
    SQL_SERVER_VERSION("serverVersion", "Labels.sql-safe-dashboard.widget-managed-instances.sqlserver-version"),
    STATUS_TEXT("statusText", "Labels.sql-safe.status-text"),
    INSTANCES_COVERED("instancesCovered", "Labels.sql-safe.policies.instances"),
    NUM_OF_DBS("databases", "Labels.sql-safe-dashboard.widget-managed-instances.databases"),
    NUM_OF_POLICIES("policies", "Labels.sql-safe-dashboard.widget-managed-instances.num-of-policies"),
    NUM_OF_FAILURES("failedOperations", "Labels.sql-safe-dashboard.widget-managed-instances.num-of-operations");

    private final String columnId;
    private String labelKey;

    ManagedInstanceColumns(String columnId, String labelKey) {
        this.columnId = columnId;
        this.labelKey = labelKey;

    }

    public String getColumnId() {
        return columnId;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }
}
