/*
 * Contract for listing databases by filter conditions and changing a database's recovery model.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.databases.Database;
import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

public interface DatabasesService {
    List<Database> getAllDatabases(Map<String, Object> filterConditions) throws ServiceException;

    /**
     * The database is addressed by instance and database names rather than ids.
     */
    void setDatabaseRecoveryModel(String instanceName, String databaseName, RecoveryModelType recoveryModel) throws ServiceException;
}
