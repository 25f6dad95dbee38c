/*
 * Fetches, by GET through the shared SQLSafeRestClient, the set of addresses offered for
 * notifications. Any RestException becomes a ServiceException that keeps its message and cause.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.EnvironmentService;

import java.util.Set;

public class EnvironmentServiceRest implements EnvironmentService {

    @Override
    public Set<String> getAddressesForNotifications() throws ServiceException {
        try {
            // The route lives under ISettingsService. The client adds the current product's REST
            // address in front.
            String url = SQLSafeRestMethods.GET_ADDRESSES_FOR_NOTIFICATIONS.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<Set<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
