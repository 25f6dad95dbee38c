package com.ixleria.sqlsafe.data.virtualDatabase;

import com.ixleria.sqlsafe.common.grid.CommonFacade;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Map;

/**
 * Class is a translator between back-end service and front-end bean
 * 
 *
 */
public class VirtualDatabaseFacade  extends CommonFacade {
	@Override
	public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest) {
		// The results are appended to the base class list, so that list must accept additions.
		List<CommonGridEntity> resultData = super.getAllEntities(filterRequest);
		try {
			resultData.addAll(ServiceFactoryProducer.getServiceFactory().
					getVirtualDatabaseService().getAllVirtualDatabases(filterRequest));
			//from backup file list, show only first file in Backup Files for Virtual Databases page
			for (CommonGridEntity entity : resultData) {
				((VirtualDatabase)entity).setDisplayFileName(((VirtualDatabase)entity).getBackupFiles().get(0).getFileName());
			}
		} catch (ServiceException e) {
			// Returns null on a ServiceException. Callers must check for it rather than expect an
			// empty list.
			e.printStackTrace();
			return null;
		}
		return resultData;
	}
}
