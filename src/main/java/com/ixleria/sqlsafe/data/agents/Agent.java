/*
 * Represents one agent row in a grid, bound from JSON, and derives from its raw fields the
 * connection status and which action links a user may see. Every link check first requires
 * SessionUtil.canAccess(). Install state comes from online, and the enable/disable and
 * install/upgrade link pairs are built as complements of each other.
 */
package com.ixleria.sqlsafe.data.agents;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;

/**
 * Unknown JSON properties are skipped, and the fields are protected so subclasses can read them
 * directly.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Agent extends CommonGridEntity{
	
	@JsonProperty("ServerId")
	protected Long agentId;
	
	/**
	 * Kept as an int; isInstalled treats any nonzero value as installed.
	 */
	@JsonProperty("IsOnline")
	protected int online;
	
	@JsonProperty("NeedUpdate")
	protected boolean needUpdate;
	
	@JsonProperty("DifferentManagmentService")
	protected boolean differentManagmentService;
	
	@JsonProperty("RefreshStatus")
	protected int refreshStatus;
	
	@JsonIgnore
	private int status;
	
	@JsonProperty("ServerName")
 	protected String computerName;
	
	@JsonProperty("Version")
	protected String version;
	
	@JsonProperty ("ManagementServer")
	protected String managementServer;
	
	@JsonProperty ("MaxLoad")
	protected int maxLoad;
	
	@JsonProperty ("Priority")
	protected int priority;
	
	/**
	 * Mapped from SendStatusInterval and kept as text; getSendStatusLabel wraps it, so "30" reads
	 * "every 30 seconds".
	 */
	@JsonProperty ("SendStatusInterval")
	protected String sendStatus;
	
	@JsonProperty ("SqlTimeout")
	protected int sqlTimeout;
	
	@JsonProperty ("VdiTransLimit")
	protected int vdiTransLimit;
	
	@JsonProperty ("VdiBuffers")
	protected int vdiBuffers;
	
	@JsonProperty ("VdiBlockSize")
	protected int vdiBlockSize;
	
	@JsonProperty ("VdiTimeout")
	protected int vdiTimeout;
	
	@JsonProperty ("InstantRestoreFeatureStatus")
	protected int instantRestoreFeatureStatus;
	
	/**
	 * Not bound from JSON, so it stays false unless setAgentInstalled is called; isInstalled does
	 * not consult it.
	 */
	@JsonIgnore
	private boolean agentInstalled;

	public Agent(){
	}
		
	public Long getAgentId() {
		return agentId;
	}

	public void setAgentId(Long agentId) {
		this.agentId = agentId;
	}
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isDifferentManagmentService() {
		return differentManagmentService;
	}

	public void setDifferentManagmentService(boolean differentManagmentService) {
		this.differentManagmentService = differentManagmentService;
	}
	
	public int getRefreshStatus() {
		return refreshStatus;
	}

	public void setRefreshStatus(int refreshStatus) {
		this.refreshStatus = refreshStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getManagementServer() {
		return managementServer;
	}

	public void setManagementServer(String managementServer) {
		this.managementServer = managementServer;
	}
	
	public int getMaxLoad() {
		return maxLoad;
	}

	public void setMaxLoad(int maxLoad) {
		this.maxLoad = maxLoad;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getSendStatusLabel() {
		return "every " + sendStatus + " seconds";
	}
	
	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSqlTimeout() {
		return sqlTimeout;
	}

	public void setSqlTimeout(int sqlTimeout) {
		this.sqlTimeout = sqlTimeout;
	}

	public int getVdiTransLimit() {
		return vdiTransLimit;
	}

	public void setVdiTransLimit(int vdiTransLimit) {
		this.vdiTransLimit = vdiTransLimit;
	}
	
	public int getVdiBuffers() {
		return vdiBuffers;
	}

	public void setVdiBuffers(int vdiBuffers) {
		this.vdiBuffers = vdiBuffers;
	}
	
	public int getVdiBlockSize() {
		return vdiBlockSize;
	}

	public void setVdiBlockSize(int vdiBlockSize) {
		this.vdiBlockSize = vdiBlockSize;
	}
	
	public int getVdiTimeout() {
		return vdiTimeout;
	}

	public void setVdiTimeout(int vdiTimeout) {
		this.vdiTimeout = vdiTimeout;
	}

	public int getInstantRestoreFeatureStatus() {
		return instantRestoreFeatureStatus;
	}

	public void setInstantRestoreFeatureStatus(int instantRestoreFeatureStatus) {
		this.instantRestoreFeatureStatus = instantRestoreFeatureStatus;
	}

	public boolean isAgentInstalled() {
		return agentInstalled;
	}

	public void setAgentInstalled(boolean agentInstalled) {
		this.agentInstalled = agentInstalled;
	}

	/**
	 * For an installed agent, refreshStatus 0 shows the link only when instantRestoreFeatureStatus
	 * is nonzero, and any other refreshStatus flips that test; for example, refreshStatus 0 with
	 * feature status 1 returns true.
	 */
	public boolean isEnableLinkVisible(){
		if (!SessionUtil.canAccess()){
			return false;
		}
		if (isInstalled()){
			if (refreshStatus == 0){
				return instantRestoreFeatureStatus != 0;
			}else{
				return instantRestoreFeatureStatus == 0;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Mirror of isEnableLinkVisible: with access and an installed agent, exactly one of the two
	 * returns true, and both return false otherwise.
	 */
	public boolean isDisableLinkVisible(){
		if (!SessionUtil.canAccess()){
			return false;
		}
		if (isInstalled()){
			if (refreshStatus == 0){
				return instantRestoreFeatureStatus == 0;
			}else{
				return instantRestoreFeatureStatus != 0;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Computed on each call from online, needUpdate, differentManagmentService and refreshStatus.
	 */
	public ConnectionStatus getStatus(){
		return ConnectionStatus.getConnectionStatus(this.online, this.needUpdate, this.differentManagmentService, this.refreshStatus);
	}

	public boolean isInstalled(){
		if (online == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns false only when access is denied, or when the agent is installed and needs an
	 * update; any agent with online 0 shows the link.
	 */
	public boolean isInstallLinkVisible(){
		if (!SessionUtil.canAccess()){
			return false;
		}
		if (!isInstalled()){
			return true; 
		}else{
			if(needUpdate){
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * With access, this is the negation of isInstallLinkVisible, so it is true only for an
	 * installed agent whose needUpdate is set.
	 */
	public boolean isUpgradeLinkVisible(){
		if (!SessionUtil.canAccess()){
			return false;
		}
		if (isInstallLinkVisible()){
			return false;
		}else{
			return true;
		}
	}
}
