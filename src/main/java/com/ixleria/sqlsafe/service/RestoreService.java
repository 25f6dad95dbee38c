/*
 * Declares the restore operations a caller drives through one service: listing restorable
 * databases, building and scripting a Restore model, starting normal, virtual and object-level
 * restores, polling their status, and installing agents and XPs on instances. Every method
 * declares the checked ServiceException, so each caller must catch or rethrow it. Azure backup
 * listing takes two calls, one that returns a String and one that takes a String task id, and both
 * use the same Product and Credentials types.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.AbstractCloudSettings;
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

import java.util.List;

import mazz.i18n.LoggerFactory;

import org.apache.http.auth.Credentials;
import org.apache.log4j.Logger;

public interface RestoreService {

    /**
     * Interface fields are implicitly public static final, so this logger and the one below are
     * created once and shared by every implementation. The mazz.i18n type is written out in full
     * because the import binds the simple name Logger to the log4j class.
     */
    mazz.i18n.Logger logger = LoggerFactory.getLogger(RestoreService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(RestoreService.class);

    /**
     * The taskId parameter is a String, the same type that runGetAzureBackupsTask returns.
     */
    BackupInfoWrapper getAzureBackupsTaskResult(Product azProduct, Credentials azCredentials, String taskId) throws ServiceException;

    /**
     * Differs from the next declaration only by the repository ID argument.
     */
    List<DatabaseCore> getRestorableDatabases(int repositoryID) throws ServiceException;

    List<DatabaseCore> getRestorableDatabases() throws ServiceException;

    List<DatabaseCore> getRestorableDatabasesForOLR() throws ServiceException;

    Restore getDefaultRestoreModel(int repositoryID) throws ServiceException;

    ScriptStorage generateScripts(Restore restore) throws ServiceException;

    void startRestore(Restore restore) throws ServiceException;

    /**
     * Overloaded with a Long first argument below. restoreAgain(5, key) binds here, while
     * restoreAgain(5L, key) binds to the Long version, because Java will not narrow a long to an
     * int.
     */
    void restoreAgain(int repositoryId, String key) throws ServiceException;

    List<String> startVirtualRestoreDatabase(Restore restore) throws ServiceException;

    /**
     * Takes a boxed Long, unlike getVirtualRestoreWithDifferentOptions in the virtual database
     * service, which takes a primitive long.
     */
    Restore startRestoreWithDifferentOptions(Long restoreProcessId) throws ServiceException;

    List<VirtualDbRestoreStatus> getRecoveryStatus(int repositoryId, List<String> vdbsNames) throws ServiceException;

    /**
     * Same result as the overload above, with a Product and Credentials passed ahead of the
     * repository ID and name list.
     */
    List<VirtualDbRestoreStatus> getRecoveryStatus(Product product, Credentials credentials, int repositoryId, List<String> vdbsNames) throws ServiceException;

    void startRestoreOLR(List<ObjectLevelRecoveryModel> objectLevelRecoveryModels) throws ServiceException;

    List<DatabaseObjectsModel> getExtractedDatabaseObjectsFromVdb(int restorePointId, List<VirtualDbRestoreStatus> vdbRestoreStatuses) throws ServiceException;

    void restoreAgain(Long restorePointId, String restoreEntryId) throws ServiceException;

    InstantRestoreFeatureStatus getInstantRestoreFeatureStatus(int instanceId) throws ServiceException;

    void enableFilterSubsystem(int instanceId) throws ServiceException;

    void installAgent(List<AgentInstallationInfo> instancesToInstall) throws ServiceException;

    void installXps(List<AgentInstallationXpsInfo> restores)throws ServiceException;


    void cancelRestore(int instanceId, List<String> vdbNames) throws ServiceException;

    /**
     * The credentials arrive as plain user and password strings, and a flag chooses whether
     * subdirectories are included.
     */
    List<String> getBackupFilesInfo(int sqlInstanceId,String  path, boolean subdirectories,String userId, String password) throws ServiceException;
    List<String> getFilesFromBucket(AbstractCloudSettings cloudSettings) throws ServiceException;

    String runGetAzureBackupsTask(Product azProduct, Credentials credential, BackupSourceInfo backupSourceInfo) throws ServiceException;

    List<String> getStripedChildFiles(BackupSourceInfo parentInfo) throws ServiceException;

    List<BackupInfo> getBackups(BackupSourceInfo sourceInfo) throws ServiceException;
}
