/*
 * Carries up to three optional accounts for a policy's jobs, one per role, in JSON.
 * getDefaultUserResponse builds the instance that leaves all three unset.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The accounts a policy's jobs run with; a null account means the default one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyUserResponse {

    /**
     * Null unless set. Jackson also leaves it null when the property is absent or explicitly null.
     */
    @JsonProperty("SqlUserAccount")
    private PolicyAccount sqlUserAccount;

    @JsonProperty("WindowsAccount")
    private PolicyAccount windowsAccount;

    @JsonProperty("FileAccessAccount")
    private PolicyAccount fileAccessAccount;

    /**
     * @return a response that keeps the default accounts
     */
    public static PolicyUserResponse getDefaultUserResponse() {
        // Each call returns a new object with all three accounts null, so a caller that sets an
        // account on it affects no other caller.
        return new PolicyUserResponse();
    }

    public PolicyAccount getSqlUserAccount() {
        return sqlUserAccount;
    }

    public void setSqlUserAccount(PolicyAccount sqlUserAccount) {
        this.sqlUserAccount = sqlUserAccount;
    }

    public PolicyAccount getWindowsAccount() {
        return windowsAccount;
    }

    public void setWindowsAccount(PolicyAccount windowsAccount) {
        this.windowsAccount = windowsAccount;
    }

    public PolicyAccount getFileAccessAccount() {
        return fileAccessAccount;
    }

    public void setFileAccessAccount(PolicyAccount fileAccessAccount) {
        this.fileAccessAccount = fileAccessAccount;
    }
}
