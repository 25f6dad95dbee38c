/*
 * Carries a backup policy's options to and from JSON. Backup type, compression and encryption are
 * integer codes, most other options are flags, and a location and a schedule are attached. Two
 * fields stay out of JSON: a password confirmation that the password setter keeps equal to the
 * password, and a data domain flag whose getter computes its value from location, encryption and
 * compression. Turning checksum generation off also clears the ignore-checksum-errors flag and
 * notifies ZK data binding of that change.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;
import com.ixleria.sqlsafe.ui.dialog.backup.LocationType;

import org.zkoss.bind.BindUtils;

/**
 * Unknown JSON keys are skipped, and absent keys leave ints at 0, booleans false and objects null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupOptions {

    /**
     * These int codes are compared with the getId values of LocationType, EncryptionType and
     * CompressionType in isShowDataDomainWarning. The EncryptionType used there comes from the
     * enumerations package.
     */
    @JsonProperty("BackupType")
    private int backupType;
    @JsonProperty("CompressionType")
    private int compressionType;
    @JsonProperty("Encryption")
    private int encryption;
    /**
     * Written through EncryptedStringSerializer rather than as a plain string. Reading uses
     * Jackson's default, since only a serializer is set.
     */
    @JsonProperty("EncryptionPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    private String encryptionPassword;
    @JsonProperty("VerifyBackup")
    private boolean verifyBackup;
    /**
     * Several Java names differ from their JSON keys: generateMaps maps to CrossBladeEnabled,
     * reportTLog to ReportTLogSuccess and transactionLog to TruncateTransactionLog.
     */
    @JsonProperty("CrossBladeEnabled")
    private boolean generateMaps;
    @JsonProperty("ReportTLogSuccess")
    private boolean reportTLog;
    @JsonProperty("IncludeDatabaseLogins")
    private boolean includeDatabaseLogins;
    @JsonProperty("ThreadCount")
    private int threadCount;
    @JsonProperty("TruncateTransactionLog")
    private boolean transactionLog;
    @JsonProperty("GenerateChecksums")
    private boolean generateChecksums;
    @JsonProperty("CopyOnlyBackup")
    private boolean copyOnlyBackup;
    @JsonProperty("IgnoreChecksumErrors")
    private boolean ignoreChecksumErrors;
    @JsonProperty("ReadWriteFileGroups")
    private boolean readWriteFileGroups;
    @JsonProperty("Enabled")
    private boolean enabled;
    @JsonProperty("Location")
    private PolicyLocation location;
    @JsonProperty("Schedule")
    private Schedule schedule;

    @JsonIgnore
    private boolean showDataDomainWarning;

    /**
     * Never read from or written to JSON. It holds only what the password setter copies in or what
     * a later separate call supplies.
     */
    @JsonIgnore
    private String encryptionPasswordConfirmation;

    public int getBackupType() {
        return backupType;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public int getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(int compressionType) {
        this.compressionType = compressionType;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getEncryptionPassword() {
        return encryptionPassword;
    }

    /**
     * Copying into the confirmation gives a deserialized object matching values. Code that sets
     * the confirmation separately must do so after this call, or this call overwrites it.
     */
    public void setEncryptionPassword(String encryptionPassword) {
        this.encryptionPassword = encryptionPassword;
        this.setEncryptionPasswordConfirmation(encryptionPassword);
    }

    public String getEncryptionPasswordConfirmation() {
        return encryptionPasswordConfirmation;
    }

    public void setEncryptionPasswordConfirmation(String encryptionPasswordConfirmation) {
        this.encryptionPasswordConfirmation = encryptionPasswordConfirmation;
    }

    public boolean isVerifyBackup() {
        return verifyBackup;
    }

    public void setVerifyBackup(boolean verifyBackup) {
        this.verifyBackup = verifyBackup;
    }

    public boolean isGenerateMaps() {
        return generateMaps;
    }

    public void setGenerateMaps(boolean generateMaps) {
        this.generateMaps = generateMaps;
    }

    public boolean isReportTLog() {
        return reportTLog;
    }

    public void setReportTLog(boolean reportTLog) {
        this.reportTLog = reportTLog;
    }

    public boolean isIncludeDatabaseLogins() {
        return includeDatabaseLogins;
    }

    public void setIncludeDatabaseLogins(boolean includeDatabaseLogins) {
        this.includeDatabaseLogins = includeDatabaseLogins;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public boolean isTransactionLog() {
        return transactionLog;
    }

    public void setTransactionLog(boolean transactionLog) {
        this.transactionLog = transactionLog;
    }

    public boolean isGenerateChecksums() {
        return generateChecksums;
    }

    /**
     * Clearing this flag forces ignoreChecksumErrors to false and posts a ZK change notice so
     * bound views reread it, while setting it true leaves ignoreChecksumErrors as it was. Jackson
     * calls setters in key order, so GenerateChecksums false after IgnoreChecksumErrors true ends
     * false, while the reverse order keeps true.
     */
    public void setGenerateChecksums(boolean generateChecksums) {
        this.generateChecksums = generateChecksums;
        if (!generateChecksums) {
            ignoreChecksumErrors = false;
            BindUtils.postNotifyChange(null, null, this, "ignoreChecksumErrors");
        }
    }

    public boolean isCopyOnlyBackup() {
        return copyOnlyBackup;
    }

    public void setCopyOnlyBackup(boolean copyOnlyBackup) {
        this.copyOnlyBackup = copyOnlyBackup;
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * isShowDataDomainWarning dereferences this location, so it must be non-null before that
     * getter is called.
     */
    public PolicyLocation getLocation() {
        return location;
    }

    public void setLocation(PolicyLocation location) {
        this.location = location;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * True only when all three match: the location type equals DATA_DOMAIN's id, encryption equals
     * EncryptionType.NONE's id, and compression equals CompressionType.NONE's id. Changing any one
     * of them, such as turning compression on, gives false. A null location throws
     * NullPointerException. The JsonIgnore on the field of the same name keeps this computed value
     * out of Jackson output.
     */
    public boolean isShowDataDomainWarning() {
        return (location.getType() == LocationType.DATA_DOMAIN.getId() &&
                encryption == EncryptionType.NONE.getId() &&
                compressionType == CompressionType.NONE.getId());
    }
}
