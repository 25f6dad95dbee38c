/*
 * Contract behind backup actions. It lists instances and their databases, builds a default Backup
 * for an instance, starts or repeats backups, generates scripts for a Backup and looks up policy
 * locations for a database.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.BackupPolicyLocation;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;

public interface BackupService {

    List<ManagedInstance> getInstancesList() throws ServiceException;

    List<FullDatabaseInfo> getFullDBInfoByInstanceId(int instanceId) throws ServiceException;

    List<Integer> getEncryptionListByInstanceId(int instanceId) throws ServiceException;

    Backup getDefaultBackupModelByInstanceId(int instanceId) throws ServiceException;

    void startBackup(Backup backup) throws ServiceException;

    /**
     * Both calls take a Long. backupAgain returns nothing, while backupWithDifferentOptions
     * returns a Backup that can be changed and then passed to startBackup.
     */
    void backupAgain(Long value) throws ServiceException;

    Backup backupWithDifferentOptions(Long value) throws ServiceException;

    ScriptStorage generateScripts(Backup backup) throws ServiceException;

    /**
     * These two declare no ServiceException, so implementations can signal failure only with
     * unchecked exceptions.
     */
    FullDatabaseInfo getDatabaseById(String serverName, long databaseId);

    List<BackupPolicyLocation> getBackupPolicyLocationsForDatabase(long databaseId, long instanceId);
}
