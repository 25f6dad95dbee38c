/*
 * Result that carries a list of short backup records and an error message, read from JSON with
 * unknown keys ignored.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupsFromRepository {
    
    @JsonProperty("Backups")
    private List<ShortBackupInfo> backups;
    
    /**
     * Nothing in this class links the message to the backup list, so callers must check each field
     * on its own.
     */
    @JsonProperty("ErrorMessage")
    private String errorMessage;

    public List<ShortBackupInfo> getBackups() {
        return backups;
    }

    public void setBackups(List<ShortBackupInfo> backups) {
        this.backups = backups;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
