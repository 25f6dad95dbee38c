/*
 * Gathers the options of a database restore request for JSON serialization and keeps the dialog's
 * ZK list models alongside them. Two getters ignore their backing fields and build their results
 * from those models: the chosen backups come from the selection in backupsModel, and the
 * restore-as file list comes from restoreAsFilesSettingsModel. Those models therefore have to be
 * set before the object is serialized or those getters are called. Setting the restore-as model
 * also derives changePath from its first entry.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.cwf.model.Setting;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class RestRestoreDatabase {
    /**
     * Replacement text used when cutting the file name off a path in
     * setRestoreAsFilesSettingsModel.
     */
    private static final String EMPTY_STRING = "";

    @JsonProperty("ChoosedBackups")
    private List<CustomSetting> choosedBackupsSettings;

    /**
     * Starts as an empty list, so an unset value serializes as [] and not null.
     */
    @JsonProperty("EncryptionPasswords")
    private List<Setting> encryptionPasswordsSettings = new ArrayList<>();

    @JsonProperty("EncryptionPasswordsEncrypted")
    private List<Setting> vdbPasswordsEncryption;

    @JsonProperty("RestoreAsFiles")
    private List<Setting> restoreAsFilesSettings;

    /**
     * Defaults to normal restore, which goes out in JSON as false.
     */
    @JsonProperty("InstantRestoreEnabled")
    private InstantRestoreEnum instantRestoreEnabled = InstantRestoreEnum.NORMAL_RESTORE;

    @JsonProperty("RecoveryState")
    private RestorableDatabaseRecoveryStateEnum recoveryState;

    @JsonProperty("UndoFile")
    private String undoFile;

    @JsonProperty("UsePointInTime")
    private boolean usePointInTime;

    @JsonProperty("PointInTime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date pointInTime;

    @JsonProperty("RestoreReplace")
    private boolean restoreReplace;

    @JsonProperty("ContinueAfterError")
    private boolean continueAfterError;

    @JsonProperty("KeepReplication")
    private boolean keepReplication;

    @JsonProperty("IncludeLogins")
    private boolean includeLogins;

    @JsonProperty("RestoreAsName")
    private String restoreAsName;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("KeepCdc")
    private boolean keepCdc;

    /**
     * Folder prefix derived from the first restore-as file; kept out of JSON.
     */
    @JsonIgnore
    private String changePath;

    /**
     * The UI models from here on are excluded from JSON; the getters of two serialized lists read
     * from them instead.
     */
    @JsonIgnore
    private ListModelList<BackupInfo> backupsModel;

    @JsonIgnore
    private ListModelList<CustomSetting> choosedBackupsSettingsModel;

    @JsonIgnore
    private ListModelList<CustomSetting> encryptionPasswordsSettingsModel;

    @JsonIgnore
    private ListModelList<Setting> restoreAsFilesSettingsModel;

    @JsonIgnore
    private boolean choosedNativeBackup;

    /**
     * Builds the list afresh on each call from the current selection in backupsModel, sorted
     * oldest first by start time, and turns each backup into a setting of its backup set GUID and
     * index. The choosedBackupsSettings field is not read, and backupsModel must be set.
     */
    public List<CustomSetting> getChoosedBackupsSettings() {
        final List<CustomSetting> selectedBackupSettings = new ArrayList<>();
        final List<BackupInfo> sortedBackups = new ArrayList<>();
        // The selection is copied into a new list so that sorting does not reorder the model's own
        // selection.
        sortedBackups.addAll(backupsModel.getSelection());
        Collections.sort(sortedBackups, new Comparator<BackupInfo>() {
            public int compare(BackupInfo b1, BackupInfo b2) {
                // Ascending comparison puts the earliest backup first, so a backup started earlier
                // precedes one started later.
                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
            }
        });
        for (BackupInfo info : sortedBackups) {
            CustomSetting setting = new CustomSetting(info.getBackupSetGuid(), info.getBackupSetIndex());
            selectedBackupSettings.add(setting);
        }
        return selectedBackupSettings;
    }

    public void setChoosedBackupsSettings(List<CustomSetting> choosedBackupsSettings) {
        this.choosedBackupsSettings = choosedBackupsSettings;
    }

    public List<Setting> getEncryptionPasswordsSettings() {
        return encryptionPasswordsSettings;
    }

    public void setEncryptionPasswordsSettings(List<Setting> encryptionPasswordsSettings) {
        this.encryptionPasswordsSettings = encryptionPasswordsSettings;
    }

    public InstantRestoreEnum getInstantRestoreEnabled() {
        return instantRestoreEnabled;
    }

    public void setInstantRestoreEnabled(InstantRestoreEnum instantRestoreEnabled) {
        this.instantRestoreEnabled = instantRestoreEnabled;
    }

    public RestorableDatabaseRecoveryStateEnum getRecoveryState() {
        return recoveryState;
    }

    public void setRecoveryState(RestorableDatabaseRecoveryStateEnum recoveryState) {
        this.recoveryState = recoveryState;
    }

    public String getUndoFile() {
        return undoFile;
    }

    public void setUndoFile(String undoFile) {
        this.undoFile = undoFile;
    }

    public boolean isUsePointInTime() {
        return usePointInTime;
    }

    public void setUsePointInTime(boolean usePointInTime) {
        this.usePointInTime = usePointInTime;
    }

    /**
     * Falls back to the current time when no point in time is set. Each such call creates a new
     * Date, so two calls can return different instants.
     */
    public Date getPointInTime() {
        if (pointInTime == null) {
            return new Date();
        } else {
            return pointInTime;
        }
    }

    public void setPointInTime(Date pointInTime) {
        this.pointInTime = pointInTime;
    }

    public boolean isRestoreReplace() {
        return restoreReplace;
    }

    public void setRestoreReplace(boolean restoreReplace) {
        this.restoreReplace = restoreReplace;
    }

    public boolean isContinueAfterError() {
        return continueAfterError;
    }

    public void setContinueAfterError(boolean continueAfterError) {
        this.continueAfterError = continueAfterError;
    }

    public boolean isKeepReplication() {
        return keepReplication;
    }

    public void setKeepReplication(boolean keepReplication) {
        this.keepReplication = keepReplication;
    }

    public boolean isKeepCdc() {
        return keepCdc;
    }

    public void setKeepCdc(boolean keepCdc) {
        this.keepCdc = keepCdc;
    }

    public boolean isIncludeLogins() {
        return includeLogins;
    }

    public void setIncludeLogins(boolean includeLogins) {
        this.includeLogins = includeLogins;
    }

    public String getRestoreAsName() {
        return restoreAsName;
    }

    public void setRestoreAsName(String restoreAsName) {
        this.restoreAsName = restoreAsName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the model's backing list, not the restoreAsFilesSettings field, so the entries held
     * in the dialog model are what get serialized. The model must be set first.
     */
    public List<Setting> getRestoreAsFilesSettings() {
        return restoreAsFilesSettingsModel.getInnerList();
    }

    public void setRestoreAsFilesSettings(List<Setting> restoreAsFilesSettings) {
        this.restoreAsFilesSettings = restoreAsFilesSettings;
    }

    public String getChangePath() {
        return changePath;
    }

    public void setChangePath(String changePath) {
        this.changePath = changePath;
    }

    /* Model section */
    public ListModelList<BackupInfo> getBackupsModel() {
        return backupsModel;
    }

    public void setBackupsModel(ListModelList<BackupInfo> backupsModel) {
        this.backupsModel = backupsModel;
    }

    public ListModelList<CustomSetting> getChoosedBackupsSettingsModel() {
        return choosedBackupsSettingsModel;
    }

    public void setChoosedBackupsSettingsModel(ListModelList<CustomSetting> choosedBackupsSettingsModel) {
        this.choosedBackupsSettingsModel = choosedBackupsSettingsModel;
    }

    public ListModelList<CustomSetting> getEncryptionPasswordsSettingsModel() {
        return encryptionPasswordsSettingsModel;
    }

    public void setEncryptionPasswordsSettingsModel(ListModelList<CustomSetting> encryptionPasswordsSettingsModel) {
        this.encryptionPasswordsSettingsModel = encryptionPasswordsSettingsModel;
    }

    public ListModelList<Setting> getRestoreAsFilesSettingsModel() {
        return restoreAsFilesSettingsModel;
    }

    /**
     * Besides storing the model, derives changePath as the folder of the first entry's key by
     * splitting on backslashes and removing the last segment. For C:\Data\db.mdf the last part is
     * db.mdf, and changePath becomes C:\Data\. A key with no backslash yields an empty changePath.
     * The model needs at least one entry, since get(0) on an empty model throws.
     */
    public void setRestoreAsFilesSettingsModel(ListModelList<Setting> restoreAsFilesSettingsModel) {
        this.restoreAsFilesSettingsModel = restoreAsFilesSettingsModel;
        if (restoreAsFilesSettingsModel != null) {
            final String filePath = restoreAsFilesSettingsModel.get(0).getKey();
            // The pattern is a regex for one literal backslash, so forward slashes are not treated
            // as separators.
            final String[] filePathParts = filePath.split("\\\\");
            final String lastfilePathPart = filePathParts[filePathParts.length - 1];
            this.changePath = filePath.replace(lastfilePathPart, EMPTY_STRING);
        }
    }

    public List<Setting> getVdbPasswordsEncryption() {
        return vdbPasswordsEncryption;
    }

    public void setVdbPasswordsEncryption(List<Setting> vdbPasswordsEncryption) {
        this.vdbPasswordsEncryption = vdbPasswordsEncryption;
    }

    public boolean isChoosedNativeBackup() {
        return choosedNativeBackup;
    }

    public void setChoosedNativeBackup(boolean choosedNativeBackup) {
        this.choosedNativeBackup = choosedNativeBackup;
    }
}
