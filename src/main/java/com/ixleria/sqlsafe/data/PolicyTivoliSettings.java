/*
 * Maps the Tivoli settings of a policy location to and from JSON, with PascalCase property names
 * fixed by the annotations. Unknown properties are skipped when reading. It nests a GracePeriod
 * for removing old files and a list of TSM file names.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Tivoli Storage Manager (tape) settings of a policy location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyTivoliSettings {

    @JsonProperty("ConfigurationFile")
    private String configurationFile;

    /**
     * The JSON key HightLevel is fixed by the annotation. Jackson pairs this field with
     * getHightLevel and setHightLevel through their shared name, so renaming the field without
     * them would split it into two JSON properties.
     */
    @JsonProperty("HightLevel")
    private String hightLevel;

    @JsonProperty("LowLevel")
    private String lowLevel;

    @JsonProperty("ManagementClass")
    private String managementClass;

    /**
     * A GracePeriod of its own, separate from those on PolicyLocation, with no enabled flag beside
     * it in this class.
     */
    @JsonProperty("RemoveOldFiles")
    private GracePeriod removeOldFiles;

    /**
     * Stored and returned by reference, so callers share the list with this object.
     */
    @JsonProperty("TsmFiles")
    private List<String> tsmFiles;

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

    public GracePeriod getRemoveOldFiles() {
        return removeOldFiles;
    }

    public void setRemoveOldFiles(GracePeriod removeOldFiles) {
        this.removeOldFiles = removeOldFiles;
    }

    public List<String> getTsmFiles() {
        return tsmFiles;
    }

    public void setTsmFiles(List<String> tsmFiles) {
        this.tsmFiles = tsmFiles;
    }
}
