/*
 * Carries Azure storage settings as JSON through Jackson: container name, storage account,
 * subfolder, file name, sector type and an access key. Several Java names differ from their JSON
 * keys, so the field annotations, not the accessor names, decide the wire format.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.enumerations.SectorType;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

/**
 * Unknown JSON keys are skipped during deserialization, so payloads with extra fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureCloudSettings extends AbstractCloudSettings {
    
    @JsonProperty("ContainerName")
    private String containerName;
    
    /**
     * JSON key StorageAccount maps to azureAccountName, which uses a different Java name.
     */
    @JsonProperty("StorageAccount")
    private String azureAccountName;
    
    /**
     * Accessed in Java through getAzureSubFolder and setAzureSubFolder, while the JSON key is
     * SubFolder from this annotation.
     */
    @JsonProperty("SubFolder")
    private String subFolder;
    
    /**
     * The access key passes through the custom encrypted-string serializer on write and the
     * matching deserializer on read, not plain string conversion.
     */
    @JsonProperty("AccessKey")
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    @JsonSerialize(using = EncryptedStringSerializer.class)
    private String azureAccessKey;
    
    @JsonProperty("FileName")
    private String fileName;
    
    /**
     * Starts as the name of SectorType.PUBLIC. An object built in code, or read from JSON without
     * a SectorType key, keeps this value.
     */
    @JsonProperty("SectorType")
    private String sectorType = SectorType.PUBLIC.getName();

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getAzureAccountName() {
        return azureAccountName;
    }

    public void setAzureAccountName(String azureAccountName) {
        this.azureAccountName = azureAccountName;
    }

    public String getAzureSubFolder() {
        return subFolder;
    }

    public void setAzureSubFolder(String subFolder) {
        this.subFolder = subFolder;
    }

    public String getAzureAccessKey() {
        return azureAccessKey;
    }

    public void setAzureAccessKey(String azureAccessKey) {
        this.azureAccessKey = azureAccessKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

	public String getSectorType() {
		return sectorType;
	}

	public void setSectorType(String sectorType) {
		this.sectorType = sectorType;
	}
    
    
}
