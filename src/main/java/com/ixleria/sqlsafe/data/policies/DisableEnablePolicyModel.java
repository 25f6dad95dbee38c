/*
 * Carries the request that switches one policy on or off: the policy's id, its type code and the
 * wanted state, written by Jackson under the annotated names.
 */
package com.ixleria.sqlsafe.data.policies;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Enables or disables one policy (PolicyType code 1 backup, 2 log shipping, 3 restore).
 */
public class DisableEnablePolicyModel {

    @JsonProperty("PolicyId")
    private int policyId;

    @JsonProperty("PolicyType")
    private int policyType;

    @JsonProperty("IsEnabled")
    private boolean isEnabled;

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    /**
     * The codes equal PolicyType.getId(), e.g. PolicyType.RESTORE gives 3.
     */
    public int getPolicyType() {
        return policyType;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }

    /**
     * Named getIsEnabled rather than isEnabled. The field's annotation, not the getter name, sets
     * the JSON key.
     */
    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
