/*
 * Wraps the reply to a backup download request, skipping unknown keys: an error message, the
 * task's status and the list of backups read.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupInfoWrapper {
    @JsonProperty("ErrorMessage")
    String errorMessage;

    /**
     * Read through the status enum's JsonCreator, so status text that is not one of the ids 0 to 7
     * makes deserialization fail.
     */
    @JsonProperty("Status")
    BackupDownloadTaskStatus taskStatus;

    /**
     * Null when the reply has no Result key.
     */
    @JsonProperty("Result")
    List<BackupInfo> downloadedBackups;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public BackupDownloadTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(BackupDownloadTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<BackupInfo> getDownloadedBackups() {
        return downloadedBackups;
    }

    public void setDownloadedBackups(List<BackupInfo> downloadedBackups) {
        this.downloadedBackups = downloadedBackups;
    }
}
