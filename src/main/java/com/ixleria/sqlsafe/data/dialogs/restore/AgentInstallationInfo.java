/*
 * Adds install-log and stored-procedure options to the inherited agent installation settings;
 * unknown JSON properties are skipped during deserialization.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentInstallationInfo extends AgentInstallationXpsInfo {
    @JsonProperty("IncludeInstallLog")
    private boolean includeInstallLog;

    private boolean installStoredProcedure;

    public boolean isIncludeInstallLog() {
        return includeInstallLog;
    }

    public void setIncludeInstallLog(boolean includeInstallLog) {
        this.includeInstallLog = includeInstallLog;
    }

    public boolean isInstallStoredProcedure() {
        return installStoredProcedure;
    }

    public void setInstallStoredProcedure(boolean installStoredProcedure) {
        this.installStoredProcedure = installStoredProcedure;
    }
}
