package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file of a backup found in the repository or on disk (ShortBackupInfo.Files).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupFile {

    @JsonProperty("FileName")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
