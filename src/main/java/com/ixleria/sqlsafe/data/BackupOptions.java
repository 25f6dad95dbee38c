/*
 * Holds backup options as JSON-mapped values: compression type, encryption mode, encryption
 * password and thread count. The three numeric options are kept as raw int codes and are never
 * checked or converted here.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

/**
 * Unknown keys in incoming JSON are ignored instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupOptions {

    @JsonProperty("CompressionType")
    private int compressionType;
    
    @JsonProperty("Encryption")
    private int encryption;
    
    /**
     * The password is written and read through the custom encrypted-string serializer pair. With
     * NON_NULL, a null password is left out of the JSON entirely rather than sent as null.
     */
    @JsonProperty("EncryptionPassword")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String encryptionPassword;
    
    /**
     * Primitive int, so it reads as 0 when ThreadCount is missing, as do compressionType and
     * encryption.
     */
    @JsonProperty("ThreadCount")
    private int threadCount;

    public int getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(int compressionType) {
        this.compressionType = compressionType;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getEncryptionPassword() {
        return encryptionPassword;
    }

    public void setEncryptionPassword(String encryptionPassword) {
        this.encryptionPassword = encryptionPassword;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }
    
}
