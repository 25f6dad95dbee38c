/*
 * Contract for instance lists and maintenance. It lists instances or managed instances by filter
 * conditions, deletes instances by id and checks a server's state.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface InstancesService {

    Logger logger = LoggerFactory.getLogger(InstancesService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(InstancesService.class);

    List<Instance> getAllInstances(Map<String, Object> filterConditions) throws ServiceException;

    /**
     * Deletes several ids in one call and returns a single String result.
     */
    String deleteInstances(List<Integer> ids) throws ServiceException;

    /**
     * Takes a boxed Integer, so null can be passed and reaches the implementation.
     */
    List<String> checkServerState(Integer instanceId) throws ServiceException;

    List<ManagedInstance> getManagedInstances(Map<String, Object> filterConditions) throws ServiceException;
}
