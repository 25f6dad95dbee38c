/*
 * Reports the state of a backup agent as read from JSON: its current version string, instance and
 * server ids, whether it is installed or upgradable, and an int license state code. Unknown keys
 * are ignored.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiagnoseBackupAgentResult {

    @JsonProperty("CurrentVersion")
    private String currentVersion;
    
    /**
     * Read from the JSON key spelled IntanseId. A payload that uses any other spelling leaves this
     * null, which the boxed Integer allows.
     */
    @JsonProperty("IntanseId")
    private Integer instanceId;
    
    /**
     * Boxed Long, so it stays null rather than 0 when ServerId is missing.
     */
    @JsonProperty("ServerId")
    private Long serverId;
    
    /**
     * Primitive flags, so a missing IsInstalled or IsUpgradable key reads as false.
     */
    @JsonProperty("IsInstalled")
    private boolean installed;
    
    @JsonProperty("IsUpgradable")
    private boolean upgradable;
    
    /**
     * Raw int code that defaults to 0 when absent.
     */
    @JsonProperty("LicenseState")
    private int licenseState;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isUpgradable() {
        return upgradable;
    }

    public void setUpgradable(boolean upgradable) {
        this.upgradable = upgradable;
    }

    public int getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(int licenseState) {
        this.licenseState = licenseState;
    }
	
	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}


}
