/*
 * Holds a set of TSM settings as JSON-mapped strings, each bound to the exact key in its
 * annotation, with unknown keys ignored on read. No value is parsed or checked, so RemoveOldFiles
 * stays text and a missing key leaves its field null.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TsmConfig {

    @JsonProperty("ConfigurationFile")
    private String configurationFile;

    /**
     * The key is matched exactly as written, HightLevel, which is also the key BackupPreferences
     * binds to backupHighLevel; changing the spelling on one side only would make the two classes
     * read different keys.
     */
    @JsonProperty("HightLevel")
    private String hightLevel;

    @JsonProperty("LowLevel")
    private String lowLevel;

    @JsonProperty("ManagementClass")
    private String managementClass;

    @JsonProperty("RemoveOldFiles")
    private String removeOldFiles;

    public TsmConfig() {
    }

    public String getConfigurationFile() {
        return configurationFile;
    }

    public void setConfigurationFile(String configurationFile) {
        this.configurationFile = configurationFile;
    }

    public String getHightLevel() {
        return hightLevel;
    }

    public void setHightLevel(String hightLevel) {
        this.hightLevel = hightLevel;
    }

    public String getLowLevel() {
        return lowLevel;
    }

    public void setLowLevel(String lowLevel) {
        this.lowLevel = lowLevel;
    }

    public String getManagementClass() {
        return managementClass;
    }

    public void setManagementClass(String managementClass) {
        this.managementClass = managementClass;
    }

    public String getRemoveOldFiles() {
        return removeOldFiles;
    }

    public void setRemoveOldFiles(String removeOldFiles) {
        this.removeOldFiles = removeOldFiles;
    }
}
