/*
 * Declares one accessor per service area, so callers can get services without knowing whether a
 * REST or a stub implementation stands behind them. ServiceFactoryProducer chooses which
 * implementation to hand out.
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

/**
 * Service factory interface
 */
public interface ServiceFactory {
	/**
	 * The shown implementations cache what they return, so repeated calls yield the same instance.
	 * StubServiceFactory returns null from the last four methods.
	 */
	DashboardService getDashboardService();
	PoliciesService getPoliciesService();
	OperationHistoryService getOperationHistoryService();
	InstancesService getInstancesService();
	DatabasesService getDatabasesService() ;
	AgentsService getAgentsService();
	AdministrationService getAdministrationService();
	AddInstanceService getAddInstanceService();
	BackupService getBackupService();
	RestoreService getRestoreService();
	FileSystemService getFileSystemService();
	EnvironmentService getEnvironmentService();
	VirtualDatabaseService getVirtualDatabaseService();
	/**
	 * Returns a VirtualDatabaseService, the same type as the accessor above, rather than
	 * performing an edit itself.
	 */
	VirtualDatabaseService editVirtualDatabaseDescription();
}
