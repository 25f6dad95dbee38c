/*
 * Maps the source of a restore policy to and from JSON and also carries wizard-only state. Every
 * field except databaseInfo travels in JSON under a PascalCase name. databaseInfo is marked
 * @JsonIgnore, so it lives only in memory and is null on any instance Jackson builds. The account
 * fields follow the same pattern as PolicyLocation: a backup agent flag beside a user name and a
 * password that goes through custom serializer classes. Unknown properties are skipped when
 * reading, and primitive ids and flags read as 0 or false when absent.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

import java.util.List;

/**
 * The source of a restore policy: the database, the backup policy whose backups are restored,
 * its backup location (and stripes) and the account used to read the files.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySource {

    /**
     * The instance and database ids are ints here, while BackupFileLocation keeps its instance id
     * as a long, so moving a value between the two needs a cast.
     */
    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("InstanceName")
    private String instanceName;

    @JsonProperty("DatabaseId")
    private int databaseId;

    @JsonProperty("DatabaseName")
    private String databaseName;

    /**
     * Held as a string, and null when the JSON has no backup policy; nothing here checks its
     * format.
     */
    @JsonProperty("BackupPolicyGuid")
    private String backupPolicyGuid;

    /**
     * The single location path and the stripe list are separate fields. The stripe list is held by
     * reference, and it is null when omitted.
     */
    @JsonProperty("Location")
    private String location;

    @JsonProperty("LocationStripes")
    private List<String> locationStripes;

    /**
     * A primitive flag, so it is false when the JSON omits it.
     */
    @JsonProperty("BackupEncrypted")
    private boolean backupEncrypted;

    /**
     * The flag, user name and password are independent, so setting the flag does not clear the
     * credentials.
     */
    @JsonProperty("UseBackupAgentAccount")
    private boolean useBackupAgentAccount;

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

    @JsonProperty("EnableResilience")
    private boolean enableResilience;

    /**
     * Null when the JSON omits it. enableResilience is stored separately and can be false while
     * this is present.
     */
    @JsonProperty("AutoResiliencySettings")
    private AutoResiliencySettings autoResiliencySettings;

    /** The source database as listed for the wizard (its files give the target step's defaults). */
    @JsonIgnore
    private FullDatabaseInfo databaseInfo;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getBackupPolicyGuid() {
        return backupPolicyGuid;
    }

    public void setBackupPolicyGuid(String backupPolicyGuid) {
        this.backupPolicyGuid = backupPolicyGuid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getLocationStripes() {
        return locationStripes;
    }

    public void setLocationStripes(List<String> locationStripes) {
        this.locationStripes = locationStripes;
    }

    public boolean isBackupEncrypted() {
        return backupEncrypted;
    }

    public void setBackupEncrypted(boolean backupEncrypted) {
        this.backupEncrypted = backupEncrypted;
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

    public FullDatabaseInfo getDatabaseInfo() {
        return databaseInfo;
    }

    /**
     * Jackson skips this field, so this setter is how the value gets onto an instance read from
     * JSON. The object is stored by reference.
     */
    public void setDatabaseInfo(FullDatabaseInfo databaseInfo) {
        this.databaseInfo = databaseInfo;
    }
}
