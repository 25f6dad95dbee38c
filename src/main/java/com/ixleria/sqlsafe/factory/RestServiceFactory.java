/*
 * Hands out REST-backed implementations of each service interface declared by ServiceFactory,
 * creating each one on first request and caching it in a field so later calls on the same factory
 * return that same object. Each getter checks its own field for null, constructs the matching
 * ...ServiceRest class if needed, then returns the field. No getter depends on another, so they
 * can be called in any order. getVirtualDatabaseService and editVirtualDatabaseDescription share
 * one field, so whichever runs first creates the object the other then returns.
 */
package com.ixleria.sqlsafe.factory;

import com.ixleria.sqlsafe.service.AddInstanceService;
import com.ixleria.sqlsafe.service.AdministrationService;
import com.ixleria.sqlsafe.service.AgentsService;
import com.ixleria.sqlsafe.service.BackupService;
import com.ixleria.sqlsafe.service.DashboardService;
import com.ixleria.sqlsafe.service.DatabasesService;
import com.ixleria.sqlsafe.service.EnvironmentService;
import com.ixleria.sqlsafe.service.FileSystemService;
import com.ixleria.sqlsafe.service.InstancesService;
import com.ixleria.sqlsafe.service.OperationHistoryService;
import com.ixleria.sqlsafe.service.PoliciesService;
import com.ixleria.sqlsafe.service.RestoreService;
import com.ixleria.sqlsafe.service.VirtualDatabaseService;
import com.ixleria.sqlsafe.service.rest.AddInstanceServiceRest;
import com.ixleria.sqlsafe.service.rest.AdministrationServiceRest;
import com.ixleria.sqlsafe.service.rest.AgentsServiceRest;
import com.ixleria.sqlsafe.service.rest.BackupServiceRest;
import com.ixleria.sqlsafe.service.rest.DashboardServiceRest;
import com.ixleria.sqlsafe.service.rest.DatabasesServiceRest;
import com.ixleria.sqlsafe.service.rest.EnvironmentServiceRest;
import com.ixleria.sqlsafe.service.rest.FileSystemServiceRest;
import com.ixleria.sqlsafe.service.rest.InstancesServiceRest;
import com.ixleria.sqlsafe.service.rest.OperationHistoryServiceRest;
import com.ixleria.sqlsafe.service.rest.PoliciesServiceRest;
import com.ixleria.sqlsafe.service.rest.RestoreServiceRest;
import com.ixleria.sqlsafe.service.rest.VirtualDatabaseServiceRest;

/**
 * Implementation for service factory
 */
public class RestServiceFactory implements ServiceFactory {
	
	/**
	 * Each field holds one cached service and is null until its getter first runs. This class
	 * assigns a field only while it is null, so once set it is never replaced.
	 */
	private DashboardService dashboardService;
	private PoliciesService policiesService;
	private OperationHistoryService operationHistoryService;
	private InstancesService instancesService;
	private DatabasesService databasesService;
	private AgentsService agentsService;
	private AdministrationService administrationService;
	private AddInstanceService addInstanceService;
	private BackupService backupService;
	private RestoreService restoreService;
	private FileSystemService fileSystemService;
	private EnvironmentService environmentService;
	private VirtualDatabaseService virtualDatabaseService;
	
	
	/**
	 * Every getter below follows this pattern: the null check means construction happens only on
	 * the first call, and that instance is returned from then on.
	 */
	@Override
	public DashboardService getDashboardService() {
		if (dashboardService == null)
			dashboardService = new DashboardServiceRest();
		return dashboardService;
	}
	
	@Override
	public PoliciesService getPoliciesService() {
		if (policiesService == null)
			policiesService = new PoliciesServiceRest();
		return policiesService;
	}

	@Override
	public OperationHistoryService getOperationHistoryService() {
		if (operationHistoryService == null)
			operationHistoryService = new OperationHistoryServiceRest();
		return operationHistoryService;
	}
	
	@Override
	public InstancesService getInstancesService() {
		if (instancesService == null)
			instancesService = new InstancesServiceRest();
		return instancesService;
	}

	@Override
	public DatabasesService getDatabasesService() {
		if (databasesService == null)
			databasesService = new DatabasesServiceRest();
		return databasesService;
	}
	
	@Override
	public AgentsService getAgentsService() {
		if (agentsService == null)
			agentsService = new AgentsServiceRest();
		return agentsService;
	}

	@Override
	public AdministrationService getAdministrationService() {
		if (administrationService == null) 
			administrationService = new AdministrationServiceRest();
		return administrationService;
	}
	
	@Override
	public AddInstanceService getAddInstanceService() {
		if (addInstanceService == null) 
			addInstanceService = new AddInstanceServiceRest();
		return addInstanceService;
	}
	
	@Override
	public BackupService getBackupService() {
		if (backupService == null)
			backupService = new BackupServiceRest();
		return backupService;
	}

	@Override
	public RestoreService getRestoreService() {
		if (restoreService == null)
			restoreService = new RestoreServiceRest();
		return restoreService;
	}

	@Override
	public FileSystemService getFileSystemService() {
		if (fileSystemService == null)
			fileSystemService = new FileSystemServiceRest();
		return fileSystemService;
	}

	@Override
	public EnvironmentService getEnvironmentService() {
		if (environmentService == null) {
			environmentService = new EnvironmentServiceRest();
		}
		return environmentService;
	}
	
	/**
	 * Creates the object that editVirtualDatabaseDescription also returns, since both methods read
	 * and write virtualDatabaseService.
	 */
	@Override
	public VirtualDatabaseService getVirtualDatabaseService() {
		if(virtualDatabaseService == null) {
			virtualDatabaseService = new VirtualDatabaseServiceRest();
		}
		return virtualDatabaseService;
	}
	
	/**
	 * Despite its name this method performs no edit. It only returns the shared virtual database
	 * service, creating it lazily exactly as getVirtualDatabaseService does.
	 */
	@Override
	public VirtualDatabaseService editVirtualDatabaseDescription() {
		if(virtualDatabaseService == null) {
			virtualDatabaseService = new VirtualDatabaseServiceRest();
		}
		return virtualDatabaseService;
	}
}
