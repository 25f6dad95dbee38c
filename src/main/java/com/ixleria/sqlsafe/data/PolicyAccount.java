/*
 * Maps one alternative account to and from JSON: its security model code, user name and password.
 * Unknown properties are skipped when reading.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

/**
 * An account a policy's jobs use instead of the default one.
 * The security model is a PolicyAccountType code (0 Windows account, 1 SQL Server login).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyAccount {

    /**
     * Stored as a plain int. A missing property reads as 0, the Windows account code, and other
     * values are not rejected here.
     */
    @JsonProperty("SecurityModel")
    private int securityModel;

    @JsonProperty("UserName")
    private String userName;

    /**
     * Written with EncryptedStringSerializer and read with EncryptedStringDeserializer instead of
     * as a plain JSON string.
     */
    @JsonProperty("Password")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    private String password;

    public int getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(int securityModel) {
        this.securityModel = securityModel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
