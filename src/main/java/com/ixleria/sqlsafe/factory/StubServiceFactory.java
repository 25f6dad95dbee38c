/*
 * Supplies stub implementations of the service interfaces, caching each one in a field like the
 * REST factory does, so each getter returns one shared object per factory. Stubs exist for ten of
 * the services. The file system, environment and both virtual database accessors return null, so
 * callers using this factory must not call methods on those results.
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
import com.ixleria.sqlsafe.service.stub.AddInstanceServiceStub;
import com.ixleria.sqlsafe.service.stub.AdministrationServiceStub;
import com.ixleria.sqlsafe.service.stub.AgentsServiceStub;
import com.ixleria.sqlsafe.service.stub.BackupServiceStub;
import com.ixleria.sqlsafe.service.stub.DashboardServiceStub;
import com.ixleria.sqlsafe.service.stub.DatabasesServiceStub;
import com.ixleria.sqlsafe.service.stub.InstancesServiceStub;
import com.ixleria.sqlsafe.service.stub.OperationHistoryServiceStub;
import com.ixleria.sqlsafe.service.stub.PoliciesServiceStub;
import com.ixleria.sqlsafe.service.stub.RestoreServiceStub;

/**
 * ServiceFactoryProducer.getStubServiceFactory keeps a single instance of this class in a static
 * field and returns it.
 */
public class StubServiceFactory implements ServiceFactory {

    /**
     * Each field is null until its getter first runs, and after that it holds that stub for the
     * factory's lifetime.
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
	private EnvironmentService environmentService;

    /**
     * Constructs DashboardServiceStub only on the first call. Later calls return the cached stub,
     * so any state a stub keeps is seen by every caller of this factory.
     */
    @Override
    public DashboardService getDashboardService() {
    	if (dashboardService == null)
    		dashboardService = new DashboardServiceStub();
        return dashboardService;
    }
    
    @Override
    public PoliciesService getPoliciesService() {
    	if (policiesService == null)
    		policiesService = new PoliciesServiceStub();
        return policiesService;
    }
    
    @Override
    public OperationHistoryService getOperationHistoryService() {
    	if (operationHistoryService == null)
    		operationHistoryService = new OperationHistoryServiceStub();
        return operationHistoryService;
    }
    
    @Override
    public InstancesService getInstancesService() {
    	if (instancesService == null)
    		instancesService = new InstancesServiceStub();
        return instancesService;
    }
    
    @Override
    public DatabasesService getDatabasesService() {
    	if (databasesService == null)
    		databasesService = new DatabasesServiceStub();
        return databasesService;
    }
    
    @Override
    public AgentsService getAgentsService() {
    	if (agentsService == null)
    		agentsService = new AgentsServiceStub();
        return agentsService;
    }
    
    @Override
    public AdministrationService getAdministrationService() {
    	if (administrationService == null)
    		administrationService = new AdministrationServiceStub();
        return administrationService;
    }
    
    @Override
    public AddInstanceService getAddInstanceService() {
    	if (addInstanceService == null)
    		addInstanceService = new AddInstanceServiceStub();
        return addInstanceService;
    }

	@Override
	public BackupService getBackupService() {
		if (backupService == null)
			backupService = new BackupServiceStub();
		return backupService;
	}

	@Override
	public RestoreService getRestoreService() {
		if (restoreService == null)
			restoreService = new RestoreServiceStub();
		return restoreService;
	}

	/**
	 * Returns null on every call instead of a stub, unlike the REST factory, so a caller must
	 * check for null before use.
	 */
	@Override
	public FileSystemService getFileSystemService() {
		return null;
	}

	/**
	 * Also returns null, and no EnvironmentService object is ever created here.
	 */
	@Override
	public EnvironmentService getEnvironmentService() {
		return null;
	}

	/**
	 * Returns null, so code that works with the REST factory's virtual database service gets no
	 * object from this factory.
	 */
	@Override
	public VirtualDatabaseService getVirtualDatabaseService() {
		return null;
	}

	/**
	 * Returns null, matching getVirtualDatabaseService.
	 */
	@Override
	public VirtualDatabaseService editVirtualDatabaseDescription() {
		return null;
	}
}
