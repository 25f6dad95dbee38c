/*
 * Wraps the instance endpoints of SQLSafeRestClient: listing instances under a filter, deleting
 * instances by id and checking a server's state. Each method resolves its path from
 * SQLSafeRestMethods and makes a single call. It turns a RestException into a ServiceException
 * with the same message and the original exception as cause, and nothing is logged here.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.InstancesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstancesServiceRest implements InstancesService {

    @Override
    public List<Instance> getAllInstances(Map<String, Object> filterRequest) throws ServiceException {
        try {
            // filterRequest is posted as the request body exactly as given, and the reply is
            // deserialized into a list of Instance.
            String url = SQLSafeRestMethods.GET_INSTANCES.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, filterRequest, new TypeReference<ArrayList<Instance>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String deleteInstances(List<Integer> instances) throws ServiceException {
        try {
            // The list of instance ids is the POST body, and the returned String is handed back to
            // the caller unchanged.
            String url = SQLSafeRestMethods.DELETE_INSTANCE.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instances, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<String> checkServerState(Integer instanceId) throws ServiceException {
        try {
            // instanceId is appended directly to the method path with no separator or query key,
            // so 12 gives the method name followed by 12; a null id appends the text null.
            String url = SQLSafeRestMethods.CHECK_SERVER_STATE.getMethodName() + instanceId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<ArrayList<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<ManagedInstance> getManagedInstances(Map<String, Object> filterRequest) throws ServiceException {
        try {
            // This uses the same endpoint and filter body as getAllInstances; only the target type
            // differs, so the same reply is read as ManagedInstance objects.
            String url = SQLSafeRestMethods.GET_INSTANCES.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, filterRequest, new TypeReference<ArrayList<ManagedInstance>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
