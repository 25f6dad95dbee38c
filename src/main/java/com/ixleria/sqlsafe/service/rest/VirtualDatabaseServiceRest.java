/*
 * Implements the virtual database service as thin HTTP calls through the SQLSafeRestClient
 * singleton, with paths taken from SQLSafeRestMethods. Settings are read with GET and written with
 * POST on the same path. Backup discovery comes both in a direct form and in a
 * start-task-then-fetch-result form that passes an explicit product and credentials. Each
 * RestException is rethrown as a ServiceException carrying the same message and cause, and the
 * class keeps no fields.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseDescription;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseSettings;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.VirtualDatabaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.Credentials;

public class VirtualDatabaseServiceRest implements VirtualDatabaseService {

    @Override
    public VirtualDatabaseSettings getVirtualDatabaseSettings() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VDB_APPLICATION_SETTINGS.getMethodName();
            // This GET and the setter's POST share VDB_APPLICATION_SETTINGS, so the HTTP method
            // alone tells a read from a write.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<VirtualDatabaseSettings>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void setVdbApplicationSettings(VirtualDatabaseSettings virtualDatabaseSettings) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VDB_APPLICATION_SETTINGS.getMethodName();
            // The reply is mapped to VirtualDatabaseSettings but discarded.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, virtualDatabaseSettings, new TypeReference<VirtualDatabaseSettings>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void cleanUpVdbFiles(Long agentId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CLEAN_UP_VDB_FILES.getMethodName();
            // agentId is appended with no separator; for 42 the path gains the text 42, and string
            // concatenation turns a null Long into the text null.
            url+=agentId;
            // The POST carries a null body, so the id travels only in the path.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, null, new TypeReference<Object>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<ManagedInstance> getManagedInstancesForVirtualRestore() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_MANAGED_INSTANCES_FOR_VIRTUAL_RESTORE.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<ManagedInstance>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<BackupInfo> getBackupsFromFolder (int instanceId, List<String> backupPathsList) throws ServiceException
    {
        try {
            // instanceId goes in the query string, while the list of folder paths is posted as the
            // body.
            String url = SQLSafeRestMethods.GET_BACKUPS_FROM_FOLDER.getMethodName()+"?instanceId="+instanceId;

            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, backupPathsList, new TypeReference<List<BackupInfo>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Restore getVirtualRestoreWithDifferentOptions(long actionId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.START_VIRTUAL_RESTORE_WITH_DIFFERENT_OPTIONS.getMethodName();
            // The primitive actionId is boxed to Long and posted alone as the body.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, actionId, new TypeReference<Restore>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String runGetBackupsFromFolderTask(Product currentProduct, Credentials credentials, int instanceId, List<String> backupPathsList, String userName, String encryptedPassword) throws ServiceException {
        try {
            // userName and encryptedPassword are URL-encoded with UTF-8 (a space becomes +), while
            // instanceId is a plain number; the list of paths goes in the body.
            String url = SQLSafeRestMethods.RUN_GET_BACKUPS_FROM_FOLDER_TASK.getMethodName() + "?" +
                    "instanceId=" + instanceId + "&" +
                    "userName=" + java.net.URLEncoder.encode(userName, java.nio.charset.StandardCharsets.UTF_8) + "&" +
                    "encryptedPassword=" + java.net.URLEncoder.encode(encryptedPassword, java.nio.charset.StandardCharsets.UTF_8);

            // Uses the client overload with explicit product and credentials; the reply is read as
            // a plain String.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(currentProduct, credentials, url, backupPathsList, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupInfoWrapper getBackupsFromFolder(Product currentProduct, Credentials credentials, String guid) throws ServiceException {
        try {
            // Shares the task-result endpoint with RestoreServiceRest.getAzureBackupsTaskResult,
            // posting the guid string alone as the body.
            String url = SQLSafeRestMethods.GET_DOWNLOAD_BACKUPS_TASK_RESULT.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(currentProduct, credentials, url, guid, new TypeReference<BackupInfoWrapper>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<VirtualDatabase> getAllVirtualDatabases(Map<String, Object> filterRequest) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_VIRTUAL_DATABASES.getMethodName();
            // The filter map is posted as it is; the reply is built as an ArrayList, which
            // satisfies the List return type.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, filterRequest, new TypeReference<ArrayList<VirtualDatabase>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean editVirtualDatabaseDescription(VirtualDatabaseDescription virtualDatabaseDescription) throws ServiceException {
        try{
         String url = SQLSafeRestMethods.EDIT_VIRTUAL_DATABASE_DESCRIPTION.getMethodName();
         // The Boolean reply is unboxed into the primitive return value, so a null reply ends in a
         // NullPointerException rather than a ServiceException.
         return SQLSafeRestClient.getInstance().postProductRestResponseCore(url,virtualDatabaseDescription, new TypeReference<Boolean>(){});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(),e);
     }
}

}
