/*
 * Serves backup operations by mapping each BackupService call onto the shared SQLSafeRestClient.
 * Reads use GET with ids in the query string, actions post a model or action id as the body, and
 * replies become typed objects through Jackson TypeReferences. Most methods rethrow RestException
 * as ServiceException. getDatabaseById and getBackupPolicyLocationsForDatabase instead show an
 * error box through WebUtil and return null. getDatabaseById reuses getFullDBInfoByInstanceId
 * rather than calling its own endpoint.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.BackupPolicyLocation;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.BackupService;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.List;

public class BackupServiceRest implements BackupService {
    @Override
    public List<ManagedInstance> getInstancesList() throws ServiceException
    {
        try
        {
            // Uses the same endpoint constant as DashboardServiceRest.getAllManagedInstances.
            String url = SQLSafeRestMethods.GET_MANAGED_INSTANCES.getMethodName();

            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<ManagedInstance>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public List<FullDatabaseInfo> getFullDBInfoByInstanceId(int instanceId) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_INSTANCE_DATABASES.getMethodName();
            // For example, instanceId 4 appends "?instanceId=4" to the method name.
            url += "?instanceId=" + instanceId;
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<FullDatabaseInfo>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public List<Integer> getEncryptionListByInstanceId(int instanceId) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_ENCRYPTION_LIST.getMethodName();
            url += "?instanceId=" + instanceId;
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<Integer>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public Backup getDefaultBackupModelByInstanceId(int instanceId) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_DEFAULT_BACKUP_MODEL.getMethodName();
            // The reply is built as the same Backup type that startBackup and generateScripts take
            // as input.
            url += "?instanceId=" + instanceId;
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<Backup>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void startBackup(Backup backupModel) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.POST_START_BACKUP.getMethodName();
            // The reply is parsed as a Backup but not returned; a normal return only means no
            // RestException was raised.
            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, backupModel, new TypeReference<Backup>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void backupAgain(Long actionId) throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.BACKUP_AGAIN.getMethodName();
            // Only the action id is posted, as the body rather than in the URL, and the reply is
            // discarded.
            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, actionId, new TypeReference<Object>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public Backup backupWithDifferentOptions(Long actionId) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.BACKUP_WITH_DIFFERENT_OPTIONS.getMethodName();
            // Posts the same action id as backupAgain but to another endpoint, and returns the
            // Backup parsed from the reply instead of discarding it.
            return SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, actionId, new TypeReference<Backup>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public ScriptStorage generateScripts(Backup backup) throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.POST_GENERATE_BACKUP_SCRIPTS.getMethodName();
            // The whole Backup model is posted and the ScriptStorage parsed from the reply is
            // returned.
            return SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, backup, new TypeReference<ScriptStorage>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public FullDatabaseInfo getDatabaseById(String dbName, long serverId)
    {
        try
        {
            // Narrowing the long to int keeps only the low 32 bits, so server ids must lie within
            // int range to reach the right instance. The full database list is fetched on every
            // call; nothing is cached.
            List<FullDatabaseInfo> databaseInfoList = getFullDBInfoByInstanceId( (int) serverId );
            // A null reply is treated like an empty list and leads to a null result.
            if ( databaseInfoList != null )
            {
                for ( FullDatabaseInfo databaseInfo : databaseInfoList )
                {
                    // Names are compared with case-sensitive equals and the first match wins. For
                    // example, dbName "Sales" does not match "sales".
                    if ( databaseInfo.getDatabaseName().equals( dbName ) )
                    {
                        return databaseInfo;
                    }
                }
            }
            return null;

        } catch (ServiceException e) {
            // Failures are shown to the user instead of thrown. The resulting null cannot be told
            // apart from a database that was not found.
            WebUtil.showErrorBox( e, "Labels.sql-safe.failed-to-databases" );
            return null;
        }
    }

    @Override
    public List<BackupPolicyLocation> getBackupPolicyLocationsForDatabase( long instanceId, long databaseId )
    {
        try
        {
            String url = SQLSafeRestMethods.GET_BACKUP_POLICY_LOCATIONS_FOR_DATABASE.getMethodName();
            // Two query parameters are sent: instanceId 3 and databaseId 12 give
            // "?instanceId=3&databaseId=12".
            url += "?instanceId=" + instanceId + "&databaseId=" + databaseId;
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<BackupPolicyLocation>>(){});
        }
        catch( RestException e )
        {
            // As in getDatabaseById, errors become an error box and a null list rather than a
            // thrown exception, so callers need a null check.
            WebUtil.showErrorBox( e, "Labels.sql-safe.failed-to-load-policy-locations-for-database" );
            return null;
        }
    }
}
