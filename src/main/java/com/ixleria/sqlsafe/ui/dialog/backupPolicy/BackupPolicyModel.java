/*
 * Holds one backup policy as a plain data object that Jackson maps to and from JSON, with each
 * field's key fixed by its @JsonProperty name rather than its Java name. Because unknown JSON
 * properties are ignored, extra keys from the other side are dropped without error. Reference
 * fields stay null and primitives stay zero or false when their key is absent.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.ui.wizard.IWizardEntity;

import java.util.Date;
import java.util.List;

/**
 * This class is the Model object for a backup policy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupPolicyModel implements IWizardEntity {
	/**
	 * The wire keys are PascalCase and differ from the Java field names, so renaming a field is
	 * safe but changing an annotation value changes the JSON contract.
	 */
	@JsonProperty("PolicyGuid")
	private String policyGuid;
	@JsonProperty("Id")
	private long id;
	@JsonProperty("Name")
	private String name;
	@JsonProperty("Description")
	private String description;
	/**
	 * The JSON key is "ActionType" while the field is an index; the int is stored and returned
	 * exactly as received, with no range check.
	 */
	@JsonProperty("ActionType")
	private int actionTypeIndex;
	@JsonProperty("ConvertToMonitorOnlyDeleteJobs")
	private boolean convertToMonitorOnlyDeleteJobs;
	/**
	 * The key is spelled exactly "SelecedInstances"; an incoming key spelled any other way counts
	 * as unknown and is ignored, leaving this list null.
	 */
	@JsonProperty("SelecedInstances")
	private List<SelectedInstance> selectedInstances;
	@JsonProperty("WildCard")
	private String wildCard;
	@JsonProperty("IsWildCardIncluded")
	private boolean wildCardIncluded;
	@JsonProperty("FullBackupOptions")
	private BackupOptions fullBackupOptions;
	@JsonProperty("DiffBackupOptions")
	private BackupOptions diffBackupOptions;
	@JsonProperty("LogBackupOptions")
	private BackupOptions logBackupOptions;
	@JsonProperty("UserResponse")
	private PolicyUserResponse userResponse;
	/**
	 * Like the other booleans, this stays false if the JSON omits the key.
	 */
	@JsonProperty("Enabled")
	private boolean enabled;
	@JsonProperty("Notifications")
	private Notifications notifications;
	/**
	 * Jackson hands this field to the two named classes instead of its default Date handling, so
	 * reading and writing the date format depends on them.
	 */
	@JsonProperty("LastModified")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	@JsonSerialize(using = DataContractUtcDateSerializer.class)
	private Date lastModified;
	@JsonProperty("DefaultBackupFilenameTemplate")
	private String defaultBackupFilenameTemplate;
	@JsonProperty("DefaultBackupLocation")
	private String defaultBackupLocation;

	/**
	 * Excluded from JSON in both directions, so this flag lives only in this object and is false
	 * again on every freshly deserialized copy.
	 */
	@JsonIgnore
	private boolean serverAgentServiceAccountWarningShown = false;

	@JsonProperty("BackupFileType")
	private int backupFileType;

	/**
	 * Clears both identity fields together, the GUID to a fixed all-zero string and the numeric id
	 * to 0, so neither keeps the values of the policy this object was loaded from.
	 */
	public void resetID() {
		setPolicyGuid("00000000-0000-0000-0000-000000000000");
		setId(0L);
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

	public boolean isConvertToMonitorOnlyDeleteJobs() {
		return convertToMonitorOnlyDeleteJobs;
	}

	public void setConvertToMonitorOnlyDeleteJobs(boolean convertToMonitorOnlyDeleteJobs) {
		this.convertToMonitorOnlyDeleteJobs = convertToMonitorOnlyDeleteJobs;
	}

	/**
	 * Returns the held list itself, so a caller that changes it changes this model's list too.
	 */
	public List<SelectedInstance> getSelectedInstances() {
		return selectedInstances;
	}

	/**
	 * Stores the given reference as is; null is accepted.
	 */
	public void setSelectedInstances(List<SelectedInstance> selectedInstances) {
		this.selectedInstances = selectedInstances;
	}

	public String getWildCard() {
		return wildCard;
	}

	public void setWildCard(String wildCard) {
		this.wildCard = wildCard;
	}

	public boolean isWildCardIncluded() {
		return wildCardIncluded;
	}

	public void setWildCardIncluded(boolean wildCardIncluded) {
		this.wildCardIncluded = wildCardIncluded;
	}

	public BackupOptions getFullBackupOptions() {
		return fullBackupOptions;
	}

	public void setFullBackupOptions(BackupOptions fullBackupOptions) {
		this.fullBackupOptions = fullBackupOptions;
	}

	public BackupOptions getDiffBackupOptions() {
		return diffBackupOptions;
	}

	public void setDiffBackupOptions(BackupOptions diffBackupOptions) {
		this.diffBackupOptions = diffBackupOptions;
	}

	public BackupOptions getLogBackupOptions() {
		return logBackupOptions;
	}

	public void setLogBackupOptions(BackupOptions logBackupOptions) {
		this.logBackupOptions = logBackupOptions;
	}

	public String getPolicyGuid() {
		return policyGuid;
	}

	public void setPolicyGuid(String policyGuid) {
		this.policyGuid = policyGuid;
	}

	public PolicyUserResponse getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(PolicyUserResponse userResponse) {
		this.userResponse = userResponse;
	}

	public Notifications getNotifications() {
		return notifications;
	}

	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
	}

	public boolean isServerAgentServiceAccountWarningShown() {
		return serverAgentServiceAccountWarningShown;
	}

	public void setServerAgentServiceAccountWarningShown(boolean serverAgentServiceAccountWarningShown) {
		this.serverAgentServiceAccountWarningShown = serverAgentServiceAccountWarningShown;
	}

	public String getDefaultBackupFilenameTemplate() {
		return defaultBackupFilenameTemplate;
	}

	public void setDefaultBackupFilenameTemplate(String defaultBackupFilenameTemplate) {
		this.defaultBackupFilenameTemplate = defaultBackupFilenameTemplate;
	}

	public String getDefaultBackupLocation() {
		return defaultBackupLocation;
	}

	public void setDefaultBackupLocation(String defaultBackupLocation) {
		this.defaultBackupLocation = defaultBackupLocation;
	}

	/**
	 * The int is stored and returned exactly as received, with no range check.
	 */
	public int getBackupFileType() {
		return backupFileType;
	}

	public void setBackupFileType(int backupFileType) {
		this.backupFileType = backupFileType;
	}
}
