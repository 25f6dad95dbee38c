/*
 * Binds the editable properties of agents from JSON, including an optional nested block of debug
 * settings. Numbers and flags use wrapper types, so a property missing from the payload stays null
 * instead of becoming 0 or false, which lets callers tell an absent value from a real one.
 */
package com.ixleria.sqlsafe.data.agents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentProperties {
	/**
	 * Stays null when the payload has no DebugProperties object.
	 */
	@JsonProperty ("DebugProperties")
	private DebugProperties debugProperties;
	/**
	 * Sent as a separate flag alongside debugProperties; the class does not tie the two together,
	 * so each must be checked on its own.
	 */
	@JsonProperty ("HasDebugProperties")
	private Boolean hasDebugProperties;
	@JsonProperty ("ManagementServer")
	private String managementServer;
	/**
	 * Agent maps MaxLoad, Priority, SqlTimeout and the Vdi values as int, but here they are Long
	 * and can be null.
	 */
	@JsonProperty ("MaxLoad")
	private Long maxLoad;
	@JsonProperty ("Priority")
	private Long priority;
	/**
	 * SendStatus is a Boolean switch, while SendStatusInterval holds the numeric interval; Agent
	 * maps that same interval key as a String.
	 */
	@JsonProperty ("SendStatus")
	private Boolean sendStatus;
	@JsonProperty ("SendStatusInterval")
	private Long sendStatusInterval;
	/**
	 * Holds server ids as Long, the same type Agent uses for its ServerId.
	 */
	@JsonProperty ("ServerIds")
	private ArrayList<Long> serverIds;
	@JsonProperty ("SqlTimeout")
	private Long sqlTimeout;
	@JsonProperty ("VdiBlockSize")
	private Long vdiBlockSize;
	@JsonProperty ("VdiBuffers")
	private Long vdiBuffers;
	@JsonProperty ("VdiTimeout")
	private Long vdiTimeout;
	/**
	 * The JSON key here is VdiTransferLimit, while Agent reads VdiTransLimit, so a rename in
	 * either class must keep that class's own key.
	 */
	@JsonProperty ("VdiTransferLimit")
	private Long vdiTransferLimit;
	@JsonProperty ("DefaultDatabaseFileLocation")
	private String defaultDatabaseFileLocation;

	public String getDefaultDatabaseFileLocation() {
		return defaultDatabaseFileLocation;
	}

	public void setDefaultDatabaseFileLocation(String defaultDatabaseFileLocation) {
		this.defaultDatabaseFileLocation = defaultDatabaseFileLocation;
	}

	public DebugProperties getDebugProperties() {
		return debugProperties;
	}
	public void setDebugProperties(DebugProperties debugProperties) {
		this.debugProperties = debugProperties;
	}
	public Boolean getHasDebugProperties() {
		return hasDebugProperties;
	}
	public void setHasDebugProperties(Boolean hasDebugProperties) {
		this.hasDebugProperties = hasDebugProperties;
	}
	public String getManagementServer() {
		return managementServer;
	}
	public void setManagementServer(String managementServer) {
		this.managementServer = managementServer;
	}
	public Long getMaxLoad() {
		return maxLoad;
	}
	public void setMaxLoad(Long maxLoad) {
		this.maxLoad = maxLoad;
	}
	public Long getPriority() {
		return priority;
	}
	public void setPriority(Long priority) {
		this.priority = priority;
	}
	public Boolean getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(Boolean sendStatus) {
		this.sendStatus = sendStatus;
	}
	public Long getSendStatusInterval() {
		return sendStatusInterval;
	}
	public void setSendStatusInterval(Long sendStatusInterval) {
		this.sendStatusInterval = sendStatusInterval;
	}
	public ArrayList<Long> getServerIds() {
		return serverIds;
	}
	public void setServerIds(ArrayList<Long> serverIds) {
		this.serverIds = serverIds;
	}
	public Long getSqlTimeout() {
		return sqlTimeout;
	}
	public void setSqlTimeout(Long sqlTimeout) {
		this.sqlTimeout = sqlTimeout;
	}
	public Long getVdiBlockSize() {
		return vdiBlockSize;
	}
	public void setVdiBlockSize(Long vdiBlockSize) {
		this.vdiBlockSize = vdiBlockSize;
	}
	public Long getVdiBuffers() {
		return vdiBuffers;
	}
	public void setVdiBuffers(Long vdiBuffers) {
		this.vdiBuffers = vdiBuffers;
	}
	public Long getVdiTimeout() {
		return vdiTimeout;
	}
	public void setVdiTimeout(Long vdiTimeout) {
		this.vdiTimeout = vdiTimeout;
	}
	public Long getVdiTransferLimit() {
		return vdiTransferLimit;
	}
	public void setVdiTransferLimit(Long vdiTransferLimit) {
		this.vdiTransferLimit = vdiTransferLimit;
	}
	
	/**
	 * Nested debug settings mapped from DebugProperties: two integer log-file limits and six
	 * boolean switches, all nullable so that unset values stay null. The class is declared without
	 * static, so creating one in code needs an enclosing AgentProperties instance, as in props.new
	 * DebugProperties().
	 */
	public class DebugProperties{
		@JsonProperty ("LogFileRecycleLimit")
		private Integer logFileRecycleLimit;
		@JsonProperty ("LogFileSizeLimit")
		private Integer logFileSizeLimit;
		@JsonProperty ("BackupServiceEngine")
		private Boolean backupServiceEngine;
		@JsonProperty ("BackupServiceIO")
		private Boolean backupServiceIO;
		@JsonProperty ("FilterServiceDriver")
		private Boolean filterServiceDriver;
		@JsonProperty ("FilterServiceEngine")
		private Boolean filterServiceEngine;
		@JsonProperty ("MapGeneration")
		private Boolean mapGeneration;
		@JsonProperty ("MoreDetailedMessages")
		private Boolean moreDetailedMessages;
		public Integer getLogFileRecycleLimit() {
			return logFileRecycleLimit;
		}
		public void setLogFileRecycleLimit(Integer logFileRecycleLimit) {
			this.logFileRecycleLimit = logFileRecycleLimit;
		}
		public Integer getLogFileSizeLimit() {
			return logFileSizeLimit;
		}
		public void setLogFileSizeLimit(Integer logFileSizeLimit) {
			this.logFileSizeLimit = logFileSizeLimit;
		}
		public Boolean getBackupServiceEngine() {
			return backupServiceEngine;
		}
		public void setBackupServiceEngine(Boolean backupServiceEngine) {
			this.backupServiceEngine = backupServiceEngine;
		}
		public Boolean getBackupServiceIO() {
			return backupServiceIO;
		}
		public void setBackupServiceIO(Boolean backupServiceIO) {
			this.backupServiceIO = backupServiceIO;
		}
		public Boolean getFilterServiceDriver() {
			return filterServiceDriver;
		}
		public void setFilterServiceDriver(Boolean filterServiceDriver) {
			this.filterServiceDriver = filterServiceDriver;
		}
		public Boolean getFilterServiceEngine() {
			return filterServiceEngine;
		}
		public void setFilterServiceEngine(Boolean filterServiceEngine) {
			this.filterServiceEngine = filterServiceEngine;
		}
		public Boolean getMapGeneration() {
			return mapGeneration;
		}
		public void setMapGeneration(Boolean mapGeneration) {
			this.mapGeneration = mapGeneration;
		}
		public Boolean getMoreDetailedMessages() {
			return moreDetailedMessages;
		}
		public void setMoreDetailedMessages(Boolean moreDetailedMessages) {
			this.moreDetailedMessages = moreDetailedMessages;
		}
		
	}
}
