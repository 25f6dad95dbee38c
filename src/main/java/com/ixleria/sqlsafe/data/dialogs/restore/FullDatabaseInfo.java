/*
 * Carries one database's description as exchanged in JSON, plus derived views that are kept out of
 * JSON and used on the restore side. Setting the file list keeps two copies: allDatabaseFiles
 * holds every file as given, while databaseFiles loses the files typed "LOG" and is regrouped into
 * databaseFileGroups by file group name. Lookups by file type read the full copy, so they still
 * see log files. Equality and hashing cover every field, derived ones included, and clone copies
 * the object shallowly, so its lists are shared with the original.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.data.dialogs.backup.FileGroup;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields sent for
 * a database are tolerated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FullDatabaseInfo implements Cloneable {

    /**
     * Divisor for getSizeInMB; a size of 2048 yields 2.0.
     */
    public static final int MB_SIZE = 1024;

    @JsonProperty("InstanceId")
    private int instanceId;
    @JsonProperty("InstanceName")
    private String instanceName;
    @JsonProperty("DatabaseId")
    private int databaseId;
    @JsonProperty("DatabaseName")
    private String databaseName;
    @JsonProperty("RealDatabaseId")
    private int realDatabaseId;
    /**
     * Raw size as received; getSizeInMB derives its result from this value on each call.
     */
    @JsonProperty("Size")
    private double size;
    @JsonIgnore
    private double sizeInMB;
    @JsonProperty("CreateDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date createDate;
    @JsonProperty("LastBackupDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date lastBackupDate;
    @JsonProperty("IsReadOnly")
    private boolean isReadOnly;
    @JsonProperty("SysDb")
    private boolean sysDb;
    @JsonProperty("IsOffline")
    private boolean isOffline;
    @JsonProperty("IsRecovering")
    private boolean isRecovering;
    @JsonProperty("IsLoading")
    private boolean isLoading;
    @JsonProperty("IsStandBy")
    private boolean standBy;
    @JsonProperty("RecoveryMode")
    private String recoveryMode;
    /**
     * Holds only non-log files once setDatabaseFiles has run; the full list lives in
     * allDatabaseFiles.
     */
    @JsonProperty("DatabaseFiles")
    private List<RestDatabaseFile> databaseFiles;
    @JsonProperty("UtcOffset")
    private int utcOffset;
    @JsonProperty("IsIncluded")
    private boolean isIncluded;
    /**
     * Derived from databaseFiles by grouping on file group name; rebuilt in place by each
     * setDatabaseFiles call that passes a non-null list.
     */
    @JsonIgnore
    private List<FileGroup> databaseFileGroups;
    /**
     * Local flag, not serialized; starts false.
     */
    @JsonIgnore
    private boolean disabledForBackup = false;
    /**
     * Follows databaseName whenever setDatabaseName runs, but can be set separately afterward to
     * show a different name.
     */
    @JsonIgnore
    private String databaseShowName;

    /**
     * Copy of the file list taken before log files are removed, so it keeps entries of every type.
     */
    @JsonIgnore
    private List<RestDatabaseFile> allDatabaseFiles;

    /**
     * Removes log files from databaseFiles and groups the rest by file group name into
     * databaseFileGroups. Does nothing when databaseFiles is null, and any earlier groups are then
     * left as they were.
     */
    private void convertDatabaseFilesListToFileGroupList() {
        if (databaseFiles != null) {
            Map<String, List<RestDatabaseFile>> groupMap = new HashMap<>();
            // Log files are collected first and removed after the loop, since removing them while
            // iterating databaseFiles would throw ConcurrentModificationException.
            List<RestDatabaseFile> filesToRemove = new ArrayList<>();
            for (final RestDatabaseFile file: databaseFiles) {
                if (file.getTypeDesc().equals("LOG")) {
                    filesToRemove.add(file);
                }
            }
            // Changes the list object itself, so a caller still holding the list passed to
            // setDatabaseFiles sees the log entries disappear.
            databaseFiles.removeAll(filesToRemove);
            for (final RestDatabaseFile file: databaseFiles) {
                // A HashMap accepts a null key, so files with no file group name end up together
                // in one group. For files in groups PRIMARY, FG1, PRIMARY, the map ends as PRIMARY
                // with two files and FG1 with one.
                List<RestDatabaseFile> filesInMap = groupMap.get(file.getFileGroupName());
                if (filesInMap == null || filesInMap.isEmpty()) {
                    filesInMap = new ArrayList<>();
                    filesInMap.add(file);
                    groupMap.put(file.getFileGroupName(), filesInMap);
                } else {
                    filesInMap.add(file);
                }
            }
            // The existing list is cleared and reused, not replaced, so a reference obtained
            // earlier from getDatabaseFileGroups reflects the new groups.
            if (databaseFileGroups != null) {
                databaseFileGroups.clear();
            } else {
                databaseFileGroups = new ArrayList<>();
            }
            // Group order follows HashMap iteration, not the order in which the files arrived.
            for (final Map.Entry<String, List<RestDatabaseFile>> entry : groupMap.entrySet()) {
                FileGroup fileGroup = new FileGroup(entry.getKey(), entry.getValue());
                databaseFileGroups.add(fileGroup);
            }
        }
    }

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

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Also resets the display name, so a custom databaseShowName must be set after this call to
     * last.
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        this.databaseShowName = databaseName;
    }

    public int getRealDatabaseId() {
        return realDatabaseId;
    }

    public void setRealDatabaseId(int realDatabaseId) {
        this.realDatabaseId = realDatabaseId;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastBackupDate() {
        return lastBackupDate;
    }

    public void setLastBackupDate(Date lastBackupDate) {
        this.lastBackupDate = lastBackupDate;
    }

    /**
     * Returns the same field as isReadOnly; both accessor names read it.
     */
    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public boolean isSysDb() {
        return sysDb;
    }

    public void setSysDb(boolean sysDb) {
        this.sysDb = sysDb;
    }

    public boolean getIsOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public boolean getIsRecovering() {
        return isRecovering;
    }

    public void setRecovering(boolean recovering) {
        isRecovering = recovering;
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public String getRecoveryMode() {
        return recoveryMode;
    }

    public void setRecoveryMode(String recoveryMode) {
        this.recoveryMode = recoveryMode;
    }

    public List<RestDatabaseFile> getDatabaseFiles() {
        return databaseFiles;
    }

    /**
     * Stores the list, snapshots it into allDatabaseFiles, then strips log files from the stored
     * list and rebuilds the groups. The snapshot must come first, or log files would be missing
     * from it. A null list clears databaseFiles but leaves allDatabaseFiles and databaseFileGroups
     * unchanged.
     */
    public void setDatabaseFiles(List<RestDatabaseFile> databaseFiles) {
        this.databaseFiles = databaseFiles;
        if (databaseFiles != null) {
            // A new list, so later removals from databaseFiles do not affect it; the file objects
            // themselves are shared.
            this.allDatabaseFiles = new ArrayList<>(databaseFiles);
        }
        convertDatabaseFilesListToFileGroupList();
    }

    public List<FileGroup> getDatabaseFileGroups() {
        return databaseFileGroups;
    }

    public void setDatabaseFileGroups(List<FileGroup> databaseFileGroups) {
        this.databaseFileGroups = databaseFileGroups;
    }

    /**
     * Computed on each call as size divided by MB_SIZE, so 512 becomes 0.5; the sizeInMB field is
     * not read.
     */
    public double getSizeInMB() {
        return size / MB_SIZE;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public boolean isRecovering() {
        return isRecovering;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isStandBy() {
        return standBy;
    }

    public void setStandBy(boolean standBy) {
        this.standBy = standBy;
    }

    public boolean getDisabledForBackup() {
        return disabledForBackup;
    }

    public void setDisabledForBackup(boolean disabledForBackup) {
        this.disabledForBackup = disabledForBackup;
    }

    public String getDatabaseShowName() {
        return databaseShowName;
    }

    public void setDatabaseShowName(String databaseShowName) {
        this.databaseShowName = databaseShowName;
    }

    public List<RestDatabaseFile> getAllDatabaseFiles() {
        return allDatabaseFiles;
    }

    public void setAllDatabaseFiles(List<RestDatabaseFile> allDatabaseFiles) {
        this.allDatabaseFiles = allDatabaseFiles;
    }


    public int getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }

    public boolean isIncluded() {
        return isIncluded;
    }

    public void setIsIncluded(boolean included) {
        isIncluded = included;
    }

    /**
     * Returns only the database name, which may be null.
     */
    @Override
    public String toString() {
        return databaseName;
    }

    /**
     * Compares every field, including derived ones such as the grouped files and the display name,
     * so two infos for the same database are unequal if their display names differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FullDatabaseInfo that = (FullDatabaseInfo) o;

        if (instanceId != that.instanceId) return false;
        if (databaseId != that.databaseId) return false;
        if (realDatabaseId != that.realDatabaseId) return false;
        if (Double.compare(that.size, size) != 0) return false;
        if (Double.compare(that.sizeInMB, sizeInMB) != 0) return false;
        if (isReadOnly != that.isReadOnly) return false;
        if (sysDb != that.sysDb) return false;
        if (isOffline != that.isOffline) return false;
        if (isRecovering != that.isRecovering) return false;
        if (isLoading != that.isLoading) return false;
        if (standBy != that.standBy) return false;
        if (utcOffset != that.utcOffset) return false;
        if (isIncluded != that.isIncluded) return false;
        if (disabledForBackup != that.disabledForBackup) return false;
        if (instanceName != null ? !instanceName.equals(that.instanceName) : that.instanceName != null) return false;
        if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null) return false;
        if (createDate != null ? !createDate.equals(that.createDate) : that.createDate != null) return false;
        if (lastBackupDate != null ? !lastBackupDate.equals(that.lastBackupDate) : that.lastBackupDate != null) return false;
        if (recoveryMode != null ? !recoveryMode.equals(that.recoveryMode) : that.recoveryMode != null) return false;
        if (databaseFiles != null ? !databaseFiles.equals(that.databaseFiles) : that.databaseFiles != null) return false;
        if (databaseFileGroups != null ? !databaseFileGroups.equals(that.databaseFileGroups) : that.databaseFileGroups != null)
            return false;
        if (databaseShowName != null ? !databaseShowName.equals(that.databaseShowName) : that.databaseShowName != null)
            return false;
        return allDatabaseFiles != null ? allDatabaseFiles.equals(that.allDatabaseFiles) : that.allDatabaseFiles == null;
    }

    /**
     * Mixes the same fields as equals with the usual multiplier 31, folding each double from its
     * 64-bit pattern, so equal objects hash alike. The lists are included, so the hash changes
     * whenever their contents change.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = instanceId;
        result = 31 * result + (instanceName != null ? instanceName.hashCode() : 0);
        result = 31 * result + databaseId;
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + realDatabaseId;
        temp = Double.doubleToLongBits(size);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sizeInMB);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (createDate != null ? createDate.hashCode() : 0);
        result = 31 * result + (lastBackupDate != null ? lastBackupDate.hashCode() : 0);
        result = 31 * result + (isReadOnly ? 1 : 0);
        result = 31 * result + (sysDb ? 1 : 0);
        result = 31 * result + (isOffline ? 1 : 0);
        result = 31 * result + (isRecovering ? 1 : 0);
        result = 31 * result + (isLoading ? 1 : 0);
        result = 31 * result + (standBy ? 1 : 0);
        result = 31 * result + (recoveryMode != null ? recoveryMode.hashCode() : 0);
        result = 31 * result + (databaseFiles != null ? databaseFiles.hashCode() : 0);
        result = 31 * result + utcOffset;
        result = 31 * result + (isIncluded ? 1 : 0);
        result = 31 * result + (databaseFileGroups != null ? databaseFileGroups.hashCode() : 0);
        result = 31 * result + (disabledForBackup ? 1 : 0);
        result = 31 * result + (databaseShowName != null ? databaseShowName.hashCode() : 0);
        result = 31 * result + (allDatabaseFiles != null ? allDatabaseFiles.hashCode() : 0);
        return result;
    }

    /**
     * Object.clone copies fields one to one, so the clone shares the file lists, the group list
     * and the dates with this object; a change to one list shows in both.
     */
    @Override
    public FullDatabaseInfo clone() throws CloneNotSupportedException {
        return (FullDatabaseInfo) super.clone();
    }

    /**
     * Scans allDatabaseFiles, which still holds log files, and returns the first file whose type
     * description equals the type's label. Returns null when nothing matches or no file list was
     * ever set.
     */
    @JsonIgnore
    public RestDatabaseFile getFirstFileByType(final DatabaseFileType fileType) {
        if (getAllDatabaseFiles() != null) {
            for (final RestDatabaseFile databaseFile : getAllDatabaseFiles()) {
                if (databaseFile.getTypeDesc().equals(fileType.getLabel())) {
                    return databaseFile;
                }
            }
        }
        return null;
    }

}
