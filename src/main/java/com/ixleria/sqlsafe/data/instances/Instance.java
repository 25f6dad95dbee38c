/*
 * Models one SQL Server instance row for a grid, filled from JSON with the status, counts, server
 * and agent fields it reports. Each field is bound by Jackson to the property named in its
 * annotation, and unknown properties are skipped. getStatus turns the boolean status into a
 * ConnectionStatus on demand. The static getMap describes grid columns by pairing label keys with
 * the names of getter methods.
 */
package com.ixleria.sqlsafe.data.instances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Ignoring unknown properties lets the JSON carry more fields than this class declares without
 * failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Instance extends CommonGridEntity {


    @JsonProperty("InstanceId")
    protected int instanceId;

    /**
     * The JSON boolean InstanceStatus lands here, and getStatus derives the connection status from
     * it.
     */
    @JsonProperty("InstanceStatus")
    protected boolean instanceOK;

    @JsonProperty("InstanceName")
    protected String instanceName;

    @JsonProperty("StatusText")
    protected String statusText;

    /**
     * The JSON properties Databases, Policies and FailuredOperations hold counts, stored here
     * under numberOf names.
     */
    @JsonProperty("Databases")
    protected int numberOfDatabases;

    @JsonProperty("Policies")
    protected int numberOfPolicies;

    @JsonProperty("FailuredOperations")
    protected int numberOfOperations;

    @JsonProperty("ServerId")
    protected int serverId;

    /**
     * Unlike the fields around it this one is private, so subclasses reach it only through its
     * accessors.
     */
    @JsonProperty("ServerName")
    private String serverName;

    @JsonProperty("SQLServerVersion")
    protected String sqlServerVersion;

    @JsonProperty("CanAgentInstall")
    protected boolean canAgentInstall;

    @JsonProperty("CanAgentUpdate")
    protected boolean canAgentUpdate;

    public Instance() {
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isInstanceOK() {
        return this.instanceOK;
    }

    public void setInstanceOK(boolean instanceOK) {
        this.instanceOK = instanceOK;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getNumberOfDatabases() {
        return this.numberOfDatabases;
    }

    public void setNumberOfDatabases(int numberOfDatabases) {
        this.numberOfDatabases = numberOfDatabases;
    }

    public int getNumberOfPolicies() {
        return this.numberOfPolicies;
    }

    public void setNumberOfPolicies(int numberOfPolicies) {
        this.numberOfPolicies = numberOfPolicies;
    }

    public int getNumberOfOperations() {
        return this.numberOfOperations;
    }

    public void setNumberOfOperations(int numberOfOperations) {
        this.numberOfOperations = numberOfOperations;
    }

    public String getSqlServerVersion() {
        return this.sqlServerVersion;
    }

    public void setSqlServerVersion(String sqlServerVersion) {
        this.sqlServerVersion = sqlServerVersion;
    }

    /**
     * Computed on each call from instanceOK and stored in no field, so it always reflects the
     * latest setInstanceOK.
     */
    public ConnectionStatus getStatus() {
        return ConnectionStatus.getConnectionStatus(this.instanceOK);
    }

    public int getServerId() {
        return this.serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isCanAgentInstall() {
        return this.canAgentInstall;
    }

    public void setCanAgentInstall(boolean canAgentInstall) {
        this.canAgentInstall = canAgentInstall;
    }

    public boolean isCanAgentUpdate() {
        return this.canAgentUpdate;
    }

    public void setCanAgentUpdate(boolean canAgentUpdate) {
        this.canAgentUpdate = canAgentUpdate;
    }

    /**
     * Builds the column map in display order: each key is a label key and each value is a list of
     * method names for that column. The declared return type is HashMap, and a LinkedHashMap is
     * returned so iteration keeps insertion order.
     */
    public static HashMap<String, ArrayList<String>> getMap() {
        // Raw-type constructors; the element types come from the variable declarations.
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap();
        ArrayList<String> columnsList = new ArrayList();
        // Each string names a method of this class; the status column reads isInstanceOK.
        columnsList.add("isInstanceOK");
        map.put("Labels.sql-safe.status", columnsList);
        // A new list is made for every column, so no two keys share one list.
        columnsList = new ArrayList();
        columnsList.add("getInstanceName");
        map.put("Labels.sql-safe.instances.instance-name", columnsList);
        columnsList = new ArrayList();
        columnsList.add("getStatusText");
        map.put("Labels.sql-safe.status-text", columnsList);
        columnsList = new ArrayList();
        columnsList.add("getNumberOfDatabases");
        map.put("Labels.sql-safe.instances.number-of-databases", columnsList);
        columnsList = new ArrayList();
        columnsList.add("getNumberOfPolicies");
        map.put("Labels.sql-safe.instances.number-of-policies", columnsList);
        columnsList = new ArrayList();
        columnsList.add("getNumberOfOperations");
        map.put("Labels.sql-safe.instances.number-of-operations", columnsList);
        columnsList = new ArrayList();
        columnsList.add("getSQLServerVersion");
        return map;
    }
}
