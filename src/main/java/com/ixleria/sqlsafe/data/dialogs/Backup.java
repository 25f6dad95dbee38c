/*
 * Jackson binds each field through its annotation, so fields and accessors can be renamed, but
 * each annotation string has to match its payload key, including keys spelled unlike their fields.
 * Lists, strings and nested settings have no initial value and stay null when their key is absent,
 * while primitives read as 0 or false. Code that fills the wizard from a returned object must
 * therefore null-check before iterating. Unknown keys are ignored. Two password fields pass
 * through the project's encrypted-string classes, and the two fields marked ignored live only in
 * memory.
 */
package com.ixleria.sqlsafe.data.dialogs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer.LocationTypeBackupWizard;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;

import java.util.List;

/**
 * An ad hoc backup: what the backup wizard fills in and sends to start it, and what the management service returns as the
 * default (or an earlier operation's) settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Backup {

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Description")
    private String description;

    /**
     * Stored as the raw int. This class does not check it against selectedDatabases, so the
     * selection type and the list can disagree if they are set separately.
     */
    @JsonProperty("DatabaseSelectionType")
    private int databaseSelectionType;

    /**
     * This list is null, not empty, when SelectedDatabases is absent, so iterate it only after a
     * null check.
     */
    @JsonProperty("SelectedDatabases")
    private List<FullDatabaseInfo> selectedDatabases;

    /**
     * The enum-typed fields are read and written as their own enum types define, and each stays
     * null when its key is absent.
     */
    @JsonProperty("BackupType")
    private BackupType backupType;

    @JsonProperty("BackupFileType")
    private BackupFileType backupFileType;

    /**
     * CopyOnlyBackup and VerifyBackup are primitive booleans, so a response that omits them yields
     * false rather than an unknown state.
     */
    @JsonProperty("CopyOnlyBackup")
    private boolean copyOnlyBackup;

    @JsonProperty("VerifyBackup")
    private boolean verifyBackup;

    /**
     * LocationType, BackupDestinations and the mirror, TSM, cloud and Azure fields are all held at
     * once. Nothing here clears the settings of a location type that is not chosen, so values from
     * an earlier choice stay in the object and are written with it.
     */
    @JsonProperty("LocationType")
    private LocationTypeBackupWizard locationType;

    @JsonProperty("BackupDestinations")
    private List<String> backupDestinations;

    /**
     * The key is Overwrite, but the value is an IfArchiveExistActionType rather than a boolean.
     * Jackson takes the key from this field's annotation, not from the isOverwrite accessor.
     */
    @JsonProperty("Overwrite")
    private IfArchiveExistActionType overwrite;

    /**
     * The mirror flag and the two mirror paths are separate fields, so turning the flag off leaves
     * the paths in place.
     */
    @JsonProperty("Mirror")
    private boolean mirror;

    @JsonProperty("MirrorDestination1")
    private String mirrorDestination1;

    @JsonProperty("MirrorDestination2")
    private String mirrorDestination2;

    @JsonProperty("FailOnMirrorError")
    private boolean failOnMirrorError;

    /**
     * HightLevel binds only while the annotation string keeps that exact spelling; the field name
     * plays no part in binding.
     */
    @JsonProperty("HightLevel")
    private String hightLevel;

    @JsonProperty("LowLevel")
    private String lowLevel;

    /**
     * The TSM settings are plain strings plus a port; tsmTcpPort reads as 0 when its key is
     * absent.
     */
    @JsonProperty("TsmConfigurationFilename")
    private String tsmConfigurationFilename;

    @JsonProperty("TsmManagementClass")
    private String tsmManagementClass;

    @JsonProperty("TsmClientOwnerName")
    private String tsmClientOwnerName;

    @JsonProperty("TsmClientOwnerPassword")
    private String tsmClientOwnerPassword;

    @JsonProperty("TsmTcpServerAddress")
    private String tsmTcpServerAddress;

    @JsonProperty("TsmTcpPort")
    private int tsmTcpPort;

    /**
     * CloudConfig and AzureConfig map to differently named fields. Both nested settings stay null
     * when their keys are absent.
     */
    @JsonProperty("CloudConfig")
    private CloudSettings cloudSettings;

    @JsonProperty("AzureConfig")
    private AzureCloudSettings azureSettings;

    @JsonProperty("ImpersonationUserName")
    private String impersonationUserName;

    /**
     * Both directions go through the project's encrypted-string classes. The field holds whatever
     * the deserializer returns, and the serializer is applied to it again on write.
     */
    @JsonProperty("ImpersonationPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    private String impersonationPassword;

    /**
     * EnableRetry, RetryInterval, RetrySeconds and TotalRetrySeconds are independent. The class
     * neither checks that the interval or seconds fit within the total nor clears them when retry
     * is off.
     */
    @JsonProperty("EnableRetry")
    private boolean enableRetry;

    @JsonProperty("RetryInterval")
    private int retryInterval;

    @JsonProperty("RetrySeconds")
    private int retrySeconds;

    @JsonProperty("TotalRetrySeconds")
    private int totalRetrySeconds;

    @JsonProperty("CompressionType")
    private CompressionType compressionType;

    /**
     * Holds the encryption for the current file type. safeEncryption and bakEncryption keep the
     * per-type choices, but nothing here copies values between them and this field.
     */
    @JsonProperty("Encryption")
    private EncryptionType encryption;

    /**
     * Only the write side is customised: the value passes through EncryptedStringSerializer when
     * sent, while an incoming EncryptionPassword binds as a plain JSON string.
     */
    @JsonProperty("EncryptionPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    private String encryptionPassword;

    /**
     * The key EncruptionThreadCount is bound as spelled. This int is separate from the
     * ThreadNumberEnum in threadCount, and the two are not kept in step.
     */
    @JsonProperty("EncruptionThreadCount")
    private int encryptionThreadCount;

    @JsonProperty("ThreadCount")
    private ThreadNumberEnum threadCount;

    /** "Remove inactive log entries" of a log backup. */
    @JsonProperty("TruncateTransactionLog")
    private boolean removeInactiveLogs;

    /**
     * The map, login, checksum and file group flags are independent booleans that read as false
     * when their keys are absent.
     */
    @JsonProperty("GenerateMaps")
    private boolean generateMaps;

    @JsonProperty("IncludeDatabaseLogins")
    private boolean includeDatabaseLogins;

    @JsonProperty("GenerateChecksums")
    private boolean generateChecksums;

    @JsonProperty("IgnoreChecksumErrors")
    private boolean ignoreChecksumErrors;

    @JsonProperty("ReadWriteFileGroups")
    private boolean readWriteFileGroups;

    /**
     * NotificationList holds Integer values and Emails holds strings. Both are null when absent
     * and are kept by reference when set.
     */
    @JsonProperty("NotificationList")
    private List<Integer> notificationList;

    @JsonProperty("Emails")
    private List<String> emails;

    /** The encryption last chosen for a SQL Safe (.safe) or native (.bak) backup file, kept while the wizard switches file type. */
    @JsonIgnore
    private EncryptionType safeEncryption;

    @JsonIgnore
    private EncryptionType bakEncryption;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDatabaseSelectionType() {
        return databaseSelectionType;
    }

    public void setDatabaseSelectionType(int databaseSelectionType) {
        this.databaseSelectionType = databaseSelectionType;
    }

    public List<FullDatabaseInfo> getSelectedDatabases() {
        return selectedDatabases;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here and
     * in any JSON written from this object.
     */
    public void setSelectedDatabases(List<FullDatabaseInfo> selectedDatabases) {
        this.selectedDatabases = selectedDatabases;
    }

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

    public boolean isCopyOnlyBackup() {
        return copyOnlyBackup;
    }

    public void setCopyOnlyBackup(boolean copyOnlyBackup) {
        this.copyOnlyBackup = copyOnlyBackup;
    }

    public boolean isVerifyBackup() {
        return verifyBackup;
    }

    public void setVerifyBackup(boolean verifyBackup) {
        this.verifyBackup = verifyBackup;
    }

    public LocationTypeBackupWizard getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeBackupWizard locationType) {
        this.locationType = locationType;
    }

    public List<String> getBackupDestinations() {
        return backupDestinations;
    }

    /**
     * As with selectedDatabases, the list is kept by reference.
     */
    public void setBackupDestinations(List<String> backupDestinations) {
        this.backupDestinations = backupDestinations;
    }

    public IfArchiveExistActionType isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(IfArchiveExistActionType overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public String getMirrorDestination1() {
        return mirrorDestination1;
    }

    public void setMirrorDestination1(String mirrorDestination1) {
        this.mirrorDestination1 = mirrorDestination1;
    }

    public String getMirrorDestination2() {
        return mirrorDestination2;
    }

    public void setMirrorDestination2(String mirrorDestination2) {
        this.mirrorDestination2 = mirrorDestination2;
    }

    public boolean isFailOnMirrorError() {
        return failOnMirrorError;
    }

    public void setFailOnMirrorError(boolean failOnMirrorError) {
        this.failOnMirrorError = failOnMirrorError;
    }

    public String getHightLevel() {
        return hightLevel;
    }

    public void setHightLevel(String hightLevel) {
        this.hightLevel = hightLevel;
    }

    public String getLowLevel() {
        return lowLevel;
    }

    public void setLowLevel(String lowLevel) {
        this.lowLevel = lowLevel;
    }

    public String getTsmConfigurationFilename() {
        return tsmConfigurationFilename;
    }

    public void setTsmConfigurationFilename(String tsmConfigurationFilename) {
        this.tsmConfigurationFilename = tsmConfigurationFilename;
    }

    public String getTsmManagementClass() {
        return tsmManagementClass;
    }

    public void setTsmManagementClass(String tsmManagementClass) {
        this.tsmManagementClass = tsmManagementClass;
    }

    public String getTsmClientOwnerName() {
        return tsmClientOwnerName;
    }

    public void setTsmClientOwnerName(String tsmClientOwnerName) {
        this.tsmClientOwnerName = tsmClientOwnerName;
    }

    public String getTsmClientOwnerPassword() {
        return tsmClientOwnerPassword;
    }

    public void setTsmClientOwnerPassword(String tsmClientOwnerPassword) {
        this.tsmClientOwnerPassword = tsmClientOwnerPassword;
    }

    public String getTsmTcpServerAddress() {
        return tsmTcpServerAddress;
    }

    public void setTsmTcpServerAddress(String tsmTcpServerAddress) {
        this.tsmTcpServerAddress = tsmTcpServerAddress;
    }

    public int getTsmTcpPort() {
        return tsmTcpPort;
    }

    public void setTsmTcpPort(int tsmTcpPort) {
        this.tsmTcpPort = tsmTcpPort;
    }

    public CloudSettings getCloudSettings() {
        return cloudSettings;
    }

    public void setCloudSettings(CloudSettings cloudSettings) {
        this.cloudSettings = cloudSettings;
    }

    public AzureCloudSettings getAzureSettings() {
        return azureSettings;
    }

    public void setAzureSettings(AzureCloudSettings azureSettings) {
        this.azureSettings = azureSettings;
    }

    public String getImpersonationUserName() {
        return impersonationUserName;
    }

    public void setImpersonationUserName(String impersonationUserName) {
        this.impersonationUserName = impersonationUserName;
    }

    public String getImpersonationPassword() {
        return impersonationPassword;
    }

    public void setImpersonationPassword(String impersonationPassword) {
        this.impersonationPassword = impersonationPassword;
    }

    public boolean isEnableRetry() {
        return enableRetry;
    }

    public void setEnableRetry(boolean enableRetry) {
        this.enableRetry = enableRetry;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getRetrySeconds() {
        return retrySeconds;
    }

    public void setRetrySeconds(int retrySeconds) {
        this.retrySeconds = retrySeconds;
    }

    public int getTotalRetrySeconds() {
        return totalRetrySeconds;
    }

    public void setTotalRetrySeconds(int totalRetrySeconds) {
        this.totalRetrySeconds = totalRetrySeconds;
    }

    public CompressionType getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(CompressionType compressionType) {
        this.compressionType = compressionType;
    }

    public EncryptionType getEncryption() {
        return encryption;
    }

    public void setEncryption(EncryptionType encryption) {
        this.encryption = encryption;
    }

    public String getEncryptionPassword() {
        return encryptionPassword;
    }

    public void setEncryptionPassword(String encryptionPassword) {
        this.encryptionPassword = encryptionPassword;
    }

    public int getEncryptionThreadCount() {
        return encryptionThreadCount;
    }

    public void setEncryptionThreadCount(int encryptionThreadCount) {
        this.encryptionThreadCount = encryptionThreadCount;
    }

    public ThreadNumberEnum getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(ThreadNumberEnum threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Serialized under TruncateTransactionLog, not under the accessor's name.
     */
    public boolean isRemoveInactiveLogs() {
        return removeInactiveLogs;
    }

    public void setRemoveInactiveLogs(boolean removeInactiveLogs) {
        this.removeInactiveLogs = removeInactiveLogs;
    }

    public boolean isGenerateMaps() {
        return generateMaps;
    }

    public void setGenerateMaps(boolean generateMaps) {
        this.generateMaps = generateMaps;
    }

    public boolean isIncludeDatabaseLogins() {
        return includeDatabaseLogins;
    }

    public void setIncludeDatabaseLogins(boolean includeDatabaseLogins) {
        this.includeDatabaseLogins = includeDatabaseLogins;
    }

    public boolean isGenerateChecksums() {
        return generateChecksums;
    }

    public void setGenerateChecksums(boolean generateChecksums) {
        this.generateChecksums = generateChecksums;
    }

    public boolean isIgnoreChecksumErrors() {
        return ignoreChecksumErrors;
    }

    public void setIgnoreChecksumErrors(boolean ignoreChecksumErrors) {
        this.ignoreChecksumErrors = ignoreChecksumErrors;
    }

    public boolean isReadWriteFileGroups() {
        return readWriteFileGroups;
    }

    public void setReadWriteFileGroups(boolean readWriteFileGroups) {
        this.readWriteFileGroups = readWriteFileGroups;
    }

    public List<Integer> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<Integer> notificationList) {
        this.notificationList = notificationList;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    /**
     * Never serialized, so a Backup read from JSON holds null here until setSafeEncryption is
     * called.
     */
    public EncryptionType getSafeEncryption() {
        return safeEncryption;
    }

    public void setSafeEncryption(EncryptionType safeEncryption) {
        this.safeEncryption = safeEncryption;
    }

    public void setBakEncryption(EncryptionType bakEncryption) {
        this.bakEncryption = bakEncryption;
    }
}
