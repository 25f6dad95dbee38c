/*
 * Reads and changes operation history through SQLSafeRestClient: a filtered history list, the
 * details of one operation, a status change, and cancellation of one operation or of restores by a
 * list of action ids. Each method makes one call to an endpoint from SQLSafeRestMethods. It
 * rethrows a RestException as a ServiceException with the same message and cause. The three
 * methods that change state return nothing and discard any reply.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.operationhistory.OperationDetails;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.OperationHistoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationHistoryServiceRest implements OperationHistoryService {

    @Override
    public List<OperationHistory> getAllOperationHistory(Map<String, Object> filterRequest) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_HISTORY.getMethodName();
            // The filter map is posted as is, and the reply is read into a list of
            // OperationHistory.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, filterRequest, new TypeReference<ArrayList<OperationHistory>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public OperationDetails getOperationDetails(long operationId) throws ServiceException {
        try {
            // operationId is placed directly after the method path with no query key, so 305 gives
            // the method name followed by 305.
            String url = SQLSafeRestMethods.GET_OPERATION_DETAILS.getMethodName() + String.valueOf(operationId);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<OperationDetails>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void setProgressTo(long actionId, int status) throws ServiceException {
        try {
            // The double-brace initializer builds an anonymous HashMap subclass holding two keys,
            // actionId boxed as Long and status boxed as Integer, and this map is the posted body.
            Map<String, Object> setStatusRequest = new HashMap<String, Object>() {{
                put("actionId", actionId);
                put("status", status);
            }};
            String url = SQLSafeRestMethods.SET_OPERATION_STATUS.getMethodName();
            // The reply is mapped to OperationDetails only to satisfy the call and is then
            // dropped.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, setStatusRequest, new TypeReference<OperationDetails>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void cancelOperation(long actionId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CANCEL_OPERATION.getMethodName();
            // The body is the id converted to text, so 42 is sent as the string 42 rather than as
            // a number or an object.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, String.valueOf(actionId), new TypeReference<OperationDetails>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void cancelRestoreByActionIds(List<Long> actionId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CANCEL_RESTORE_BY_ACTION_IDS.getMethodName();
            // The whole id list goes in one request; no response type is given and nothing is
            // returned, so a failure shows up only as a RestException.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, actionId, null);
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
