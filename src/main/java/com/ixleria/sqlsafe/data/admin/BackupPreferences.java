/*
 * Holds backup defaults exchanged as JSON, where several settings travel as plain ints or booleans
 * while callers work with enums. For compression, encryption and overwrite behavior the class
 * keeps both forms: Jackson fills the JSON form, the enum form is marked ignored and built lazily
 * from it on first read, and the enum setters write both forms at once. Total retry time is stored
 * in seconds and exposed in minutes by conversion in both directions. Unknown keys are skipped on
 * read.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupPreferences {

    @JsonProperty("BackupUseCrossBlade")
    private boolean backupUseCrossBlade;

    @JsonProperty("BackupIoErrorRetryInterval")
    private long backupIoErrorRetryInterval;

    @JsonProperty("BackupIoErrorRetrySeconds")
    private long backupIoErrorRetrySeconds;

    @JsonProperty("BackupIoErrorTotalRetrySeconds")
    private long backupIoErrorTotalRetrySeconds;
    
    /**
     * Has no JSON key annotation; it is only a cache, recomputed from the seconds field on every
     * getter call.
     */
    private long backupIoErrorTotalRetryMinutes;

    @JsonProperty("BackupIncludeLogins")
    private boolean backupIncludeLogins;

    @JsonProperty("BackupOverwrite")
    private boolean backupOverwrite;

    /**
     * Kept out of JSON; getBackupOverwriteAction derives it from backupOverwrite on first read,
     * and it then stays fixed until setBackupOverwriteAction replaces it.
     */
    @JsonIgnore
    private IfArchiveExistActionType backupOverwriteAction;

    /**
     * Numeric id of the compression setting as it appears in JSON; the enum in
     * backupCompressionLevel is resolved from it.
     */
    @JsonProperty("BackupCompressionLevel")
    private int backupCompressionLevelInt;

    @JsonIgnore
    private CompressionType backupCompressionLevel;

    @JsonProperty("BackupAgentThreads")
    private ThreadNumberEnum backupAgentThreads;

    @JsonProperty("BackupTsmConfigurationFile")
    private String backupTsmConfigurationFile;

    /**
     * Ignored by Jackson like the compression enum; stays null after deserialization until
     * getBackupEncryptionType resolves it from backupEncryptionTypeInt.
     */
    @JsonIgnore
    EncryptionType backupEncryptionType;

    @JsonProperty("BackupEncryptionType")
    private int backupEncryptionTypeInt;

    @JsonProperty("BackupLocation")
    private String backupLocation;

    @JsonProperty("BackupFilenameTemplate")
    private String backupFilenameTemplate;

    @JsonProperty("HightLevel")
    private String backupHighLevel;

    @JsonProperty("LowLevel")
    private String backupLowLevel;

    @JsonProperty("EnableRetry")
    private boolean backupEnableRetry;

    @JsonProperty("ImpersonationUserName")
    public String impersonationUserName;

    /**
     * Passes through EncryptedStringDeserializer when read and EncryptedStringSerializer when
     * written, while the field and its accessors hold the value as given.
     */
    @JsonProperty("ImpersonationPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    public String impersonationPassword;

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

    public BackupPreferences() {
    }

    /**
     * The int arguments are widened to the long fields. Each enum argument also fills its int
     * twin, with null mapped to 0, so a null enum causes no exception here, unlike in the enum
     * setters. The overwrite action, high and low levels, retry flag and impersonation fields are
     * not set and keep their defaults.
     */
    public BackupPreferences(boolean backupUseCrossBlade, int backupIoErrorRetryInterval, int backupIoErrorRetrySeconds,
                             int backupIoErrorTotalRetrySeconds, boolean backupIncludeLogins, boolean backupOverwrite,
                             CompressionType backupCompressionLevel, ThreadNumberEnum backupAgentThreads, String backupTsmConfigurationFile,
                             EncryptionType backupEncryptionType, String backupLocation, String backupFilenameTemplate) {
        this.backupUseCrossBlade = backupUseCrossBlade;
        this.backupIoErrorRetryInterval = backupIoErrorRetryInterval;
        this.backupIoErrorRetrySeconds = backupIoErrorRetrySeconds;
        this.backupIoErrorTotalRetrySeconds = backupIoErrorTotalRetrySeconds;
        this.backupIncludeLogins = backupIncludeLogins;
        this.backupOverwrite = backupOverwrite;
        this.backupCompressionLevel = backupCompressionLevel;
        this.backupCompressionLevelInt = backupCompressionLevel != null ? backupCompressionLevel.getId() : 0;
        this.backupAgentThreads = backupAgentThreads;
        this.backupTsmConfigurationFile = backupTsmConfigurationFile;
        this.backupEncryptionType = backupEncryptionType;
        this.backupEncryptionTypeInt = backupEncryptionType != null ? backupEncryptionType.getId() : 0;
        this.backupLocation = backupLocation;
        this.backupFilenameTemplate = backupFilenameTemplate;
    }

    public boolean isBackupEnableRetry() {
        return backupEnableRetry;
    }

    public void setBackupEnableRetry(boolean backupEnableRetry) {
        this.backupEnableRetry = backupEnableRetry;
    }

    public String getBackupLowLevel() {
        return backupLowLevel;
    }

    public void setBackupLowLevel(String backupLowLevel) {
        this.backupLowLevel = backupLowLevel;
    }

    public String getBackupHighLevel() {
        return backupHighLevel;
    }

    public void setBackupHighLevel(String backupHighLevel) {
        this.backupHighLevel = backupHighLevel;
    }

    public String getBackupFilenameTemplate() {
        return backupFilenameTemplate;
    }

    public void setBackupFilenameTemplate(String backupFilenameTemplate) {
        this.backupFilenameTemplate = backupFilenameTemplate;
    }

    public String getBackupLocation() {
        return backupLocation;
    }

    public void setBackupLocation(String backupLocation) {
        this.backupLocation = backupLocation;
    }

    public EncryptionType getBackupEncryptionType() {
        // Lazy resolution: once set, the enum is returned as is, so a later
        // setBackupEncryptionTypeInt changes only the int and this getter keeps returning the
        // earlier enum.
        if (backupEncryptionType == null) {
            this.backupEncryptionType = EncryptionType.getEncryptionTypeById(backupEncryptionTypeInt);
        }
        return backupEncryptionType;
    }

    public void setBackupEncryptionType(EncryptionType backupEncryptionType) {
        this.backupEncryptionType = backupEncryptionType;
        // Calls getId without a null check, so a null argument throws NullPointerException after
        // the enum field has already been set to null.
        this.backupEncryptionTypeInt = backupEncryptionType.getId();
    }

    public int getBackupEncryptionTypeInt() {
        return backupEncryptionTypeInt;
    }

    public void setBackupEncryptionTypeInt(int backupEncryptionTypeInt) {
        this.backupEncryptionTypeInt = backupEncryptionTypeInt;
    }

    public String getBackupTsmConfigurationFile() {
        return backupTsmConfigurationFile;
    }

    public void setBackupTsmConfigurationFile(String backupTsmConfigurationFile) {
        this.backupTsmConfigurationFile = backupTsmConfigurationFile;
    }

    public ThreadNumberEnum getBackupAgentThreads() {
        return backupAgentThreads;
    }

    public void setBackupAgentThreads(ThreadNumberEnum backupAgentThreads) {
        this.backupAgentThreads = backupAgentThreads;
    }

    public int getBackupCompressionLevelInt() {
        return backupCompressionLevelInt;
    }

    public CompressionType getBackupCompressionLevel() {
        // Resolved once from the int id and cached. The int has no public setter, so outside
        // deserialization the two forms change only through setBackupCompressionLevel, which
        // writes them together.
        if (backupCompressionLevel == null) {
            this.backupCompressionLevel = CompressionType.getCompressionType(backupCompressionLevelInt);
        }
        return backupCompressionLevel;
    }

    public void setBackupCompressionLevel(CompressionType backupCompressionLevel) {
        this.backupCompressionLevel = backupCompressionLevel;
        // As in the encryption setter, a null argument throws NullPointerException at getId.
        this.backupCompressionLevelInt = backupCompressionLevel.getId();
    }

    public boolean isBackupOverwrite() {
        // The flag is re-derived from the action on every call. With JSON BackupOverwrite true and
        // no action set, the first call picks OVERWRITE and stores OVERWRITE.isOverwrite() back
        // into the flag; once an action is cached or set, a value given to setBackupOverwrite is
        // replaced on the next call here.
        this.backupOverwrite = getBackupOverwriteAction().isOverwrite();
        return backupOverwrite;
    }

    public void setBackupOverwrite(boolean backupOverwrite) {
        this.backupOverwrite = backupOverwrite;
    }

    public IfArchiveExistActionType getBackupOverwriteAction() {
        if (backupOverwriteAction == null) {
            // Default when no action has been set: true maps to OVERWRITE and false to APPEND. The
            // choice is cached, so later changes to backupOverwrite do not affect it.
            this.backupOverwriteAction = backupOverwrite ? IfArchiveExistActionType.OVERWRITE : IfArchiveExistActionType.APPEND;
        }
        return backupOverwriteAction;
    }

    public void setBackupOverwriteAction(IfArchiveExistActionType backupOverwriteAction) {
        this.backupOverwriteAction = backupOverwriteAction;
    }

    public boolean isBackupIncludeLogins() {
        return backupIncludeLogins;
    }

    public void setBackupIncludeLogins(boolean backupIncludeLogins) {
        this.backupIncludeLogins = backupIncludeLogins;
    }

    public long getBackupIoErrorTotalRetrySeconds() {
        return backupIoErrorTotalRetrySeconds;
    }

    public void setBackupIoErrorTotalRetrySeconds(long backupIoErrorTotalRetrySeconds) {
        this.backupIoErrorTotalRetrySeconds = backupIoErrorTotalRetrySeconds;
    }

    public long getBackupIoErrorTotalRetryMinutes() {
        // Integer division truncates, so 150 seconds reads as 2 minutes.
        this.backupIoErrorTotalRetryMinutes = backupIoErrorTotalRetrySeconds/60;
        return backupIoErrorTotalRetryMinutes;
    }

    public void setBackupIoErrorTotalRetryMinutes(long backupIoErrorTotalRetryMinutes) {
        this.backupIoErrorTotalRetryMinutes = backupIoErrorTotalRetryMinutes;
        // Seconds become the stored value: 2 minutes stores 120 seconds, so writing back a value
        // read from 150 seconds drops the extra 30.
        this.backupIoErrorTotalRetrySeconds = backupIoErrorTotalRetryMinutes*60;
    }

    public long getBackupIoErrorRetrySeconds() {
        return backupIoErrorRetrySeconds;
    }

    public void setBackupIoErrorRetrySeconds(long backupIoErrorRetrySeconds) {
        this.backupIoErrorRetrySeconds = backupIoErrorRetrySeconds;
    }

    public long getBackupIoErrorRetryInterval() {
        return backupIoErrorRetryInterval;
    }

    public void setBackupIoErrorRetryInterval(long backupIoErrorRetryInterval) {
        this.backupIoErrorRetryInterval = backupIoErrorRetryInterval;
    }

    public boolean isBackupUseCrossBlade() {
        return backupUseCrossBlade;
    }

    public void setBackupUseCrossBlade(boolean backupUseCrossBlade) {
        this.backupUseCrossBlade = backupUseCrossBlade;
    }
}
