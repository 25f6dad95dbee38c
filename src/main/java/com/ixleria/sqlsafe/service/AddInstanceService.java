package com.ixleria.sqlsafe.service;

import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;

import org.apache.http.auth.Credentials;

/**
 * Registration of SQL Server instances with the management service.
 */
public interface AddInstanceService {

    /**
     * @return the names of the SQL Server instances the management service can see on the network
     */
    List<String> getInstanceWrapperList() throws ServiceException;

    /**
     * Checks the credentials of an instance to register (passwords already encrypted).
     * @return 0 if they are good, 1 if SQL Server can't be reached, 2 if WMI can't be reached, other codes for other errors
     */
    int checkSqlServerCredentials(DiscoveredInstance instance) throws ServiceException;

    /**
     * The same check for a thread away from the desktop, with the product and credentials taken on it.
     */
    int checkSqlServerCredentials(Product product, Credentials credentials, DiscoveredInstance instance) throws ServiceException;

    /**
     * Registers the instances.
     * @return true if they were registered
     */
    boolean AddServers(List<DiscoveredInstance> instances) throws ServiceException;

    /**
     * Reads one registered instance by its id; a failed call arrives as a ServiceException.
     */
    DiscoveredInstance getInstanceById(int id) throws ServiceException;
}
