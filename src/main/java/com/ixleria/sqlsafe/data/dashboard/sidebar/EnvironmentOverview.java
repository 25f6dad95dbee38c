/*
 * Carries the environment counts that Jackson reads from the dashboard sidebar payload, one int
 * per JSON key, each with a plain getter and setter. Every field is a primitive int, so a key
 * absent from the payload reads as 0 and a count is never null. The class derives nothing: no
 * total is checked against its parts, and each count is kept exactly as sent. Unknown keys are
 * ignored, so extra keys in the payload do not break the read.
 */
package com.ixleria.sqlsafe.data.dashboard.sidebar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Counts shown in the dashboard's "My environment" section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentOverview {

    /**
     * InstanceCount is read separately from the up, down, critical, warning and not-contacted
     * counts. Nothing here makes those add up to it, so a display that sums them can differ from
     * this total.
     */
    @JsonProperty("InstanceCount")
    private int instanceCount;

    /**
     * Up and down are two independent keys. With InstanceCount 5, InstanceUpCount 3 and
     * InstanceDownCount 1, the object holds exactly those three numbers, and no fourth state is
     * inferred.
     */
    @JsonProperty("InstanceUpCount")
    private int instanceUpCount;

    @JsonProperty("InstanceDownCount")
    private int instanceDownCount;

    @JsonProperty("CriticalInstanceCount")
    private int criticalInstanceCount;

    @JsonProperty("WarningInstanceCount")
    private int warningInstanceCount;

    @JsonProperty("NotContactedInstanceCount")
    private int notContactedInstanceCount;

    /**
     * This count is kept apart from the instance counts above and is never compared with them.
     */
    @JsonProperty("NotContactedBackupAgentCount")
    private int notContactedBackupAgentCount;

    @JsonProperty("DatabaseCount")
    private int databaseCount;

    /**
     * The failed-backup and failed-restore counts are separate keys. Nothing here merges them or
     * removes databases that appear in both.
     */
    @JsonProperty("DatabaseCountWithFailedBackup")
    private int databaseCountWithFailedBackup;

    @JsonProperty("DatabaseCountWithFailedRestore")
    private int databaseCountWithFailedRestore;

    /**
     * PolicyCount, RestorePolicyCount and LogShippingPolicyCount are three separate keys, each
     * read as given with no relation checked between them.
     */
    @JsonProperty("PolicyCount")
    private int policyCount;

    @JsonProperty("RestorePolicyCount")
    private int restorePolicyCount;

    @JsonProperty("LogShippingPolicyCount")
    private int logShippingPolicyCount;

    public int getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = instanceCount;
    }

    public int getInstanceUpCount() {
        return instanceUpCount;
    }

    public void setInstanceUpCount(int instanceUpCount) {
        this.instanceUpCount = instanceUpCount;
    }

    public int getInstanceDownCount() {
        return instanceDownCount;
    }

    public void setInstanceDownCount(int instanceDownCount) {
        this.instanceDownCount = instanceDownCount;
    }

    public int getCriticalInstanceCount() {
        return criticalInstanceCount;
    }

    public void setCriticalInstanceCount(int criticalInstanceCount) {
        this.criticalInstanceCount = criticalInstanceCount;
    }

    public int getWarningInstanceCount() {
        return warningInstanceCount;
    }

    public void setWarningInstanceCount(int warningInstanceCount) {
        this.warningInstanceCount = warningInstanceCount;
    }

    public int getNotContactedInstanceCount() {
        return notContactedInstanceCount;
    }

    public void setNotContactedInstanceCount(int notContactedInstanceCount) {
        this.notContactedInstanceCount = notContactedInstanceCount;
    }

    public int getNotContactedBackupAgentCount() {
        return notContactedBackupAgentCount;
    }

    public void setNotContactedBackupAgentCount(int notContactedBackupAgentCount) {
        this.notContactedBackupAgentCount = notContactedBackupAgentCount;
    }

    public int getDatabaseCount() {
        return databaseCount;
    }

    public void setDatabaseCount(int databaseCount) {
        this.databaseCount = databaseCount;
    }

    public int getDatabaseCountWithFailedBackup() {
        return databaseCountWithFailedBackup;
    }

    public void setDatabaseCountWithFailedBackup(int databaseCountWithFailedBackup) {
        this.databaseCountWithFailedBackup = databaseCountWithFailedBackup;
    }

    public int getDatabaseCountWithFailedRestore() {
        return databaseCountWithFailedRestore;
    }

    public void setDatabaseCountWithFailedRestore(int databaseCountWithFailedRestore) {
        this.databaseCountWithFailedRestore = databaseCountWithFailedRestore;
    }

    public int getPolicyCount() {
        return policyCount;
    }

    public void setPolicyCount(int policyCount) {
        this.policyCount = policyCount;
    }

    public int getRestorePolicyCount() {
        return restorePolicyCount;
    }

    public void setRestorePolicyCount(int restorePolicyCount) {
        this.restorePolicyCount = restorePolicyCount;
    }

    public int getLogShippingPolicyCount() {
        return logShippingPolicyCount;
    }

    public void setLogShippingPolicyCount(int logShippingPolicyCount) {
        this.logShippingPolicyCount = logShippingPolicyCount;
    }
}
