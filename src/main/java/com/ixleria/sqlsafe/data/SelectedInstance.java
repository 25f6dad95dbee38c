/*
 * Binds one instance entry of a backup policy from the service's JSON: its id and name, the
 * version strings of SQL Server and of the backup agent, the database selection mode code, and a
 * list of databases whose entries carry their own inclusion flag. Unknown JSON keys are ignored on
 * read.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;

import java.util.List;

/**
 * An instance covered by a backup policy, with the way its databases are chosen
 * (DatabaseType code) and the databases listed for it (IsIncluded marks the chosen ones).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedInstance {

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("InstanceName")
    private String instanceName;

    /**
     * Both versions are kept as the strings the service sends; nothing here parses or compares
     * them.
     */
    @JsonProperty("SQLServerVersion")
    private String sqlServerVersion;

    @JsonProperty("BackupAgentCurrentVersion")
    private String backupAgentCurrentVersion;

    /**
     * A raw int code with no check; it is stored apart from the list, so the two can be set in any
     * order.
     */
    @JsonProperty("DatabaseSelectionMode")
    private int databaseSelectionMode;

    /**
     * May be null when the JSON omits it; the getter and setter hand over the list object itself,
     * so edits through either reach this instance.
     */
    @JsonProperty("SelectedDatabases")
    private List<FullDatabaseInfo> selectedDatabases;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getSqlServerVersion() {
        return sqlServerVersion;
    }

    public void setSqlServerVersion(String sqlServerVersion) {
        this.sqlServerVersion = sqlServerVersion;
    }

    public String getBackupAgentCurrentVersion() {
        return backupAgentCurrentVersion;
    }

    public void setBackupAgentCurrentVersion(String backupAgentCurrentVersion) {
        this.backupAgentCurrentVersion = backupAgentCurrentVersion;
    }

    public int getDatabaseSelectionMode() {
        return databaseSelectionMode;
    }

    public void setDatabaseSelectionMode(int databaseSelectionMode) {
        this.databaseSelectionMode = databaseSelectionMode;
    }

    public List<FullDatabaseInfo> getSelectedDatabases() {
        return selectedDatabases;
    }

    public void setSelectedDatabases(List<FullDatabaseInfo> selectedDatabases) {
        this.selectedDatabases = selectedDatabases;
    }
}
