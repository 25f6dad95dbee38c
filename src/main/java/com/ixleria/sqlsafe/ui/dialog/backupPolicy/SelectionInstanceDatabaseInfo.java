package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

/**
 * An instance, or a database of it (databaseId not null), to preselect in a new backup policy.
 */
public class SelectionInstanceDatabaseInfo {

    private Long instanceId;

    private Long databaseId;

    public SelectionInstanceDatabaseInfo(Long instanceId, Long databaseId) {
        this.instanceId = instanceId;
        this.databaseId = databaseId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public Long getDatabaseId() {
        return databaseId;
    }
}
