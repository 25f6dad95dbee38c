/*
 * Holds the four status counts that Jackson reads from the dashboard sidebar payload; each is a
 * primitive int that reads as 0 when its key is missing, and unknown keys are ignored.
 */
package com.ixleria.sqlsafe.data.dashboard.sidebar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Counts of policies and operations that are OK or not, shown in the dashboard's status details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusDetail {

    @JsonProperty("OperationsFailed")
    private int operationsFailed;

    /**
     * The JSON name is spelled differently from the field. Jackson binds by the annotation string,
     * so that string has to match the payload key letter for letter, while the field and its
     * accessors can be renamed.
     */
    @JsonProperty("OperationsSuccessfull")
    private int operationsSuccessful;

    @JsonProperty("PoliciesNotOk")
    private int policiesNotOk;

    @JsonProperty("PoliciesOk")
    private int policiesOk;

    public int getOperationsFailed() {
        return operationsFailed;
    }

    public void setOperationsFailed(int operationsFailed) {
        this.operationsFailed = operationsFailed;
    }

    public int getOperationsSuccessful() {
        return operationsSuccessful;
    }

    public void setOperationsSuccessful(int operationsSuccessful) {
        this.operationsSuccessful = operationsSuccessful;
    }

    public int getPoliciesNotOk() {
        return policiesNotOk;
    }

    public void setPoliciesNotOk(int policiesNotOk) {
        this.policiesNotOk = policiesNotOk;
    }

    public int getPoliciesOk() {
        return policiesOk;
    }

    public void setPoliciesOk(int policiesOk) {
        this.policiesOk = policiesOk;
    }
}
