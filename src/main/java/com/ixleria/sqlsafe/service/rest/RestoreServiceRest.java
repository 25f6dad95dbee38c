/*
 * Implements the restore service by turning each call into one HTTP request through the
 * SQLSafeRestClient singleton. A path comes from SQLSafeRestMethods and is sometimes extended with
 * query text or an appended id. The argument is then either posted as the body or the path is
 * fetched with GET. Jackson TypeReference subclasses tell the client what type to build from the
 * reply; several void methods request a type and discard it. Each RestException is rethrown as a
 * ServiceException with the same message and the cause kept. The class holds no fields of its own.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.AbstractCloudSettings;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.data.dialogs.restore.AgentInstallationInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.AgentInstallationXpsInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseCore;
import com.ixleria.sqlsafe.data.dialogs.restore.InstantRestoreFeatureStatus;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectsModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.VirtualDbRestoreStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.RestoreService;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.Credentials;

public class RestoreServiceRest implements RestoreService {

    @Override
    public ScriptStorage generateScripts(Restore restore) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.POST_GENERATE_RESTORE_SCRIPTS.getMethodName();
            // The empty braces create an anonymous TypeReference subclass, which keeps the generic
            // type (here ScriptStorage) available at runtime for Jackson; every call below uses
            // the same pattern.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, restore, new TypeReference<ScriptStorage>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<String> getBackupFilesInfo(int instanceId, String masterPath, boolean isRemoteInstance, String username, String encryptedPassword) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUP_FILES_INFO.getMethodName();
            // Builds a query string in which only username and encryptedPassword pass through
            // URLEncoder with UTF-8, so a value like a b& becomes a+b%26. instanceId, masterPath
            // and isRemoteInstance are appended as they are, and the name parameter is sent as
            // userName.
            url+="?instanceId="+instanceId+"&masterPath="+masterPath+"&isRemoteInstance="+isRemoteInstance+"&userName="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&encryptedPassword="+URLEncoder.encode(encryptedPassword, StandardCharsets.UTF_8);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<BackupInfo> getBackups(BackupSourceInfo backupSourceInfo) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUPS_FOR_RESTORE.getMethodName();
            // The source description travels as the POST body rather than as query parameters, and
            // the reply is mapped to a list of BackupInfo.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, backupSourceInfo, new TypeReference<List<BackupInfo>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String runGetAzureBackupsTask(Product currentProduct, Credentials creds, BackupSourceInfo backupSourceInfo) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.RUN_GET_AZURE_BACKUPS_TASK.getMethodName();
            // Uses the client overload that takes an explicit product and credentials, not the
            // two-argument form used elsewhere; the reply is read as a plain String.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(currentProduct, creds, url, backupSourceInfo, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupInfoWrapper getAzureBackupsTaskResult(Product currentProduct, Credentials creds, String guid) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_DOWNLOAD_BACKUPS_TASK_RESULT.getMethodName();
            // The guid string alone is the whole POST body;
            // VirtualDatabaseServiceRest.getBackupsFromFolder with product and credentials posts
            // to this same task-result endpoint.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(currentProduct, creds, url, guid, new TypeReference<BackupInfoWrapper>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Restore getDefaultRestoreModel(int instanceId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_DEFAULT_RESTORE_MODEL.getMethodName();
            // instanceId becomes the only query parameter; for id 3 the request path ends in
            // ?instanceId=3.
            url+="?instanceId="+instanceId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<Restore>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<DatabaseCore> getRestorableDatabases(int instanceId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_RESTORABLE_DATABASES.getMethodName();
            // Same endpoint as the no-argument overloads, but scoped by an instanceId query
            // parameter and not routed through getDatabases.
            url+="?instanceId="+instanceId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<DatabaseCore>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<DatabaseCore> getRestorableDatabases() throws ServiceException {
        // Sends the bare path with no query text, so no instance or OLR parameter is passed.
        String url = SQLSafeRestMethods.GET_RESTORABLE_DATABASES.getMethodName();
        return getDatabases(url);
    }

    @Override
    public List<DatabaseCore> getRestorableDatabasesForOLR() throws ServiceException {
        // Adds isForOlr=true as the only query parameter; otherwise the request matches
        // getRestorableDatabases().
        String url = SQLSafeRestMethods.GET_RESTORABLE_DATABASES.getMethodName() + "?isForOlr=true";
        return getDatabases(url);
    }

    /**
     * Shared GET helper for the two overloads that differ only in URL, keeping their
     * RestException-to-ServiceException wrapping in one place.
     */
    private List<DatabaseCore> getDatabases(String url) throws ServiceException {
        try {
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<DatabaseCore>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void restoreAgain(int actionId, String encryptionPassword) throws ServiceException {

    }

    @Override
    public void startRestore(Restore restore) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.POST_START_RESTORE.getMethodName();
            // The reply is mapped to Restore and then discarded; a caller learns of failure only
            // through the ServiceException.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, restore, new TypeReference<Restore>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Restore startRestoreWithDifferentOptions(Long actionId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.POST_START_RESTORE_WITH_DIFFERENT_OPTIONS.getMethodName();
            // The Long actionId alone is serialized as the POST body, and the reply becomes the
            // returned Restore.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, actionId, new TypeReference<Restore>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void restoreAgain(Long actionId, String encryptionPassword) throws ServiceException {
        // The double-brace form builds an anonymous HashMap subclass whose initializer puts both
        // entries, so the body serializes as an object with keys actionId and encryptionPassword.
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("actionId", actionId);
            put("encryptionPassword", encryptionPassword);
        }};

        try {
            String url = SQLSafeRestMethods.RESTORE_AGAIN.getMethodName();
            // The reply is read as a generic Object and ignored.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, params, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }

    }
    
    @Override
    public List<String> startVirtualRestoreDatabase(Restore model) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VIRTUAL_RESTORE.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, model, new TypeReference<List<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<VirtualDbRestoreStatus> getRecoveryStatus(int instanceId, List<String> guids) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_RECOVERY_STATUS.getMethodName();
            // The body comes from getRecoveryStatusParams, which the overload below also uses, so
            // both send the same instanceId and guids object.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, getRecoveryStatusParams(instanceId, guids), new TypeReference<List<VirtualDbRestoreStatus>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<VirtualDbRestoreStatus> getRecoveryStatus(Product currentProduct, Credentials curr, int instanceId, List<String> guids) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_RECOVERY_STATUS.getMethodName();
            // Same request as the overload above, sent through the client overload that takes an
            // explicit product and credentials.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(currentProduct, curr, url, getRecoveryStatusParams(instanceId, guids), new TypeReference<List<VirtualDbRestoreStatus>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }

    }

    /**
     * Returns a new two-key map on each call, so the two recovery-status overloads never share one
     * body instance.
     */
    private Map<String, Object> getRecoveryStatusParams(int instanceId, List<String> guids) {
        return new HashMap<String, Object>() {
            {
                put("instanceId", instanceId);
                put("guids", guids);
            }
        };
    }

    @Override
    public List<DatabaseObjectsModel> getExtractedDatabaseObjectsFromVdb(int instanceId, List<VirtualDbRestoreStatus> dbs) throws ServiceException {
        try {

            // Puts the list of VirtualDbRestoreStatus objects under the key dbs, next to
            // instanceId, as the POST body.
            Map<String, Object> params = new HashMap<String, Object>() {{
                put("instanceId", instanceId);
                put("dbs", dbs);
            }};
            String url = SQLSafeRestMethods.GET_EXTRACTED_DATABASE_MODEL_FROM_VDB.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, params, new TypeReference<List<DatabaseObjectsModel>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void startRestoreOLR(List<ObjectLevelRecoveryModel> objectLevelRecoveryModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.START_RESTORE_OLR.getMethodName();
            // The reply is typed as a list of models but discarded; only a failure changes control
            // flow.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, objectLevelRecoveryModel, new TypeReference<List<ObjectLevelRecoveryModel>>() {
            });
        } catch (RestException e) {
            // On failure, the operations named in the request are cancelled and an error box is
            // shown before the ServiceException is thrown, so the caller still sees the failure.
            // If the cancel call itself throws, its ServiceException propagates from here instead.
            cancelIfRestoreFaild(objectLevelRecoveryModel);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Collects each model's operation guid in list order, cancels them all on the target instance
     * of the first model, then shows a localized error box with an empty title. The list needs at
     * least one item because get(0) is read after the loop; for example, models with guids g1 and
     * g2 on instance 4 produce cancelRestore(4, [g1, g2]).
     */
    public void cancelIfRestoreFaild(List<ObjectLevelRecoveryModel> objectLevelRecoveryModel) throws ServiceException {
        List<String> guids = new ArrayList<>();
        for (ObjectLevelRecoveryModel item : objectLevelRecoveryModel){
            guids.add(item.getOperationGuid());
        }
        cancelRestore( objectLevelRecoveryModel.get(0).getTargetInstanceId(), guids);
        WebUtil.showErrorBoxWithCustomTitleAndMessage("", ELFunctions.getMessage("Labels.sql-safe.error-start-restore-olr"));
    }

    @Override
    public void cancelRestore(int instanceId, List<String> guids) throws ServiceException {
        try {
            Map<String, Object> params = new HashMap<String, Object>() {{
                put("instanceId", instanceId);
                put("guids", guids);
            }};
            String url = SQLSafeRestMethods.CANCEL_RESTORE.getMethodName();
            // The reply is typed as a list of models but its value is discarded.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, params, new TypeReference<List<ObjectLevelRecoveryModel>>() {

            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * get the instant restore feature status for the requested instance
     * @param instanceId
     * @return current feature status
     * @throws ServiceException
     */
    @Override
    public InstantRestoreFeatureStatus getInstantRestoreFeatureStatus(int instanceId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_INSTANT_RESTORE_FEATURE_STATUS.getMethodName();
            // instanceId is appended straight onto the path with no separator or parameter name,
            // so the constant's path must end where the id belongs; id 12 adds the text 12.
            url += instanceId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<InstantRestoreFeatureStatus>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * enable the filter subsystem for the given instance
     * @param instanceId
     * @throws ServiceException
     */
    @Override
    public void enableFilterSubsystem(int instanceId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.ENABLE_FILTER_SUBSYSTEM.getMethodName();
            url += instanceId;
            // A GET request carries the enable action; the reply is read as Object and dropped.
            SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<Object>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void installAgent(List<AgentInstallationInfo> list) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.INSTALL_AGENT.getMethodName();
            // The list of installation infos is posted as a JSON array, and the reply, typed as a
            // list of Object, is ignored.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, list, new TypeReference<List<Object>>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    @Override
    public void installXps(List<AgentInstallationXpsInfo> serverIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.INSTALL_XPS.getMethodName();
            // Same request shape as installAgent, only with a different path and element type.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, serverIds, new TypeReference<List<Object>>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Create and send request to SQL Safe Rest Client with proper URL and required parameters for getting file names
     * in an Amazon S3 bucket or an Azure container
     * @param absCloudSettings - settings of the Amazon S3 bucket (CloudSettings) or Azure container (AzureCloudSettings)
     *                         that are needed to access it
     * @return list of file names in case of success; otherwise - ServiceException error
     */
    @Override
    public List<String> getFilesFromBucket(AbstractCloudSettings absCloudSettings) throws ServiceException {
        try {
            String json = null;
            String url = null;
            // Only the URL depends on the runtime subtype: CloudSettings selects the bucket path
            // and AzureCloudSettings the container path. The checks are separate ifs, so a type
            // matching both would end up with the container path.
            if(absCloudSettings instanceof CloudSettings){
                absCloudSettings = (CloudSettings)absCloudSettings;
                url = SQLSafeRestMethods.GET_FILES_FROM_BUCKET.getMethodName();
            }
            if(absCloudSettings instanceof AzureCloudSettings) {
                absCloudSettings = (AzureCloudSettings)absCloudSettings;
                url = SQLSafeRestMethods.GET_FILES_FROM_AZURE_CONTAINER.getMethodName();
            }

            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, absCloudSettings, new TypeReference<List<String>>() {});
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * get stripped file names for given backupSourceInfo
     *
     * @param backupSourceInfo the backup source info model
     * @return the list of striped file names in given backup source path instance
     */
    @Override
    public List<String> getStripedChildFiles(BackupSourceInfo backupSourceInfo) throws ServiceException{
        try {
            String url = SQLSafeRestMethods.GET_STRIPED_CHILD_FILES.getMethodName();
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, backupSourceInfo, new TypeReference<List<String>>() {

            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
