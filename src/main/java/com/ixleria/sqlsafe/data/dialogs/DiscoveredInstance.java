/*
 * Carries a SQL Server instance's credentials and names as a Jackson-bound object, built either
 * empty for deserialization or through one of two constructors. The six-argument constructor
 * delegates to the seven-argument one with a null server name, so the two differ only in the
 * server name. Neither constructor sets serverId or instanceId, so those stay 0 unless Jackson
 * fills them from JSON. Unknown keys are ignored.
 */
package com.ixleria.sqlsafe.data.dialogs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A SQL Server instance to register, with the credentials to reach it. The callers encrypt the passwords before sending.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveredInstance {

    @JsonProperty("UserName")
    private String userName;

    @JsonProperty("Password")
    private String password;

    @JsonProperty("SecurityModel")
    private int securityModel;

    @JsonProperty("WmiUser")
    private String wmiUser;

    @JsonProperty("WmiPassword")
    private String wmiPassword;

    /**
     * ServerName has a getter but no setter, so after construction it changes only when Jackson
     * reads the field from JSON.
     */
    @JsonProperty("ServerName")
    private String serverName;

    /**
     * ServerId and InstanceId have no accessors; Jackson still reads and writes them through their
     * field annotations.
     */
    @JsonProperty("ServerId")
    private int serverId;

    @JsonProperty("InstanceName")
    private String instanceName;

    @JsonProperty("InstanceId")
    private int instanceId;

    /**
     * Jackson creates the object through this constructor before it sets fields from JSON.
     */
    public DiscoveredInstance() {
    }

    public DiscoveredInstance(String userName, String password, int securityModel, String wmiUser, String wmiPassword,
            String instanceName) {
        // Passing null for serverName means the ServerName key is written as null, unless the
        // mapper is set to leave nulls out.
        this(userName, password, securityModel, wmiUser, wmiPassword, null, instanceName);
    }

    public DiscoveredInstance(String userName, String password, int securityModel, String wmiUser, String wmiPassword,
            String serverName, String instanceName) {
        this.userName = userName;
        this.password = password;
        this.securityModel = securityModel;
        this.wmiUser = wmiUser;
        this.wmiPassword = wmiPassword;
        this.serverName = serverName;
        this.instanceName = instanceName;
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

    public int getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(int securityModel) {
        this.securityModel = securityModel;
    }

    public String getWmiUser() {
        return wmiUser;
    }

    public void setWmiUser(String wmiUser) {
        this.wmiUser = wmiUser;
    }

    public String getWmiPassword() {
        return wmiPassword;
    }

    public void setWmiPassword(String wmiPassword) {
        this.wmiPassword = wmiPassword;
    }

    public String getServerName() {
        return serverName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
