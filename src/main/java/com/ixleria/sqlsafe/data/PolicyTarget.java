/*
 * Maps the target options of a restore policy to and from JSON. The two general file locations and
 * the per-file list are separate fields, and nothing in this class derives one from another. The
 * boolean switches are primitives and default to false when absent from the JSON. Unknown
 * properties are skipped when reading.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.common.rest.KeyValue;

import java.util.List;

/**
 * The restore options of a restore policy's target database: its state after the restore
 * (RestorePolicyTargetStepViewModel.DatabaseState code), the file locations
 * (per logical file name) and the restore switches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyTarget {

    /**
     * Stored as a plain int code. Nothing here checks it against the DatabaseState codes, and a
     * missing property reads as 0.
     */
    @JsonProperty("DbState")
    private int dbState;

    /**
     * Set independently of the per-file list below, so changing this path does not update entries
     * already in that list.
     */
    @JsonProperty("DataFileLocation")
    private String dataFileLocation;

    @JsonProperty("LogFileLocation")
    private String logFileLocation;

    /**
     * KeyValue entries, one per logical file name. The list is held and returned by reference, and
     * it is null when the JSON omits it.
     */
    @JsonProperty("DataBaseFileLocations")
    private List<KeyValue> dataBaseFileLocations;

    /**
     * From here on every switch is a primitive boolean, so a missing JSON property reads as false.
     */
    @JsonProperty("DisconnectUsers")
    private boolean disconnectUsers;

    @JsonProperty("RestoreDatabaseLogins")
    private boolean restoreDatabaseLogins;

    @JsonProperty("PreserveReplication")
    private boolean preserveReplication;

    @JsonProperty("KeepCdc")
    private boolean keepCdc;

    @JsonProperty("IgnoreChecksumErrors")
    private boolean ignoreChecksumErrors;

    public int getDbState() {
        return dbState;
    }

    public void setDbState(int dbState) {
        this.dbState = dbState;
    }

    public String getDataFileLocation() {
        return dataFileLocation;
    }

    public void setDataFileLocation(String dataFileLocation) {
        this.dataFileLocation = dataFileLocation;
    }

    public String getLogFileLocation() {
        return logFileLocation;
    }

    public void setLogFileLocation(String logFileLocation) {
        this.logFileLocation = logFileLocation;
    }

    public List<KeyValue> getDataBaseFileLocations() {
        return dataBaseFileLocations;
    }

    public void setDataBaseFileLocations(List<KeyValue> dataBaseFileLocations) {
        this.dataBaseFileLocations = dataBaseFileLocations;
    }

    public boolean isDisconnectUsers() {
        return disconnectUsers;
    }

    public void setDisconnectUsers(boolean disconnectUsers) {
        this.disconnectUsers = disconnectUsers;
    }

    public boolean isRestoreDatabaseLogins() {
        return restoreDatabaseLogins;
    }

    public void setRestoreDatabaseLogins(boolean restoreDatabaseLogins) {
        this.restoreDatabaseLogins = restoreDatabaseLogins;
    }

    public boolean isPreserveReplication() {
        return preserveReplication;
    }

    public void setPreserveReplication(boolean preserveReplication) {
        this.preserveReplication = preserveReplication;
    }

    public boolean isKeepCdc() {
        return keepCdc;
    }

    public void setKeepCdc(boolean keepCdc) {
        this.keepCdc = keepCdc;
    }

    public boolean isIgnoreChecksumErrors() {
        return ignoreChecksumErrors;
    }

    public void setIgnoreChecksumErrors(boolean ignoreChecksumErrors) {
        this.ignoreChecksumErrors = ignoreChecksumErrors;
    }
}
