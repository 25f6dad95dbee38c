package com.ixleria.sqlsafe.data.dashboard;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The Class ManagedInstance is for representing a SQL Server instance being monitored by
 * SQL Safe Backup
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManagedInstance {

    /** The instance id */
    @JsonProperty("InstanceId")
    protected int instanceId;

    /** The enabled flag */
    @JsonProperty("InstanceStatus")
    private boolean enabled;

    /** The name. */
    @JsonProperty("InstanceName")
    private String name;

    /** The server name. */
    @JsonProperty("ServerName")
    private String serverName;

    /** The sql server version. */
    @JsonProperty("SQLServerVersion")
    private String sqlServerVersion;

    /** The status text. */
    @JsonProperty("StatusText")
    private String statusText;

    /** The databases. */
    @JsonProperty("Databases")
    private int databases;

    /** The policies. */
    @JsonProperty("Policies")
    private int policies;

    /** The failed operations. */
    @JsonProperty("FailuredOperations")
    private int failedOperations;

    /**
     * Read from "IsLocal" in the JSON. It does not take part in equals or hashCode.
     */
    @JsonProperty("IsLocal")
    private boolean isLocal;

    /**
     * May be null when the payload has no "BackupAgentCurrentVersion". Objects.hash and
     * Objects.equals accept the null.
     */
    @JsonProperty("BackupAgentCurrentVersion")
    private String backupAgentCurrentVersion;

    /**
     * Gets the instance id.
     *
     * @return the instance id
     */
    public int getInstanceId() {
        return instanceId;
    }

    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the server name.
     *
     * @return the server name
     */
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Gets the sql server version.
     *
     * @return the sql server version
     */
    public String getSqlServerVersion() {
        return sqlServerVersion;
    }

    /**
     * Gets the status text.
     *
     * @return the status text
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * Gets the databases.
     *
     * @return the databases
     */
    public int getDatabases() {
        return databases;
    }

    /**
     * Gets the policies.
     *
     * @return the policies
     */
    public int getPolicies() {
        return policies;
    }

    /**
     * Gets the failed operations.
     *
     * @return the failed operations
     */
    public int getFailedOperations() {
        return failedOperations;
    }

    /**
     * Gets the instance status.
     *
     * @return the instance status
     */
    public ManagedInstanceStatus getStatus() {
        // Registered is always passed as true, so this gives CONNECTED when enabled and ERROR
        // otherwise. It never gives UNKNOWN, because a primitive boolean cannot be null.
        return ManagedInstanceStatus.getInstanceStatus(true, isEnabled());
    }

    /**
     * Sets the instance ID
     * @param id - int - instance id
     */
    public void setInstanceId(int id) {
        this.instanceId = id;
    }

    /**
     * Is local
     * @return boolean
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Setting the IsLocal flag
     * @param local - boolean
     */
    public void setIsLocal(boolean local) {
        this.isLocal = local;
    }

    public String getBackupAgentCurrentVersion() {
        return backupAgentCurrentVersion;
    }

    public void setBackupAgentCurrentVersion(String backupAgentCurrentVersion) {
        this.backupAgentCurrentVersion = backupAgentCurrentVersion;
    }

    //----------------------- Object Methods --------------------------------------------------------------------------

    @JsonIgnore
    @Override
    public int hashCode() {
        // equals and hashCode compare the same nine fields and must be kept in step. serverName
        // and isLocal are left out, so two instances that differ only there are equal and hash
        // alike.
        return Objects.hash(instanceId, enabled, name, sqlServerVersion, statusText, databases, policies,
                failedOperations, backupAgentCurrentVersion);
    }

    @JsonIgnore
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class check means a subclass object never equals a plain ManagedInstance, even
        // with the same field values.
        if (obj == null || getClass() != obj.getClass()) return false;
        ManagedInstance other = (ManagedInstance) obj;
        // Objects.equals boxes the int and boolean fields here. For these types it gives the same
        // result as ==.
        return (Objects.equals(instanceId, other.instanceId) &&
                Objects.equals(enabled, other.enabled) &&
                Objects.equals(name, other.name) &&
                Objects.equals(sqlServerVersion, other.sqlServerVersion) &&
                Objects.equals(statusText, other.statusText) &&
                Objects.equals(databases, other.databases) &&
                Objects.equals(policies, other.policies) &&
                Objects.equals(failedOperations, other.failedOperations) &&
                Objects.equals(backupAgentCurrentVersion, other.backupAgentCurrentVersion));
    }
}
