/*
 * Describes where and how a backup policy stores its files, as read from and written to JSON. It
 * holds the policy guid and name, a schedule string, a location with its stripe list and display
 * form, location and encryption type codes, an image key, an optional nested TSM configuration and
 * the backup file type. Unknown keys are ignored, and every accessor passes values through
 * unchanged.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.enumerations.BackupFileType;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupPolicyLocation {

    @JsonProperty("DisplayLocation")
    private String displayLocation;
    
    /**
     * Raw int code that defaults to 0 when the key is absent. locationType below behaves the same
     * way.
     */
    @JsonProperty("EncryptionType")
    private int encryptionType;
    
    @JsonProperty("ImageKey")
    private String imageKey;
    
    @JsonProperty("Location")
    private String location;
    
    /**
     * The getter and setter hand over the list reference itself, so changes made through a
     * returned list show up in this object.
     */
    @JsonProperty("LocationStripes")
    private List<String> locationStripes;
    
    @JsonProperty("LocationType")
    private int locationType;
    
    @JsonProperty("PolicyGuid")
    private String policyGuid;
    
    @JsonProperty("PolicyName")
    private String policyName;
    
    @JsonProperty("Schedule")
    private String schedule;
    
    /**
     * Nested object deserialized as TsmConfig, and null when the TsmConfig key is missing.
     */
    @JsonProperty("TsmConfig")
    private TsmConfig tsmConfig;
    
    /**
     * Jackson maps this value to the BackupFileType enum, and it is null when the key is absent.
     */
    @JsonProperty("BackupFileType")
    private BackupFileType backupFileType;

    public String getDisplayLocation() {
        return displayLocation;
    }

    public void setDisplayLocation(String displayLocation) {
        this.displayLocation = displayLocation;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
    
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getLocationStripes() {
        return locationStripes;
    }

    public void setLocationStripes(List<String> locationStripes) {
        this.locationStripes = locationStripes;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
    
    public String getPolicyGuid() {
        return policyGuid;
    }

    public void setPolicyGuid(String policyGuid) {
        this.policyGuid = policyGuid;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public TsmConfig getTsmConfig() {
        return tsmConfig;
    }

    public void setTsmConfig(TsmConfig tsmConfig) {
        this.tsmConfig = tsmConfig;
    }

    public BackupFileType getBackupFileType() {
        return backupFileType;
    }

    public void setBackupFileType(BackupFileType backupFileType) {
        this.backupFileType = backupFileType;
    }
}
