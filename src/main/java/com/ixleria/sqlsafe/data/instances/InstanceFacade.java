/*
 * Supplies the instance grid's rows by taking whatever the base facade returns for a filter and
 * adding every instance the instances service returns for that same filter.
 */
package com.ixleria.sqlsafe.data.instances;

import com.ixleria.sqlsafe.common.grid.CommonFacade;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Map;

public class InstanceFacade extends CommonFacade {

    public InstanceFacade() {
    }

    @Override
    public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest) {
        // The base list is extended in place, so it must be a mutable list.
        List<CommonGridEntity> resultData = super.getAllEntities(filterRequest);
        try {
            resultData.addAll(ServiceFactoryProducer.getServiceFactory().getInstancesService().getAllInstances(filterRequest));
        } catch (ServiceException e) {
            e.printStackTrace();
            return null;
        }

        return resultData;
    }
}
