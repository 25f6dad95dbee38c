/*
 * Holds one database that the management service returns for restore: its instance's id and name,
 * and its own id and name, filled by Jackson from the keys named in the annotations.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A database that has backups to restore from, with its instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseCore {

	/**
	 * An absent key leaves an int field at 0 and a String field at null. Keys not listed here are
	 * dropped because of the class annotation.
	 */
	@JsonProperty("InstanceId")
	private int instanceId;
	@JsonProperty("InstanceName")
	private String instanceName;
	@JsonProperty("DatabaseId")
	private int databaseId;
	@JsonProperty("DatabaseName")
	private String databaseName;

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
}
