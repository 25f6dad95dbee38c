/*
 * Contract returning notification addresses as a Set, so duplicates are not returned.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.Set;

public interface EnvironmentService {
    Set<String> getAddressesForNotifications() throws ServiceException;
}
