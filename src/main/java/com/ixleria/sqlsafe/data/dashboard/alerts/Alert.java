/*
 * Holds one dashboard alert as read from JSON, with wire names fixed by @JsonProperty and unknown
 * keys ignored. The numeric alertType is turned into an AlertMetrics constant on each getMetric
 * call, and the AdditionalInfo key/value list is parsed into an AlertAdditionalInfo on each
 * getAlertAdditionalInfo call, so both derived views follow the raw fields as they are at that
 * moment. Equality and hashing rest on the alert id alone, so two alerts with the same id match in
 * sets and maps whatever their other fields hold.
 */
package com.ixleria.sqlsafe.data.dashboard.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Alert
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alert {

    // Keys for key/value parameters
    private static final String KEY_FOR_AGENT_IS_INSTALLED = "AgentIsInstalled";
    /**
     * Key of the AdditionalInfo entry that sets the need-update flag; like the installed key
     * above, it is compared ignoring case, so "agentneedupdate" also matches.
     */
    private static final String KEY_FOR_AGENT_NEED_UPGRADE = "AgentNeedUpdate";

    @JsonProperty("AlertId")
    private int id;

    private AlertMetrics metric;

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("InstanceName")
    private String instanceName;

    @JsonProperty("ActionId")
    private int actionId;

    @JsonProperty("AlertType")
    private int alertType;

    @JsonProperty("BackupType")
    private int backupType;

    @JsonProperty("CurrentStatus")
    private int currentStatus;

    @JsonProperty("DatabaseId")
    private int databaseId;

    @JsonProperty("DatabaseName")
    private String databaseName;

    @JsonProperty("Description")
    private String description;

    @JsonProperty("PolicyType")
    private int policyType;

    @JsonProperty("ServerId")
    private int serverId;

    @JsonProperty("ServerName")
    private String serverName;

    @JsonProperty("Severity")
    private int severity;

    @JsonProperty("StatisticId")
    private int statisticId;

    @JsonProperty("StatusType")
    private int statusType;

    /**
     * Both timestamps are read and written through the DataContract date deserializer and UTC
     * serializer named here instead of Jackson's default Date handling.
     */
    @JsonProperty("UtcLastUpdate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date utcLastUpdate;

    @JsonProperty("UtcStart")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date utcStart;

    /**
     * Raw AdditionalInfo entries; null when the JSON omits the key or sends null, which
     * initializeAlertAdditionalInfo treats as no extra data.
     */
    @JsonProperty("AdditionalInfo")
    private List<KeyValue> keyValues;

    /**
     * Rebuilt by every getAlertAdditionalInfo call, so a value stored through
     * setAlertAdditionalInfo lasts only until the next get.
     */
    private AlertAdditionalInfo alertAdditionalInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Resolves alertType through AlertMetrics.findByMetricId; an id with no constant, such as 0
     * when AlertType was absent from the JSON, yields null.
     */
    public AlertMetrics getMetric() {
        return AlertMetrics.findByMetricId(alertType);
    }

    public void setMetric(AlertMetrics metric) {
        this.metric = metric;
    }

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

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getBackupType() {
        return backupType;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPolicyType() {
        return policyType;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(int statisticId) {
        this.statisticId = statisticId;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public Date getUtcLastUpdate() {
        return utcLastUpdate;
    }

    public void setUtcLastUpdate(Date utcLastUpdate) {
        this.utcLastUpdate = utcLastUpdate;
    }

    public Date getUtcStart() {
        return utcStart;
    }

    public void setUtcStart(Date utcStart) {
        this.utcStart = utcStart;
    }

    public List<KeyValue> getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(List<KeyValue> keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * Gets the additional metadata for specific alert metrics
     * @return additional metadata for specified metric
     */
    public AlertAdditionalInfo getAlertAdditionalInfo() {
        // Runs before every return, so the result reflects keyValues as they are now, and each
        // call hands back a newly built object.
        initializeAlertAdditionalInfo();
        return alertAdditionalInfo;
    }

    /**
     * Initializing the additional information for specified metric
     */
    private void initializeAlertAdditionalInfo() {
        // A fresh object starts with both flags false, which is exactly what a null keyValues list
        // returns.
        alertAdditionalInfo = new AlertAdditionalInfo();
        if (keyValues == null) {
            return;
        }

        // Entries are applied in list order, so if a key repeats, the last one wins. Example: the
        // entry key "agentisinstalled" with value "1" matches the installed key and passes 1 to
        // Utils.convertIntToBoolean.
        for (KeyValue keyValue : keyValues) {

            if (keyValue.getKey().equalsIgnoreCase(KEY_FOR_AGENT_IS_INSTALLED)) {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric value
                // such as "true", and a null key fails on equalsIgnoreCase, so one bad entry ends
                // the whole call with an exception.
                alertAdditionalInfo.setAgentIsInstalled(Utils.convertIntToBoolean(Integer.parseInt((keyValue.getValue()))));
            }

            // A separate if rather than else-if; since the two keys differ, a single entry can
            // still set at most one flag.
            if (keyValue.getKey().equalsIgnoreCase(KEY_FOR_AGENT_NEED_UPGRADE)) {
                alertAdditionalInfo.setAgentNeedUpdate(Utils.convertIntToBoolean(Integer.parseInt((keyValue.getValue()))));
            }
        }
    }

    /**
     * Sets additional metadata about specified metric
     * @param alertAdditionalInfo - additional data for specified metric
     */
    public void setAlertAdditionalInfo(AlertAdditionalInfo alertAdditionalInfo) {
        this.alertAdditionalInfo = alertAdditionalInfo;
    }

    //----------------------- Object Methods --------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd non-zero seeds such as 17 and 37; only id is hashed, which
        // keeps it consistent with equals.
        return new HashCodeBuilder(17, 37)
                .append(id)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain Alert.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        Alert rhs = (Alert) obj;
        return new EqualsBuilder()
                .append(this.id, rhs.id)
                .isEquals();
    }
}
