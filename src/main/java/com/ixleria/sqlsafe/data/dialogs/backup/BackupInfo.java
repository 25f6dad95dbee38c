/*
 * Carries the metadata of one backup, read from JSON through Jackson property names that start
 * with a capital letter. It covers backup type, timing, storage, log sequence numbers, backup set
 * and stripe details, and the file lists. Almost every member is a plain getter and setter pair
 * with no checks. The encryption password is the one field kept out of JSON, so callers supply it
 * through its setter.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.cwf.model.Setting;
import com.ixleria.sqlsafe.data.dialogs.restore.ActionFile;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.StorageType;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing the read. An absent key leaves its field at the
 * Java default, so int fields read 0, booleans false and objects null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupInfo {

    /**
     * This BackupType and the EncryptionType below come from the ui.dialog.backup package, not the
     * enumerations package.
     */
    @JsonProperty("BackupType")
    private BackupType backupType;

    @JsonProperty("BackupFileType")
    private BackupFileType backupFileType;

    /**
     * Reading and writing the start time go through the DataContract date deserializer and the UTC
     * serializer, so the wire format is whatever those two classes define, not Jackson's default
     * date handling.
     */
    @JsonProperty("StartDatetime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date startDatetime;

    @JsonProperty("BackupVersion")
    private String backupVersion;

    /**
     * This is a typed enum, while BackupOptions keeps its encryption as an int code compared
     * against the EncryptionType in the enumerations package.
     */
    @JsonProperty("EncryptionType")
    private EncryptionType encryptionType;

    /**
     * Storage is held as a raw int, separate from the StorageType enum read from its own key. Each
     * is set independently, and nothing here checks that they agree.
     */
    @JsonProperty("Storage")
    private int storage;

    @JsonProperty("CrossbladeEnabled")
    private boolean crossbladeEnabled;

    @JsonProperty("DatabaseName")
    private String databaseName;

    @JsonProperty("IncludeLogins")
    private boolean includeLogins;

    /**
     * Storage options arrive both as this single string and as the list of Setting entries under
     * StorageOptionsDictionary, and each is kept exactly as read.
     */
    @JsonProperty("StorageOptions")
    private String storageOptions;

    /**
     * List fields keep whatever reference Jackson or a caller supplies and stay null when the key
     * is absent, so callers iterating them need a null check.
     */
    @JsonProperty("Files")
    private List<ActionFile> files;

    @JsonProperty("DatabaseFiles")
    private List<DatabaseFileInfo> databaseFiles;

    @JsonProperty("StorageOptionsDictionary")
    private List<Setting> storageOptionsDictionary;

    @JsonProperty("ActionId")
    private int actionId;

    @JsonProperty("BackupSetGuid")
    private String backupSetGuid;

    @JsonProperty("BackupSetName")
    private String backupSetName;

    @JsonProperty("BackupSetDescription")
    private String backupSetDescription;

    @JsonProperty("BackupSetIndex")
    private int backupSetIndex;

    @JsonProperty("StorageIdentifier")
    private String storageIdentifier;

    /**
     * LSN values use BigInteger so large numbers keep full precision. FirstLsnString and
     * LastLsnString come from separate keys and are not derived from these numbers.
     */
    @JsonProperty("FirstLsn")
    private BigInteger firstLsn;

    @JsonProperty("LastLsn")
    private BigInteger lastLsn;

    @JsonProperty("CheckpointLsn")
    private BigInteger checkpointLsn;

    @JsonProperty("DatabaseBackupLsn")
    private BigInteger databaseBackupLsn;

    @JsonProperty("SqlServerName")
    private String sqlServerName;

    @JsonProperty("FirstLsnString")
    private String firstLsnString;

    @JsonProperty("LastLsnString")
    private String lastLsnString;

    @JsonProperty("StorageType")
    private StorageType storageType;

    /**
     * The Java name says Guid, but the JSON key is StripeSet. Renaming the annotation changes
     * which key is read.
     */
    @JsonProperty("StripeSet")
    private String stripeSetGuid;

    /**
     * The stripe child count, this file's stripe number and the striped file name list are
     * independent values, and no code here ties the count to the list size.
     */
    @JsonProperty("NumberOfStripeChildren")
    private int numberOfStripeChildren;

    @JsonProperty("StripeFileNumber")
    private int stripeFileNumber;

    @JsonProperty("StripedBackupFiles")
    private List<String> stripedBackupFiles;

    /**
     * Excluded from JSON in both directions, so it is null after deserialization until a caller
     * sets it, and it is never written out.
     */
    @JsonIgnore
    private String encryptionPassword;

    public BackupType getBackupType() {
        return backupType;
    }

    public void setBackupType(BackupType backupType) {
        this.backupType = backupType;
    }

    public BackupFileType getBackupFileType() {
        return backupFileType;
    }

    public void setBackupFileType(BackupFileType backupFileType) {
        this.backupFileType = backupFileType;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getBackupVersion() {
        return backupVersion;
    }

    public void setBackupVersion(String backupVersion) {
        this.backupVersion = backupVersion;
    }

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(EncryptionType encryptionType) {
        this.encryptionType = encryptionType;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public boolean isCrossbladeEnabled() {
        return crossbladeEnabled;
    }

    public void setCrossbladeEnabled(boolean crossbladeEnabled) {
        this.crossbladeEnabled = crossbladeEnabled;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public boolean isIncludeLogins() {
        return includeLogins;
    }

    public void setIncludeLogins(boolean includeLogins) {
        this.includeLogins = includeLogins;
    }

    public String getStorageOptions() {
        return storageOptions;
    }

    public void setStorageOptions(String storageOptions) {
        this.storageOptions = storageOptions;
    }

    public List<ActionFile> getFiles() {
        return files;
    }

    public void setFiles(List<ActionFile> files) {
        this.files = files;
    }

    public List<DatabaseFileInfo> getDatabaseFiles() {
        return databaseFiles;
    }

    public void setDatabaseFiles(List<DatabaseFileInfo> databaseFiles) {
        this.databaseFiles = databaseFiles;
    }

    public List<Setting> getStorageOptionsDictionary() {
        return storageOptionsDictionary;
    }

    public void setStorageOptionsDictionary(List<Setting> storageOptionsDictionary) {
        this.storageOptionsDictionary = storageOptionsDictionary;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getBackupSetGuid() {
        return backupSetGuid;
    }

    public void setBackupSetGuid(String backupSetGuid) {
        this.backupSetGuid = backupSetGuid;
    }

    public String getBackupSetName() {
        return backupSetName;
    }

    public void setBackupSetName(String backupSetName) {
        this.backupSetName = backupSetName;
    }

    public String getBackupSetDescription() {
        return backupSetDescription;
    }

    public void setBackupSetDescription(String backupSetDescription) {
        this.backupSetDescription = backupSetDescription;
    }

    public int getBackupSetIndex() {
        return backupSetIndex;
    }

    public void setBackupSetIndex(int backupSetIndex) {
        this.backupSetIndex = backupSetIndex;
    }

    public String getStorageIdentifier() {
        return storageIdentifier;
    }

    public void setStorageIdentifier(String storageIdentifier) {
        this.storageIdentifier = storageIdentifier;
    }

    public String getEncryptionPassword() {
        return encryptionPassword;
    }

    public void setEncryptionPassword(String encryptionPassword) {
        this.encryptionPassword = encryptionPassword;
    }

    /**
     * Returns null when the FirstLsn key was absent from the JSON.
     */
    public BigInteger getFirstLsn() {
        return firstLsn;
    }

    public void setFirstLsn(BigInteger firstLsn) {
        this.firstLsn = firstLsn;
    }

    public BigInteger getLastLsn() {
        return lastLsn;
    }

    public void setLastLsn(BigInteger lastLsn) {
        this.lastLsn = lastLsn;
    }

    public BigInteger getCheckpointLsn() {
        return checkpointLsn;
    }

    public void setCheckpointLsn(BigInteger checkpointLsn) {
        this.checkpointLsn = checkpointLsn;
    }

    public BigInteger getDatabaseBackupLsn() {
        return databaseBackupLsn;
    }

    public void setDatabaseBackupLsn(BigInteger databaseBackupLsn) {
        this.databaseBackupLsn = databaseBackupLsn;
    }

    public String getSqlServerName() {
        return sqlServerName;
    }

    public void setSqlServerName(String sqlServerName) {
        this.sqlServerName = sqlServerName;
    }

    public String getFirstLsnString() {
        return firstLsnString;
    }

    public void setFirstLsnString(String firstLsnString) {
        this.firstLsnString = firstLsnString;
    }

    public String getLastLsnString() {
        return lastLsnString;
    }

    public void setLastLsnString(String lastLsnString) {
        this.lastLsnString = lastLsnString;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    /**
     * Returns the value read from the StripeSet key.
     */
    public String getStripeSetGuid() {
        return stripeSetGuid;
    }

    public void setStripeSetGuid(String stripeSetGuid) {
        this.stripeSetGuid = stripeSetGuid;
    }

    public int getNumberOfStripeChildren() {
        return numberOfStripeChildren;
    }

    public void setNumberOfStripeChildren(int numberOfStripeChildren) {
        this.numberOfStripeChildren = numberOfStripeChildren;
    }

    public int getStripeFileNumber() {
        return stripeFileNumber;
    }

    public void setStripeFileNumber(int stripeFileNumber) {
        this.stripeFileNumber = stripeFileNumber;
    }

    /**
     * Returns the stored list reference, not a copy, so changes made through it show up in this
     * object.
     */
    public List<String> getStripedBackupFiles() {
        return stripedBackupFiles;
    }

    public void setStripedBackupFiles(List<String> stripedBackupFiles) {
        this.stripedBackupFiles = stripedBackupFiles;
    }
}
