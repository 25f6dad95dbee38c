/*
 * Sends instance registration requests to the management service over REST: each method takes its
 * endpoint from SQLSafeRestMethods, calls the shared SQLSafeRestClient instance, and lets Jackson
 * map the answer to the type named by a TypeReference. Lookups use GET; checks and registration
 * POST their argument as the JSON body. Every RestException becomes a ServiceException with the
 * same message and cause. The class keeps no state between calls.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.AddInstanceService;

import java.util.List;

import org.apache.http.auth.Credentials;

public class AddInstanceServiceRest implements AddInstanceService {

    @Override
    public List<String> getInstanceWrapperList() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_AVAILABLE_INSTANCES.getMethodName();
            // The generic TypeReference lets Jackson build a List of String rather than a raw
            // list.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public int checkSqlServerCredentials(DiscoveredInstance instance) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CHECK_SQL_SERVER_CREDENTIALS.getMethodName();
            // The Integer answer is unboxed into the int return, so the service must send a
            // number; a null answer would throw NullPointerException instead of ServiceException.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instance, new TypeReference<Integer>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public int checkSqlServerCredentials(Product product, Credentials credentials, DiscoveredInstance instance) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CHECK_SQL_SERVER_CREDENTIALS.getMethodName();
            // Same endpoint and body as the variant above, but the caller's product and
            // credentials are handed to the client with the request.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(product, credentials, url, instance, new TypeReference<Integer>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean AddServers(List<DiscoveredInstance> instances) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.ADD_SERVERS.getMethodName();
            // The whole list is posted as one JSON array, and the Boolean answer is unboxed into
            // the return.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instances, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public DiscoveredInstance getInstanceById(int id) throws ServiceException {
        try {
            // The id is an int, so it goes into the query unencoded; id 12 gives "?instanceId=12".
            String url = SQLSafeRestMethods.GET_INSTANCE_BY_ID.getMethodName() + "?instanceId=" + id;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<DiscoveredInstance>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
