/*
 * Answers the add-instance service calls from constants rather than any outside source. Object
 * results come from JSON literals passed to the inherited getObjectFromJson, and any IOException
 * is rethrown via ServiceException.cannotMapToObject. The other methods return fixed values
 * without reading their arguments. The class declares no fields, so calls need no order.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.AddInstanceService;

import java.io.IOException;
import java.util.List;

import org.apache.http.auth.Credentials;

public class AddInstanceServiceStub extends SQLSafeServiceStub implements AddInstanceService{

	@Override
	public List<String> getInstanceWrapperList() throws ServiceException {
		String instancesMockedData = "[\n"
				+ "  \"AvailableInstance1\",\n"
				+ "  \"AvailableInstance2\",\n"
				+ "  \"AvailableInstance3\",\n"
				+ "  \"AvailableInstance4\",\n"
				+ "  \"AvailableInstance5\"\n"
				+ "]";
		try {
			// The anonymous TypeReference subclass keeps the full List<String> type at runtime,
			// which a plain class literal cannot carry under erasure.
			return getObjectFromJson(instancesMockedData,
					new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}
	
	@Override
	public int checkSqlServerCredentials(final DiscoveredInstance discoveredInstance) throws ServiceException {
		// Both overloads return 0 for any input, even null, since no argument is read.
		return 0;
	}

	@Override
	public int checkSqlServerCredentials(Product product, Credentials credentials, DiscoveredInstance discoveredInstance) throws ServiceException {
		return 0;
	}

	@Override
	public boolean AddServers(List<DiscoveredInstance> listDiscoveredInstance) throws ServiceException {
		return true;
	}

	@Override
	public DiscoveredInstance getInstanceById(int id) throws ServiceException {
		// The id is never read, so every id yields the same instance with InstanceId 1.
		String mockData = "{" + 
			    "\"UserName\":\"JohnSmith\"," + 
			    "\"Password\":\"qwerty\"," + 
			    "\"SecurityModel\":1," + 
			    "\"WmiUser\":\"SmithJohn\"," + 
			    "\"WmiPassword\":\"ytrewq\"," + 
			    "\"ServerName\":\"someName\"," + 
			    "\"ServerId\":0," + 
			    "\"InstanceName\":\"NY001\"," + 
				"\"InstanceId\":1}";
		try {
		    return getObjectFromJson(mockData,
		            new TypeReference<DiscoveredInstance>(){});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

}
