/*
 * Models one databases-grid row that Jackson fills from JSON, extending the shared grid entity so
 * the facade can hold it in a list with other rows. The raw Status int is stored as sent, and
 * getStatus maps it on each call through DatabaseStatus. DatabaseStatus takes its codes from the
 * databases filter values, so a row's status and the status filter share one numbering. The
 * database type is likewise kept as an int and turned into a label only on request. Unknown JSON
 * keys are ignored.
 */
package com.ixleria.sqlsafe.data.databases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.ui.databases.filters.DatabasesOptionFilterValues;

import java.util.Date;

/**
 * A row of the databases grid: a database of a managed instance, its last backups and
 * the number of policies that cover it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Database extends CommonGridEntity {

	/**
	 * The state of a database's backups, as the Status column shows it. The code is the
	 * database's Status value and the databases' status filter value.
	 */
	public enum DatabaseStatus {
		/**
		 * Declaration order matters to lookup. If two filter values ever shared a code,
		 * getDatabaseStatus would return the earlier constant, so ERROR would win over OK and
		 * WARNING.
		 */
		ERROR(DatabasesOptionFilterValues.STATUS_ERROR.getIntValue(), "critical-icon"),
		OK(DatabasesOptionFilterValues.STATUS_OK.getIntValue(), "ok-icon"),
		WARNING(DatabasesOptionFilterValues.STATUS_WARNING.getIntValue(), "warning-icon");

		private final int code;
		private final String iconURL;

		DatabaseStatus(int code, String iconURL) {
			this.code = code;
			this.iconURL = iconURL;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose code matches. A
		 * code that matches none of the three falls back to ERROR, so the row shows the critical
		 * icon rather than null.
		 */
		public static DatabaseStatus getDatabaseStatus(int code) {
			for (DatabaseStatus status : values()) {
				if (status.code == code) {
					return status;
				}
			}
			return ERROR;
		}

		public int getCode() {
			return code;
		}

		public String getIconURL() {
			return iconURL;
		}
	}

	@JsonProperty("DatabaseId")
	protected long databaseId;

	/**
	 * Kept as the raw int so any value sent survives a read and a write unchanged; only getStatus
	 * interprets it.
	 */
	@JsonProperty("Status")
	protected int intStatus;

	@JsonProperty("InstanceId")
	protected int instanceId;

	@JsonProperty("InstanceName")
	protected String instanceName;

	@JsonProperty("DatabaseName")
	protected String databaseName;

	@JsonProperty("DatabaseType")
	protected int databaseType;

	@JsonProperty("LastFullBackupDate")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	@JsonSerialize(using = DataContractUtcDateSerializer.class)
	protected Date lastFullBackup;

	@JsonProperty("LastDiffBackupDate")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	@JsonSerialize(using = DataContractUtcDateSerializer.class)
	protected Date lastDiffBackup;

	@JsonProperty("LastLogBackupDate")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	@JsonSerialize(using = DataContractUtcDateSerializer.class)
	protected Date lastLogBackup;

	@JsonProperty("NumberOfPolicies")
	protected int numberOfPolicies;

	@JsonProperty("SpaceUsed")
	protected double spaceUsed;

	/**
	 * The JSON key and the field name differ. With no setter, Jackson fills the field directly
	 * through this annotation.
	 */
	@JsonProperty("RecoveryMode")
	protected String recoveryModel;

	public String getRecoveryModel() {
		return recoveryModel;
	}

	public long getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	public int getIntStatus() {
		return intStatus;
	}

	public void setIntStatus(int intStatus) {
		this.intStatus = intStatus;
	}

	/**
	 * Computed on every call from intStatus, so setIntStatus changes the result at once, and
	 * nothing caches the enum.
	 */
	public DatabaseStatus getStatus() {
		return DatabaseStatus.getDatabaseStatus(intStatus);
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

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public int getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(int databaseType) {
		this.databaseType = databaseType;
	}

	/**
	 * @return the label of the database type: system or user
	 */
	public String getDatabaseTypeLabel() {
		// Only the system code gives the system label. Every other value, including codes outside
		// the filter values, gets the user label.
		if (databaseType == DatabasesOptionFilterValues.TYPE_SYSTEM.getIntValue()) {
			return DatabasesOptionFilterValues.TYPE_SYSTEM.getLabel();
		}
		return DatabasesOptionFilterValues.TYPE_USER.getLabel();
	}

	public Date getLastFullBackup() {
		return lastFullBackup;
	}

	public void setLastFullBackup(Date lastFullBackup) {
		this.lastFullBackup = lastFullBackup;
	}

	public Date getLastDiffBackup() {
		return lastDiffBackup;
	}

	public void setLastDiffBackup(Date lastDiffBackup) {
		this.lastDiffBackup = lastDiffBackup;
	}

	public Date getLastLogBackup() {
		return lastLogBackup;
	}

	public void setLastLogBackup(Date lastLogBackup) {
		this.lastLogBackup = lastLogBackup;
	}

	public int getNumberOfPolicies() {
		return numberOfPolicies;
	}

	public void setNumberOfPolicies(int numberOfPolicies) {
		this.numberOfPolicies = numberOfPolicies;
	}

	public double getSpaceUsed() {
		return spaceUsed;
	}

	public void setSpaceUsed(double spaceUsed) {
		this.spaceUsed = spaceUsed;
	}
}
