/*
 * Maps the Amazon S3 destination settings to and from JSON, adding bucket, region, keys, sub
 * folder, part size and storage class to what AbstractCloudSettings holds. Properties use
 * PascalCase names, and unknown ones are skipped when reading.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

/**
 * Amazon S3 settings: the bucket, its region and storage class, the keys and the part size in bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudSettings extends AbstractCloudSettings {

    @JsonProperty("AccessKey")
    private String accessKey;

    /**
     * Only the secret key goes through the custom serializer and deserializer pair. The access key
     * is written as a plain string.
     */
    @JsonProperty("SecretKey")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    private String secretKey;

    /**
     * Region and storage class are free strings, and no list of valid values is checked here.
     */
    @JsonProperty("Region")
    private String region;

    @JsonProperty("BucketName")
    private String bucketName;

    @JsonProperty("SubFolder")
    private String subFolder;

    /**
     * A boxed Long, so null means the JSON gave no size, which is different from 0. Callers that
     * unbox it must handle null.
     */
    @JsonProperty("FileSize")
    private Long fileSize;

    @JsonProperty("StorageClass")
    private String storageClass;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getSubFolder() {
        return subFolder;
    }

    public void setSubFolder(String subFolder) {
        this.subFolder = subFolder;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getStorageClass() {
        return storageClass;
    }

    public void setStorageClass(String storageClass) {
        this.storageClass = storageClass;
    }
}
