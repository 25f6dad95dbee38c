/*
 * Builds the databases-grid rows by taking the base facade's list and appending the databases the
 * service returns for the same filter request.
 */
package com.ixleria.sqlsafe.data.databases;

import com.ixleria.sqlsafe.common.grid.CommonFacade;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Map;

/**
 * Rows of the databases grid, as the management service filters them.
 */
public class DatabaseFacade extends CommonFacade {
	@Override
	public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest) {
		List<CommonGridEntity> resultData = super.getAllEntities(filterRequest);
		// On a ServiceException the stack trace is printed and null is returned, which drops the
		// base rows too, so callers must handle null. addAll also needs the base list to be
		// modifiable.
		try {
			resultData.addAll(ServiceFactoryProducer.getServiceFactory().getDatabasesService().getAllDatabases(filterRequest));
		} catch (ServiceException e) {
			e.printStackTrace();
			return null;
		}
		return resultData;
	}
}
