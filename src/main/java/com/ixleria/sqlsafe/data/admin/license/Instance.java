/*
 * Binds one instance row of the licence view: id, name and two licence flags that are set
 * independently, with unknown JSON keys ignored on read.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A managed instance in the centralized licence, and whether it holds a licence.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Instance {

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("InstanceName")
    private String instanceName;

    @JsonProperty("Licensed")
    private boolean licensed;

    /**
     * Stored separately from licensed, so the bean can hold both flags false or both true; nothing
     * here ties the two together.
     */
    @JsonProperty("NeverLicensed")
    private boolean neverLicensed;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public boolean isNeverLicensed() {
        return neverLicensed;
    }

    public void setNeverLicensed(boolean neverLicensed) {
        this.neverLicensed = neverLicensed;
    }
}
