/*
 * Declares the operations on virtual databases: reading and saving their settings, listing
 * databases, instances and backups, editing descriptions, and cleaning up files. Folder backups
 * come either directly as a list or from a String-returning run call followed by a lookup by task
 * id that returns a wrapper.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseDescription;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseSettings;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

import org.apache.http.auth.Credentials;

public interface VirtualDatabaseService {

    VirtualDatabaseSettings getVirtualDatabaseSettings() throws ServiceException;

    void setVdbApplicationSettings(VirtualDatabaseSettings vdbSettings) throws ServiceException;

    void cleanUpVdbFiles(Long virtualDatabaseId) throws ServiceException;

    List<ManagedInstance> getManagedInstancesForVirtualRestore() throws ServiceException;

    /**
     * Overloaded below. This form returns a plain list of BackupInfo for a repository ID, and the
     * other returns a BackupInfoWrapper for a task id.
     */
    List<BackupInfo> getBackupsFromFolder(int repositoryId, List<String> folders) throws ServiceException;

    /**
     * Takes a primitive long, so a null id cannot be passed, unlike the Long parameter of
     * cleanUpVdbFiles.
     */
    Restore getVirtualRestoreWithDifferentOptions(long vdbId) throws ServiceException;

    String runGetBackupsFromFolderTask(Product azProduct, Credentials azCredentials, int repositoryId, List<String> folders, String accountName, String accountKey) throws ServiceException;

    BackupInfoWrapper getBackupsFromFolder(Product azProduct, Credentials azCredentials, String taskId) throws ServiceException;

    List<VirtualDatabase> getAllVirtualDatabases(Map<String, Object> filterParams) throws ServiceException ;

    /**
     * Reports its outcome as a boolean and can also throw ServiceException.
     */
    boolean editVirtualDatabaseDescription(VirtualDatabaseDescription model) throws ServiceException;
}
