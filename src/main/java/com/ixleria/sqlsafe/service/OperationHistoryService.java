/*
 * Contract for operation history. It lists operations by filter conditions, reads details for one
 * id, sets progress, and cancels a single operation or a batch of restores.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.operationhistory.OperationDetails;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface OperationHistoryService {

    Logger logger = LoggerFactory.getLogger(OperationHistoryService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(OperationHistoryService.class);


    List<OperationHistory> getAllOperationHistory(Map<String, Object> filterConditions) throws ServiceException;

    OperationDetails getOperationDetails(long id) throws ServiceException;

    /**
     * Progress is an int set on the operation with the given id. The accepted range is defined by
     * implementations.
     */
    void setProgressTo(long id, int progress) throws ServiceException;

    void cancelOperation(long id) throws ServiceException;

    /**
     * Cancels restores in bulk by a list of action ids, while cancelOperation takes a single id.
     */
    void cancelRestoreByActionIds(List<Long> ids) throws ServiceException;
}
