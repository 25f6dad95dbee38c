/*
 * Lists databases and changes a database's recovery model through the shared SQLSafeRestClient.
 * The first posts the caller's filter map; the second posts a map it builds itself. Both rethrow
 * RestException as ServiceException with the same message and cause.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.databases.Database;
import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.DatabasesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabasesServiceRest implements DatabasesService
{
    @Override
    public List<Database> getAllDatabases(Map<String, Object> filterRequest) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_DATABASES.getMethodName();
            return SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, filterRequest, new TypeReference<ArrayList<Database>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void setDatabaseRecoveryModel(String instanceName, String dbName, RecoveryModelType recoveryModelType)
            throws ServiceException {
        try{
            String url = SQLSafeRestMethods.SET_DATABASE_RECOVERY_MODEL.getMethodName();
            // Keys are sent exactly as written (InstanceName, DatabaseName, RecoveryModel), so
            // renaming them changes the request body.
            Map<String, Object> args = new HashMap<>();
            args.put("InstanceName", instanceName);
            args.put("DatabaseName", dbName);
            // The recovery model is sent as the enum's id, not its name. A null recoveryModelType
            // throws NullPointerException here, before any request is sent.
            args.put("RecoveryModel", recoveryModelType.getId());
            // No TypeReference is given and the result is not used.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, args, null);
        } catch( RestException e){
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
