/*
 * Holds agent deployment settings mapped to JSON keys, with unknown keys ignored on read and no
 * checks in the getters or setters.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralAgentPreferences {

    @JsonProperty("UseLocalAccount")
    private boolean useLocalAccount;

    @JsonProperty("DeployAccount")
    private String deployAccount;

    /**
     * Only a serializer is attached: the password is written through EncryptedStringSerializer,
     * while on read Jackson stores the incoming string as is, unlike ImpersonationPassword in
     * BackupPreferences, which also has a deserializer.
     */
    @JsonProperty("DeployPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    private String deployPassword;

    @JsonProperty("AutomaticUpgrade")
    private boolean automaticUpgrade;

    public GeneralAgentPreferences() {
    }

    /**
     * The boolean getters in this class use get rather than is; the JSON keys come from the field
     * annotations either way.
     */
    public boolean getUseLocalAccount() {
        return useLocalAccount;
    }

    public void setUseLocalAccount(boolean useLocalAccount) {
        this.useLocalAccount = useLocalAccount;
    }

    public String getDeployAccount() {
        return deployAccount;
    }

    public void setDeployAccount(String deployAccount) {
        this.deployAccount = deployAccount;
    }

    public String getDeployPassword() {
        return deployPassword;
    }

    public void setDeployPassword(String deployPassword) {
        this.deployPassword = deployPassword;
    }

    public boolean getAutomaticUpgrade() {
        return automaticUpgrade;
    }

    public void setAutomaticUpgrade(boolean automaticUpgrade) {
        this.automaticUpgrade = automaticUpgrade;
    }

}
