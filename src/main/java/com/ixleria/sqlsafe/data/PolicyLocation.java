/*
 * Maps a policy's backup destination to and from JSON, holding every kind of destination in one
 * object: disk files with mirrors, clean-up periods, the access account, resilience, Tivoli, S3
 * and Azure settings. The type code names the kind, but nothing in this class requires that only
 * the matching section is filled, so any nested settings object may be null. Unknown properties
 * are skipped when reading, and primitive flags read as false when absent. Lists and nested
 * objects are stored and returned by reference, not copied.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

import java.util.List;

/**
 * Where a policy writes its backups: the location type (LocationType code), the archive files
 * (first the primary archive, then the stripes), the mirrors, clean-up of old files,
 * the account used to reach the files and the tape and cloud settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyLocation {

    /**
     * A LocationType code kept as a plain int, not checked against that enumeration here.
     */
    @JsonProperty("Type")
    private int type;

    @JsonProperty("NetworkPath")
    private String networkPath;

    /**
     * Position carries meaning, so reordering the list or inserting at its front changes which
     * file counts as the primary archive. An empty or null list has no primary archive.
     */
    @JsonProperty("Files")
    private List<String> files;

    @JsonProperty("OverwriteIfExist")
    private boolean overwriteIfExist;

    @JsonProperty("AddUtcDateEnabled")
    private boolean addUtcDateEnabled;

    /**
     * The mirroring flag sits beside the two mirror paths. The paths are kept whatever the flag
     * says, so turning mirroring off does not clear them.
     */
    @JsonProperty("EnableMirroring")
    private boolean enableMirroring;

    @JsonProperty("Mirror1")
    private String mirror1;

    @JsonProperty("Mirror2")
    private String mirror2;

    /**
     * Each removal flag pairs with the GracePeriod after it. The period is kept even when the flag
     * is off, and it is null when the JSON omits it. The GracePeriod is shared by reference, so
     * clone it before editing a copy of this location; its clone copies both ints.
     */
    @JsonProperty("RemoveOldFilesEnabled")
    private boolean removeOldFilesEnabled;

    @JsonProperty("RemoveOldFiles")
    private GracePeriod removeOldFiles;

    @JsonProperty("RemoveOldMirrorEnabled")
    private boolean removeOldMirrorEnabled;

    @JsonProperty("RemoveOldMirror")
    private GracePeriod removeOldMirror;

    /**
     * The flag, user name and password are independent fields, so setting the flag does not clear
     * the credentials.
     */
    @JsonProperty("UseBackupAgentAccount")
    private boolean useBackupAgentAccount;

    @JsonProperty("UserName")
    private String userName;

    /**
     * Written with EncryptedStringSerializer and read with EncryptedStringDeserializer rather than
     * as a plain string, unlike userName above.
     */
    @JsonProperty("Password")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    @JsonDeserialize(using = EncryptedStringDeserializer.class)
    private String password;

    /**
     * The resilience flag and its settings object are separate, so the settings can be present
     * while the flag is false.
     */
    @JsonProperty("EnableResilience")
    private boolean enableResilience;

    @JsonProperty("AutoResiliencySettings")
    private AutoResiliencySettings autoResiliencySettings;

    /**
     * The Tivoli, S3 (CloudSettings) and Azure sections sit side by side. Each is null unless set
     * or present in the JSON, whatever the type code says.
     */
    @JsonProperty("TivoliSettings")
    private PolicyTivoliSettings tivoliSettings;

    @JsonProperty("CloudConfig")
    private CloudSettings cloudConfig;

    @JsonProperty("AzureConfig")
    private AzureCloudSettings azureConfig;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetworkPath() {
        return networkPath;
    }

    public void setNetworkPath(String networkPath) {
        this.networkPath = networkPath;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public boolean isOverwriteIfExist() {
        return overwriteIfExist;
    }

    public void setOverwriteIfExist(boolean overwriteIfExist) {
        this.overwriteIfExist = overwriteIfExist;
    }

    public boolean isAddUtcDateEnabled() {
        return addUtcDateEnabled;
    }

    public void setAddUtcDateEnabled(boolean addUtcDateEnabled) {
        this.addUtcDateEnabled = addUtcDateEnabled;
    }

    public boolean isEnableMirroring() {
        return enableMirroring;
    }

    public void setEnableMirroring(boolean enableMirroring) {
        this.enableMirroring = enableMirroring;
    }

    public String getMirror1() {
        return mirror1;
    }

    public void setMirror1(String mirror1) {
        this.mirror1 = mirror1;
    }

    public String getMirror2() {
        return mirror2;
    }

    public void setMirror2(String mirror2) {
        this.mirror2 = mirror2;
    }

    public boolean isRemoveOldFilesEnabled() {
        return removeOldFilesEnabled;
    }

    public void setRemoveOldFilesEnabled(boolean removeOldFilesEnabled) {
        this.removeOldFilesEnabled = removeOldFilesEnabled;
    }

    public GracePeriod getRemoveOldFiles() {
        return removeOldFiles;
    }

    public void setRemoveOldFiles(GracePeriod removeOldFiles) {
        this.removeOldFiles = removeOldFiles;
    }

    public boolean isRemoveOldMirrorEnabled() {
        return removeOldMirrorEnabled;
    }

    public void setRemoveOldMirrorEnabled(boolean removeOldMirrorEnabled) {
        this.removeOldMirrorEnabled = removeOldMirrorEnabled;
    }

    public GracePeriod getRemoveOldMirror() {
        return removeOldMirror;
    }

    public void setRemoveOldMirror(GracePeriod removeOldMirror) {
        this.removeOldMirror = removeOldMirror;
    }

    public boolean isUseBackupAgentAccount() {
        return useBackupAgentAccount;
    }

    public void setUseBackupAgentAccount(boolean useBackupAgentAccount) {
        this.useBackupAgentAccount = useBackupAgentAccount;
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

    public boolean isEnableResilience() {
        return enableResilience;
    }

    public void setEnableResilience(boolean enableResilience) {
        this.enableResilience = enableResilience;
    }

    public AutoResiliencySettings getAutoResiliencySettings() {
        return autoResiliencySettings;
    }

    public void setAutoResiliencySettings(AutoResiliencySettings autoResiliencySettings) {
        this.autoResiliencySettings = autoResiliencySettings;
    }

    public PolicyTivoliSettings getTivoliSettings() {
        return tivoliSettings;
    }

    public void setTivoliSettings(PolicyTivoliSettings tivoliSettings) {
        this.tivoliSettings = tivoliSettings;
    }

    public CloudSettings getCloudConfig() {
        return cloudConfig;
    }

    public void setCloudConfig(CloudSettings cloudConfig) {
        this.cloudConfig = cloudConfig;
    }

    public AzureCloudSettings getAzureConfig() {
        return azureConfig;
    }

    public void setAzureConfig(AzureCloudSettings azureConfig) {
        this.azureConfig = azureConfig;
    }
}
