/*
 * Carries a brief backup record between JSON and Java. Jackson fills each field from the
 * capitalized key named in its annotation, and the getters and setters give plain access with no
 * checks or derived values. Unknown keys in the payload are skipped rather than failing the read.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShortBackupInfo {

    @JsonProperty("BackupType")
    private int backupType;

    /**
     * The start time is read through DataContractDateDeserializer and written through
     * DataContractUtcDateSerializer instead of Jackson's default Date handling.
     */
    @JsonProperty("StartDatetime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date startDatetime;

    @JsonProperty("EncryptionType")
    private int encryptionType;

    @JsonProperty("Files")
    private List<BackupFile> files;

    /**
     * Boxed Integer, so an absent or null Index stays null, while the int fields fall back to 0.
     */
    @JsonProperty("Index")
    private Integer index;

    public ShortBackupInfo() {
    }

    public int getBackupType() {
        return backupType;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }


    public Date getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    public List<BackupFile> getFiles() {
        return files;
    }

    public void setFiles(List<BackupFile> files) {
        this.files = files;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
