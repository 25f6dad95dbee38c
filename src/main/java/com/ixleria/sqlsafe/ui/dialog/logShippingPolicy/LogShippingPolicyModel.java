/*
 * Carries one log shipping policy between the wizard and the policies service. Jackson maps each
 * annotated field to the capitalized key named in its JSON annotation, drops unknown keys, and
 * skips primaryDatabase and serverName, which only the UI side fills. Apart from resetID, the
 * members are plain accessors.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.data.BackupOptions;
import com.ixleria.sqlsafe.data.GracePeriod;
import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.SecondaryDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.ui.wizard.IWizardEntity;

import java.util.List;

/**
 * Unknown JSON keys are dropped instead of failing deserialization, so a response with extra
 * fields still maps onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogShippingPolicyModel implements IWizardEntity {

    /**
     * The id and policyGuid together form the identity that resetID clears.
     */
    @JsonProperty("Id")
    private long id;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Description")
    private String description;

    /**
     * The JSON key differs from the field name; a rename must keep the annotation value, or the
     * mapping to this int changes.
     */
    @JsonProperty("AutoCreateBackupJobs")
    private int actionTypeIndex;

    @JsonProperty("BackupGracePeriod")
    private GracePeriod backupGracePeriod;

    @JsonProperty("RestoreGracePeriod")
    private GracePeriod restoreGracePeriod;

    /**
     * The dialog uses this id to look up serverName after loading a policy for editing.
     */
    @JsonProperty("ServerId")
    private int serverId;

    @JsonProperty("DatabaseId")
    private int databaseId;

    @JsonProperty("Schedule")
    private Schedule schedule;

    @JsonProperty("BackupOptions")
    private BackupOptions backupOptions;

    @JsonProperty("PolicyLocation")
    private PolicyLocation policyLocation;

    /**
     * Jackson reads and writes this list only under the key spelled exactly as written here.
     */
    @JsonProperty("SecoundaryDatabases")
    private List<SecondaryDatabase> secondaryDatabases;

    @JsonProperty("DatabaseName")
    private String databaseName;

    @JsonProperty("Notifications")
    private Notifications notifications;

    /**
     * The dialog replaces this with the default user response both when it loads a policy and when
     * it builds a new one.
     */
    @JsonProperty("UserResponse")
    private PolicyUserResponse policyUserResponse;

    @JsonProperty("PolicyGuid")
    private String policyGuid;

    @JsonProperty("Enabled")
    private boolean enabled;

    /**
     * Excluded from JSON, so it never travels to or from the service.
     */
    @JsonIgnore
    private FullDatabaseInfo primaryDatabase;

    /**
     * Excluded from JSON; the dialog fills it from the instance service after loading a policy.
     */
    @JsonIgnore
    private String serverName;

    /**
     * Called on the dialog's non-edit, non-create save path. It sets the same GUID string a new
     * entity gets and sets the id to 0.
     */
    public void resetID() {
        this.setPolicyGuid("00000000-0000-0000-0000-000000000000");
        this.setId(0);
    }

    /**
     * A public no-argument constructor lets Jackson instantiate the class before it sets the
     * annotated fields.
     */
    public LogShippingPolicyModel() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getActionTypeIndex() {
        return actionTypeIndex;
    }

    public void setActionTypeIndex(int actionTypeIndex) {
        this.actionTypeIndex = actionTypeIndex;
    }

    public GracePeriod getBackupGracePeriod() {
        return backupGracePeriod;
    }

    public void setBackupGracePeriod(GracePeriod backupGracePeriod) {
        this.backupGracePeriod = backupGracePeriod;
    }

    public GracePeriod getRestoreGracePeriod() {
        return restoreGracePeriod;
    }

    public void setRestoreGracePeriod(GracePeriod restoreGracePeriod) {
        this.restoreGracePeriod = restoreGracePeriod;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public BackupOptions getBackupOptions() {
        return backupOptions;
    }

    public void setBackupOptions(BackupOptions backupOptions) {
        this.backupOptions = backupOptions;
    }

    public PolicyLocation getPolicyLocation() {
        return policyLocation;
    }

    public void setPolicyLocation(PolicyLocation policyLocation) {
        this.policyLocation = policyLocation;
    }

    public List<SecondaryDatabase> getSecondaryDatabases() {
        return secondaryDatabases;
    }

    public void setSecondaryDatabases(List<SecondaryDatabase> secondaryDatabases) {
        this.secondaryDatabases = secondaryDatabases;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public FullDatabaseInfo getPrimaryDatabase() {
        return primaryDatabase;
    }

    public void setPrimaryDatabase(FullDatabaseInfo primaryDatabase) {
        this.primaryDatabase = primaryDatabase;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public PolicyUserResponse getPolicyUserResponse() {
        return policyUserResponse;
    }

    public void setPolicyUserResponse(PolicyUserResponse policyUserResponse) {
        this.policyUserResponse = policyUserResponse;
    }

    public String getPolicyGuid() {
        return policyGuid;
    }

    public void setPolicyGuid(String policyGuid) {
        this.policyGuid = policyGuid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
