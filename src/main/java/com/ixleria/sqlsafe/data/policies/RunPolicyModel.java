package com.ixleria.sqlsafe.data.policies;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Runs a policy now (PolicyType code 1 backup, 2 log shipping, 3 restore).
 * Backup type: 0 full, 1 differential, 2 log, -1 none; log policy type: 0 backup, 1 restore, -1 none.
 */
public class RunPolicyModel {

    @JsonProperty("PolicyId")
    private int policyId;

    @JsonProperty("PolicyType")
    private int policyType;

    @JsonProperty("BackupType")
    private int backupType;

    @JsonProperty("LogPolicyType")
    private int logPolicyType;

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public int getPolicyType() {
        return policyType;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }

    public int getBackupType() {
        return backupType;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public int getLogPolicyType() {
        return logPolicyType;
    }

    public void setLogPolicyType(int logPolicyType) {
        this.logPolicyType = logPolicyType;
    }
}
