/*
 * Holds one restore policy while the wizard edits it, with each field bound to a capitalised JSON
 * property through Jackson. Unknown properties in the input are ignored rather than causing a
 * failure. Apart from resetID, the members are plain accessors with no checks. resetID writes back
 * the default GUID and a zero id, which the dialog's doSave uses so that a copied policy is stored
 * as a new one.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.PolicySource;
import com.ixleria.sqlsafe.data.PolicyTarget;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.ui.wizard.IWizardEntity;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestorePolicyModel implements IWizardEntity {

	/**
	 * Holds an ActionOption id, which createEntity sets to SERVER_AGENT. Being a primitive, it
	 * reads 0 when the JSON leaves it out.
	 */
	@JsonProperty("ActionType")
	private int actionTypeIndex;	// The Policy action type.

	@JsonProperty("Description")
	private String description; // The Policy description.

	/**
	 * Zero is the value resetID writes; the long primitive also reads 0 when absent.
	 */
	@JsonProperty("Id")
	private long id; // The Policy database id.
	@JsonProperty("Name")
	private String name; // The Policy name.

	/**
	 * May be null in a loaded policy; the dialog's createSaveEntity replaces null with an empty
	 * object before editing.
	 */
	@JsonProperty("Notifications")
	private Notifications notifications; // The Policy notifications object.

	@JsonProperty("PolicyGuid")
	private String policyGuid; // The Policy guid.

	/**
	 * Overwritten with the default response both when a policy is created and when one is loaded
	 * for editing.
	 */
	@JsonProperty("UserResponse")
	private PolicyUserResponse userResponse;

	/**
	 * A numeric value, not a flag, so JSON must send a number here.
	 */
	@JsonProperty("AutoCreateBackupJobs")
	private long autoCreateBackupJobs; // Auto create backup jobs.

	/**
	 * The JSON name "Enabled" differs from the field name and from the isEnable accessor.
	 */
	@JsonProperty("Enabled")
	private boolean enable;

	@JsonProperty("JobGuid")
	private String jobGuid; // The GUID of the job associated with the policy.

	/**
	 * Separate from id and policyGuid, and left unchanged by resetID.
	 */
	@JsonProperty("PolicyUid")
	private long policyUid; // The Policy unique id.

	@JsonProperty("RestoreSchedule")
	private Schedule restoreSchedule; // The policy restore schedule.

	@JsonProperty("Source")
	private PolicySource source; // The policy source.

	@JsonProperty("Target")
	private PolicyTarget target; // The policy target.

	/**
	 * Like the other long ids, this reads 0 rather than null when the JSON omits it.
	 */
	@JsonProperty("TargetDatabaseId")
	private long targetDatabaseId; // The policy target database id.

	@JsonProperty("TargetDatabaseName")
	private String targetDatabaseName; // The policy target database name.

	@JsonProperty("TargetInstanceId")
	private long targetInstanceId; // The policy target instance id.

	@JsonProperty("TargetInstanceName")
	private String targetInstanceName; // The policy target instance name.
	
	/**
	 * createEntity sets SAFE. A loaded policy whose JSON lacks this property keeps null.
	 */
	@JsonProperty("BackupFileType")
	private BackupFileType backupFileType; // The Backup File Type

	
	/**
	 * 	Reset Id to default
	 * */
	public void resetID() {
		// Only policyGuid and id are reset; jobGuid, policyUid and every other field keep the
		// values of the policy being copied.
		setPolicyGuid(RestorePolicyDialog.DEFAULT_GUID_VALUE);
		setId(0);
	}

	public int getActionTypeIndex() {
		return actionTypeIndex;
	}

	public void setActionTypeIndex(int actionTypeIndex) {
		this.actionTypeIndex = actionTypeIndex;
	}
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Notifications getNotifications() {
		return notifications;
	}
	
	/**
	 * Stores the given object as-is and accepts null; the dialog code relies on this being
	 * non-null only after createSaveEntity has run.
	 */
	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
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

	public long getAutoCreateBackupJobs() {
		return autoCreateBackupJobs;
	}

	public void setAutoCreateBackupJobs(long autoCreateBackupJobs) {
		this.autoCreateBackupJobs = autoCreateBackupJobs;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public String getJobGuid() {
		return jobGuid;
	}

	public void setJobGuid(String jobGuid) {
		this.jobGuid = jobGuid;
	}

	public long getPolicyUid() {
		return policyUid;
	}

	public void setPolicyUid(long policyUid) {
		this.policyUid = policyUid;
	}

	public Schedule getRestoreSchedule() {
		return restoreSchedule;
	}

	public void setRestoreSchedule(Schedule restoreSchedule) {
		this.restoreSchedule = restoreSchedule;
	}

	public PolicySource getSource() {
		return source;
	}

	public void setSource(PolicySource source) {
		this.source = source;
	}

	public PolicyTarget getTarget() {
		return target;
	}

	public void setTarget(PolicyTarget target) {
		this.target = target;
	}

	public long getTargetDatabaseId() {
		return targetDatabaseId;
	}

	public void setTargetDatabaseId(long targetDatabaseId) {
		this.targetDatabaseId = targetDatabaseId;
	}
	
	public String getTargetDatabaseName() {
		return targetDatabaseName;
	}

	public void setTargetDatabaseName(String targetDatabaseName) {
		this.targetDatabaseName = targetDatabaseName;
	}
	
	public long getTargetInstanceId() {
		return targetInstanceId;
	}

	public void setTargetInstanceId(long targetInstanceId) {
		this.targetInstanceId = targetInstanceId;
	}
	
	public String getTargetInstanceName() {
		return targetInstanceName;
	}

	public void setTargetInstanceName(String targetInstanceName) {
		this.targetInstanceName = targetInstanceName;
	}

	public BackupFileType getBackupFileType() {
		return backupFileType;
	}

	public void setBackupFileType(BackupFileType backupFileType) {
		this.backupFileType = backupFileType;
	}
}
