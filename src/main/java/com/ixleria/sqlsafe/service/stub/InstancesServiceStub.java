/*
 * Serves InstancesService from the constant JSON text MOCK_DATA, with no request to the management
 * service. The two list methods parse that same text into Instance and ManagedInstance objects and
 * ignore their filter conditions. Delete and state checks return empty results.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.InstancesService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstancesServiceStub extends SQLSafeServiceStub implements InstancesService {
	/**
	 * The Java literal "Vega\\\\SALES" is JSON "Vega\\SALES", which parses to the single-backslash
	 * name Vega\SALES.
	 */
	private static final String MOCK_DATA = "["
			+ "{ \"InstanceId\":1, \"InstanceStatus\":true, \"InstanceName\":\"Sirius\", \"ServerId\":1, \"ServerName\":\"Sirius\","
			+ " \"StatusText\":\"OK\", \"Databases\":5, \"Policies\":2, \"FailuredOperations\":0, \"SQLServerVersion\":\"13.0.1601.5\","
			+ " \"CanAgentInstall\":false, \"CanAgentUpdate\":false, \"IsLocal\":true, \"BackupAgentCurrentVersion\":\"8.0.0.0\" },"
			+ "{ \"InstanceId\":2, \"InstanceStatus\":false, \"InstanceName\":\"Vega\\\\SALES\", \"ServerId\":2, \"ServerName\":\"Vega\","
			+ " \"StatusText\":\"Unreachable\", \"Databases\":3, \"Policies\":1, \"FailuredOperations\":2, \"SQLServerVersion\":\"12.0.2000.8\","
			+ " \"CanAgentInstall\":true, \"CanAgentUpdate\":false, \"IsLocal\":false, \"BackupAgentCurrentVersion\":\"7.4.0.0\" }]";

	@Override
	public List<Instance> getAllInstances(Map<String, Object> filterConditions) throws ServiceException {
		try {
			// The text is parsed on every call, so each caller gets a new list. A parse failure
			// becomes ServiceException.cannotMapToObject with the IOException as cause.
			return getObjectFromJson(MOCK_DATA, new TypeReference<List<Instance>>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public String deleteInstances(List<Integer> ids) throws ServiceException {
		// Nothing is deleted; the answer is always an empty string.
		return "";
	}

	@Override
	public List<String> checkServerState(Integer instanceId) throws ServiceException {
		// Always returns a new empty list, whatever the id, including null.
		return new ArrayList<String>();
	}

	@Override
	public List<ManagedInstance> getManagedInstances(Map<String, Object> filterConditions) throws ServiceException {
		try {
			// Maps the same two records into ManagedInstance, so both list methods describe the
			// same instances.
			return getObjectFromJson(MOCK_DATA, new TypeReference<List<ManagedInstance>>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}
}
