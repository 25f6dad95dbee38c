/*
 * Models one secondary of a log shipping policy as a Jackson bean and serves as the object its
 * settings dialog edits. Identity fields (server, instance, database, job GUID) sit beside restore
 * options, a nested restore delay and schedule, file access credentials and the initialization
 * settings. The password passes through EncryptedStringSerializer on write and
 * EncryptedStringDeserializer on read, while editable never leaves the client. clone copies the
 * delay and initialization objects but keeps the same schedule reference.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

/**
 * A secondary database of a log shipping policy: where it is, how it is initialized,
 * how and when the log backups are restored to it.
 * The recovery mode is a SecondaryDatabaseSettingsViewModel.DatabaseState code and
 * the initialization an InitializationType code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecondaryDatabase implements Cloneable {

    /**
     * The server id is held as a long while databaseId is an int; keep those widths when copying
     * ids to or from other beans.
     */
    @JsonProperty("ServerId")
    private long serverId;

    @JsonProperty("InstanceName")
    private String instanceName;

    @JsonProperty("DatabaseId")
    private int databaseId;

    @JsonProperty("DatabaseName")
    private String databaseName;

    @JsonProperty("JobGuid")
    private String jobGuid;

    /**
     * Stored as the raw int code, so any value the service sends is accepted without checking.
     */
    @JsonProperty("RecoveryMode")
    private int recoveryMode;

    @JsonProperty("DisconnectUsers")
    private boolean disconnectUsers;

    @JsonProperty("DelayRestores")
    private GracePeriod delayRestores;

    /**
     * Not replaced in clone, so a copy and this object share one Schedule; a change made to that
     * object through the copy shows here as well.
     */
    @JsonProperty("Schedule")
    private Schedule schedule;

    /**
     * The flag and differentLocation are stored independently; a path set earlier stays in
     * differentLocation and is serialized even while this flag is true.
     */
    @JsonProperty("SameLocationAsBackup")
    private boolean sameLocationAsBackup;

    @JsonProperty("DifferentLocation")
    private String differentLocation;

    /**
     * Chooses between the backup agent account and the userName and password below; those two are
     * kept and sent either way.
     */
    @JsonProperty("UseBackupAgentAccount")
    private boolean useBackupAgentAccount;

    @JsonProperty("UserName")
    private String userName;

    /**
     * The field holds the same string the getter and setter exchange; the custom serializer pair
     * converts it only at the JSON boundary.
     */
    @JsonProperty("Password")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    private String password;

    /**
     * InitializationType code for the secondary; databaseInitialization holds its details, and the
     * copy-only flag is a separate field stored next to it.
     */
    @JsonProperty("InitializeDatabase")
    private int initializeDatabase;

    @JsonProperty("InitializeDatabaseCopyOnly")
    private boolean initializeDatabaseCopyOnly;

    @JsonProperty("DatabaseInitialization")
    private DatabaseInitialization databaseInitialization;

    @JsonProperty("UndoFileLocation")
    private String undoFileLocation;

    @JsonProperty("RestoreAlternateDataFileLocation")
    private String restoreAlternateDataFileLocation;

    @JsonProperty("RestoreAlternateLogFileLocation")
    private String restoreAlternateLogFileLocation;

    /** True for a secondary added in this wizard, not yet initialized by the service. */
    @JsonIgnore
    private boolean editable;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getJobGuid() {
        return jobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    public int getRecoveryMode() {
        return recoveryMode;
    }

    public void setRecoveryMode(int recoveryMode) {
        this.recoveryMode = recoveryMode;
    }

    public boolean isDisconnectUsers() {
        return disconnectUsers;
    }

    public void setDisconnectUsers(boolean disconnectUsers) {
        this.disconnectUsers = disconnectUsers;
    }

    public GracePeriod getDelayRestores() {
        return delayRestores;
    }

    public void setDelayRestores(GracePeriod delayRestores) {
        this.delayRestores = delayRestores;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isSameLocationAsBackup() {
        return sameLocationAsBackup;
    }

    public void setSameLocationAsBackup(boolean sameLocationAsBackup) {
        this.sameLocationAsBackup = sameLocationAsBackup;
    }

    public String getDifferentLocation() {
        return differentLocation;
    }

    public void setDifferentLocation(String differentLocation) {
        this.differentLocation = differentLocation;
    }

    public boolean isUseBackupAgentAccount() {
        return useBackupAgentAccount;
    }

    public void setUseBackupAgentAccount(boolean useBackupAgentAccount) {
        this.useBackupAgentAccount = useBackupAgentAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getInitializeDatabase() {
        return initializeDatabase;
    }

    public void setInitializeDatabase(int initializeDatabase) {
        this.initializeDatabase = initializeDatabase;
    }

    public boolean isInitializeDatabaseCopyOnly() {
        return initializeDatabaseCopyOnly;
    }

    public void setInitializeDatabaseCopyOnly(boolean initializeDatabaseCopyOnly) {
        this.initializeDatabaseCopyOnly = initializeDatabaseCopyOnly;
    }

    public DatabaseInitialization getDatabaseInitialization() {
        return databaseInitialization;
    }

    public void setDatabaseInitialization(DatabaseInitialization databaseInitialization) {
        this.databaseInitialization = databaseInitialization;
    }

    public String getUndoFileLocation() {
        return undoFileLocation;
    }

    public void setUndoFileLocation(String undoFileLocation) {
        this.undoFileLocation = undoFileLocation;
    }

    public String getRestoreAlternateDataFileLocation() {
        return restoreAlternateDataFileLocation;
    }

    public void setRestoreAlternateDataFileLocation(String restoreAlternateDataFileLocation) {
        this.restoreAlternateDataFileLocation = restoreAlternateDataFileLocation;
    }

    public String getRestoreAlternateLogFileLocation() {
        return restoreAlternateLogFileLocation;
    }

    public void setRestoreAlternateLogFileLocation(String restoreAlternateLogFileLocation) {
        this.restoreAlternateLogFileLocation = restoreAlternateLogFileLocation;
    }

    /**
     * Because editable is excluded from JSON, a bean read from the service starts with false here
     * and only client code can set it.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * A copy that the settings dialog edits; the delay and the initialization are copied too,
     * so that a cancelled dialog leaves this database as it was.
     */
    @Override
    public SecondaryDatabase clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field-by-field copy: primitives and strings are copied, and
        // every reference field, schedule included, still points at the same object.
        SecondaryDatabase copy = (SecondaryDatabase) super.clone();
        // Gives the copy its own delay object; skipped on null, so a secondary without a delay
        // copies as null.
        if (delayRestores != null) {
            copy.delayRestores = delayRestores.clone();
        }
        // Same for the initialization settings, again keeping null as null.
        if (databaseInitialization != null) {
            copy.databaseInitialization = databaseInitialization.clone();
        }
        return copy;
    }
}
