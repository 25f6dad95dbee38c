/*
 * Holds a backup source description exchanged as JSON: file-system credentials, backup locations,
 * database ids, a start date, TCP and client node details, and cloud and Azure settings. Jackson
 * fills and reads the annotated fields under their capitalised JSON names. The origin is stored
 * twice, as a raw int from JSON and as an enum set in code, and the origin getters decide between
 * the two.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreSourceOriginEnum;

import java.util.Date;
import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupSourceInfo {

    /**
     * Raw origin index as received under SourceOrigin; setting the enum field below leaves it
     * unchanged.
     */
    @JsonProperty("SourceOrigin")
    private int sourceOriginInt;

    /**
     * Excluded from JSON; it is set only from code and, when non-null, overrides the raw index in
     * getSourceOriginInt.
     */
    @JsonIgnore
    private RestoreSourceOriginEnum sourceOrigin;

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("FileSystemUser")
    private String fileSystemUser;

    @JsonProperty("FileSystemPassword")
    private String fileSystemPassword;

    @JsonProperty("Files")
    private List<BackupLocation> files;

    @JsonProperty("DatabaseIds")
    private String databaseIds;

    /**
     * Read and written with the shared data-contract date deserializer and UTC serializer rather
     * than Jackson's default date handling.
     */
    @JsonProperty("From")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date from;

    @JsonProperty("ConfigFile")
    private String configFile;

    @JsonProperty("TcpServerAddress")
    private String tcpServerAddress;

    @JsonProperty("TcpPort")
    private int tcpPort;

    @JsonProperty("ClientOwnerPassword")
    private String clientOwnerPassword;

    @JsonProperty("ClientNode")
    private String clientNode;

    @JsonProperty("CloudConfig")
    private CloudSettings cloudConfig;

    @JsonProperty("IsOLR")
    private boolean olr;

    @JsonProperty("AzureConfig")
    private AzureCloudSettings azureConfig;

    /**
     * Prefers the enum's index when one is set and otherwise returns the raw JSON value. For
     * example, with sourceOriginInt 1 and sourceOrigin null it returns 1, but after
     * setSourceOrigin it returns that enum's getIndex() whatever sourceOriginInt holds.
     */
    public int getSourceOriginInt() {
        return sourceOrigin != null ? sourceOrigin.getIndex() : sourceOriginInt;
    }

    /**
     * Looks up the enum from the raw int only, so an enum assigned through setSourceOrigin does
     * not show here; what an index with no match yields depends on getByIndex.
     */
    public RestoreSourceOriginEnum getSourceOriginValue() {
        return RestoreSourceOriginEnum.getByIndex(this.sourceOriginInt);
    }

    /**
     * Changes only the raw value; a non-null sourceOrigin still takes precedence in
     * getSourceOriginInt.
     */
    public void setSourceOriginInt(int sourceOriginInt) {
        this.sourceOriginInt = sourceOriginInt;
    }

    public RestoreSourceOriginEnum getSourceOrigin() {
        return sourceOrigin;
    }

    public void setSourceOrigin(RestoreSourceOriginEnum sourceOrigin) {
        this.sourceOrigin = sourceOrigin;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getFileSystemUser() {
        return fileSystemUser;
    }

    public void setFileSystemUser(String fileSystemUser) {
        this.fileSystemUser = fileSystemUser;
    }

    public String getFileSystemPassword() {
        return fileSystemPassword;
    }

    public void setFileSystemPassword(String fileSystemPassword) {
        this.fileSystemPassword = fileSystemPassword;
    }

    public List<BackupLocation> getFiles() {
        return files;
    }

    public void setFiles(List<BackupLocation> files) {
        this.files = files;
    }

    public String getDatabaseIds() {
        return databaseIds;
    }

    public void setDatabaseIds(String databaseIds) {
        this.databaseIds = databaseIds;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public String getTcpServerAddress() {
        return tcpServerAddress;
    }

    public void setTcpServerAddress(String tcpServerAddress) {
        this.tcpServerAddress = tcpServerAddress;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public String getClientOwnerPassword() {
        return clientOwnerPassword;
    }

    public void setClientOwnerPassword(String clientOwnerPassword) {
        this.clientOwnerPassword = clientOwnerPassword;
    }

    public String getClientNode() {
        return clientNode;
    }

    public void setClientNode(String clientNode) {
        this.clientNode = clientNode;
    }

    public CloudSettings getCloudConfig() {
        return cloudConfig;
    }

    public void setCloudConfig(CloudSettings cloudConfig) {
        this.cloudConfig = cloudConfig;
    }

    public boolean isOlr() {
        return olr;
    }

    public void setOlr(boolean olr) {
        this.olr = olr;
    }

    public AzureCloudSettings getAzureConfig() {
        return azureConfig;
    }

    public void setAzureConfig(AzureCloudSettings azureConfig) {
        this.azureConfig = azureConfig;
    }
}
