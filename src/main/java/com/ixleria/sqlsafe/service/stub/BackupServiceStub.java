/*
 * Serves fixed backup-dialog data in place of a live BackupService. Each data method holds a JSON
 * literal and passes it to getObjectFromJson, inherited from SQLSafeServiceStub, together with a
 * Jackson TypeReference naming the target type. A mapping failure arrives as the IOException that
 * helper declares and is rethrown as ServiceException.cannotMapToObject, the one checked error the
 * interface exposes. A single-object result is parsed as a one-element list, and its first element
 * is returned. The action methods keep no state, so they can be called in any order and repeated.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.BackupPolicyLocation;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.BackupService;

import java.io.IOException;
import java.util.List;

public class BackupServiceStub extends SQLSafeServiceStub implements BackupService {
	@Override
	public List<ManagedInstance> getInstancesList() throws ServiceException {
		// Four backslashes in the source become two in the JSON text and one after parsing. The
		// third name therefore reads IF666, one backslash, then Instance 3. Entries carry only
		// InstanceId and InstanceName, so no other ManagedInstance property is set by this JSON.
		String mockData = "[{\"InstanceId\":1,\"InstanceName\":\"Instance 1\"},{\"InstanceId\":2,\"InstanceName\":\"Instance 2\"},{\"InstanceId\":3,\"InstanceName\":\"IF666\\\\Instance 3\"},{\"InstanceId\":4,\"InstanceName\":\"Instance 4\"},{\"InstanceId\":5,\"InstanceName\":\"IF777\\\\Instance 5\"},{\"InstanceId\":6,\"InstanceName\":\"Instance 6\"},{\"InstanceId\":7,\"InstanceName\":\"IF888\\\\Instance 7\"}]";

		try {
			// The anonymous subclass keeps the full generic type List<ManagedInstance> visible at
			// run time despite erasure. That lets Jackson build ManagedInstance elements instead
			// of plain maps.
			return getObjectFromJson(mockData, new TypeReference<List<ManagedInstance>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public List<FullDatabaseInfo> getFullDBInfoByInstanceId(int instanceId) throws ServiceException {
		// Holds four databases, two of them with SysDb true. Dates are quoted strings of the form
		// Date(n), so the FullDatabaseInfo mapping, not this method, decides how they become date
		// values.
		String databasesMockedData = "[\n" +
				"  {\n" +
				"    \"InstanceId\" : 1,\n" +
				"    \"InstanceName\" : \"Instance 1\",\n" +
				"    \"RealDatabaseId\": 1,\n" +
				"    \"Size\": 50110.100,\n" +
				"    \"CreateDate\": \"Date(0000005592410)\",\n" +
				"    \"LastBackupDate\": \"Date(0000005592410)\",\n" +
				"    \"IsReadOnly\": false,\n" +
				"    \"IsOffline\": false,\n" +
				"    \"IsRecovering\": false,\n" +
				"    \"IsLoading\": false,\n" +
				"    \"SysDb\": false\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 2,\n" +
				"    \"InstanceName\" : \"Instance 2\",\n" +
				"    \"RealDatabaseId\": 2,\n" +
				"    \"Size\": 50110.100,\n" +
				"    \"CreateDate\": \"Date(1335205592410)\",\n" +
				"    \"LastBackupDate\": \"Date(1335205592410)\",\n" +
				"    \"IsReadOnly\": false,\n" +
				"    \"IsOffline\": false,\n" +
				"    \"IsRecovering\": false,\n" +
				"    \"IsLoading\": false,\n" +
				"    \"SysDb\": false\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 3,\n" +
				"    \"InstanceName\" : \"Instance 3\",\n" +
				"    \"RealDatabaseId\": 3,\n" +
				"    \"Size\": 50110.100,\n" +
				"    \"CreateDate\": \"Date(228339800000)\",\n" +
				"    \"LastBackupDate\": \"Date(328159500000)\",\n" +
				"    \"IsReadOnly\": false,\n" +
				"    \"IsOffline\": false,\n" +
				"    \"IsRecovering\": false,\n" +
				"    \"IsLoading\": false,\n" +
				"    \"SysDb\": true\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 4,\n" +
				"    \"InstanceName\" : \"Instance 4\",\n" +
				"    \"RealDatabaseId\": 4,\n" +
				"    \"Size\": 50110.100,\n" +
				"    \"CreateDate\": \"Date(628139800000)\",\n" +
				"    \"LastBackupDate\": \"Date(628159800000)\",\n" +
				"    \"IsReadOnly\": false,\n" +
				"    \"IsOffline\": false,\n" +
				"    \"IsRecovering\": false,\n" +
				"    \"IsLoading\": false,\n" +
				"    \"SysDb\": true\n" +
				"  }\n" +
				"]";
		try {
			return getObjectFromJson(databasesMockedData, new TypeReference<List<FullDatabaseInfo>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public List<Integer> getEncryptionListByInstanceId(int instanceId) throws ServiceException {
		// Parses to a three-element List<Integer> holding 0, 1 and 4, in that order.
		String encryptionIdsMockedData = "[0, 1, 4]";
		try {
			return getObjectFromJson(encryptionIdsMockedData, new TypeReference<List<Integer>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public Backup getDefaultBackupModelByInstanceId(int instanceId) throws ServiceException {
		// Key names must match what the Backup mapping expects, spelling included. The destination
		// path is escaped twice, as in getInstancesList, and after parsing reads C:, backslash,
		// Backup, backslash, template.safe.
		String backupMockedData = "[{\n"
				+ "  \"BackupDestinations\": [\n"
				+ "    \"C:\\\\Backup\\\\template.safe\"\n"
				+ "  ],\n"
				+ "  \"BackupType\": 1,\n"
				+ "  \"CompressionType\": 1,\n"
				+ "  \"CopyOnlyBackup\": true,\n"
				+ "  \"DatabaseSelectionType\": 3,\n"
				+ "  \"Description\": \"Description\",\n"
				+ "  \"Emails\": [],\n"
				+ "  \"EnableRetry\": true,\n"
				+ "  \"EncruptionThreadCount\": 0,\n"
				+ "  \"Encryption\": 0,\n"
				+ "  \"EncryptionPassword\": \"EncryptionPassword\",\n"
				+ "  \"FailOnMirrorError\": true,\n"
				+ "  \"GenerateChecksums\": true,\n"
				+ "  \"GenerateMaps\": true,\n"
				+ "  \"HightLevel\": \"HightLevel\",\n"
				+ "  \"IgnoreChecksumErrors\": true,\n"
				+ "  \"IncludeDatabaseLogins\": true,\n"
				+ "  \"InstanceId\": 1,\n"
				+ "  \"LocationType\": 1,\n"
				+ "  \"LowLevel\": \"LowLevel\",\n"
				+ "  \"Mirror\": true,\n"
				+ "  \"MirrorDestination1\": \"MirrorDestination1\",\n"
				+ "  \"MirrorDestination2\": \"MirrorDestination2\",\n"
				+ "  \"Name\": \"name\",\n"
				+ "  \"NotificationList\": [],\n"
				+ "  \"Overwrite\": true,\n"
				+ "  \"ReadWriteFileGroups\": true,\n"
				+ "  \"RetryInterval\": 10,\n"
				+ "  \"RetrySeconds\": 20,\n"
				+ "  \"SelectedDatabases\": [],\n"
				+ "  \"ThreadCount\": 2,\n"
				+ "  \"TotalRetrySeconds\": 30,\n"
				+ "  \"TruncateTransactionLog\": true,\n"
				+ "  \"TsmClientOwnerName\": \"name\",\n"
				+ "  \"TsmClientOwnerPassword\": \"pass\",\n"
				+ "  \"TsmConfigurationFilename\": \"tsm conf file\",\n"
				+ "  \"TsmManagementClass\": \"TsmManagementClass\",\n"
				+ "  \"TsmTcpPort\": \"123\",\n"
				+ "  \"TsmTcpServerAddress\": \"123\",\n"
				+ "  \"VerifyBackup\": true\n"
				+ "}]";

		try {
			List<Backup> backups = getObjectFromJson(backupMockedData, new TypeReference<List<Backup>>() {
			});
			// The literal is a one-element array, so index 0 is the whole model. An empty array
			// would make get(0) throw IndexOutOfBoundsException, which the IOException catch does
			// not handle.
			return backups.get(0);
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Accepts the model and does nothing with it; returning without an exception is all a caller
	 * sees.
	 */
	@Override
	public void startBackup(Backup backupModel) throws ServiceException {

	}

	@Override
	public void backupAgain(Long actionId) throws ServiceException {

	}

	@Override
	public Backup backupWithDifferentOptions(Long actionId) throws ServiceException {
		// Callers get null here, so code reached through this stub must handle a null Backup.
		return null;
	}

	@Override
	public ScriptStorage generateScripts(Backup backup) throws ServiceException {
		return null;
	}

	@Override
	public FullDatabaseInfo getDatabaseById(String dbName, long serverId) {
		return null;
	}

	@Override
	public List<BackupPolicyLocation> getBackupPolicyLocationsForDatabase(long instanceId, long databaseId) {
		// Returns null rather than an empty list, so iterating the result without a null check
		// throws NullPointerException.
		return null;
	}
}
