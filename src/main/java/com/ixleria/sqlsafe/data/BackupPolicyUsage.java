/*
 * Pairs a backup policy guid with a flag that records whether that policy is in use, mapped to
 * JSON.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupPolicyUsage {
    
    @JsonProperty("BackupPolicyGuid")
    private String backupPolicyGuid;
    
    /**
     * The field name starts with a capital letter, and the accessors are isIsUsed and setIsUsed.
     * The JSON key IsUsed comes from this annotation, and the value is false when absent.
     */
    @JsonProperty("IsUsed")
    private boolean IsUsed;

    public String getBackupPolicyGuid() {
        return backupPolicyGuid;
    }

    public void setBackupPolicyGuid(String backupPolicyGuid) {
        this.backupPolicyGuid = backupPolicyGuid;
    }

    public boolean isIsUsed() {
        return IsUsed;
    }

    public void setIsUsed(boolean isUsed) {
        IsUsed = isUsed;
    }
}
