package com.ixleria.sqlsafe.data.virtualDatabase;

/**
 * A database (instance and name) found in the backup files chosen for a virtual database; kept in sets, so equal by both names.
 */
public class DatabaseBackupInfo {
	private String instanceName;
	private String databaseName;

	public DatabaseBackupInfo(String instanceName, String databaseName) {
		this.instanceName = instanceName;
		this.databaseName = databaseName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DatabaseBackupInfo)) {
			return false;
		}
		DatabaseBackupInfo other = (DatabaseBackupInfo) o;
		return (instanceName == null ? other.instanceName == null : instanceName.equals(other.instanceName))
				&& (databaseName == null ? other.databaseName == null : databaseName.equals(other.databaseName));
	}

	@Override
	public int hashCode() {
		return 31 * (instanceName == null ? 0 : instanceName.hashCode()) + (databaseName == null ? 0 : databaseName.hashCode());
	}
}
