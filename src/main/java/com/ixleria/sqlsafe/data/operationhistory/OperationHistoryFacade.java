/*
 * Supplies operation history grid rows by taking what the base facade returns for a filter map and
 * appending the operation history service's results for the same filter.
 */
package com.ixleria.sqlsafe.data.operationhistory;

import com.ixleria.sqlsafe.common.grid.CommonFacade;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Map;

public class OperationHistoryFacade extends CommonFacade {

    @Override
    public List<CommonGridEntity> getAllEntities(Map<String, Object> filterRequest) {
        List<CommonGridEntity> resultData = super.getAllEntities(filterRequest);
        List<? extends CommonGridEntity> entitiesServiceList;
        try {
            entitiesServiceList = ServiceFactoryProducer.getServiceFactory().getOperationHistoryService().getAllOperationHistory(filterRequest);
            // addAll needs the list returned by super.getAllEntities to accept additions.
            resultData.addAll(entitiesServiceList);
            return resultData;
        } catch (ServiceException e) {
            // On ServiceException the stack trace is printed and the method returns null instead
            // of a list, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
