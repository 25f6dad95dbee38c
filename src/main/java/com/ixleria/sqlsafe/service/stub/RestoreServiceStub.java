/*
 * Fake RestoreService that returns canned restore data so screens can run without a server. Each
 * method with content builds a JSON literal and passes it to the inherited getObjectFromJson,
 * which parses it with Jackson into the declared type. Single-object results are parsed as a
 * one-element array, and the first element is returned. A parse failure becomes a ServiceException
 * through cannotMapToObject. Apart from actionId in startRestoreWithDifferentOptions, no argument
 * is read; actions such as startRestore or installAgent do nothing, and the other queries return
 * null, so call order does not matter.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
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
import com.ixleria.sqlsafe.service.RestoreService;

import java.io.IOException;
import java.util.List;

import org.apache.http.auth.Credentials;

/**
 * Holds no fields; each call rebuilds its mock string and parses it afresh, so every returned list
 * is a new object that callers may change without affecting later calls.
 */
public class RestoreServiceStub extends SQLSafeServiceStub implements RestoreService {
	/**
	 * instanceId is never read: any value, even one that matches no instance, gives the same three
	 * databases, Db1 to Db3 on Instance1 to Instance3 with matching ids 1 to 3.
	 */
	@Override
	public List<DatabaseCore> getRestorableDatabases(int instanceId) throws ServiceException {
		String databasesMockedData = "[\n" +
				"  {\n" +
				"    \"InstanceId\" : 1,\n" +
				"    \"InstanceName\" : \"Instance1\",\n" +
				"    \"DatabaseId\" : 1,\n" +
				"    \"DatabaseName\" : \"Db1\"\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 2,\n" +
				"    \"InstanceName\" : \"Instance2\",\n" +
				"    \"DatabaseId\" : 2,\n" +
				"    \"DatabaseName\" : \"Db2\"\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 3,\n" +
				"    \"InstanceName\" : \"Instance3\",\n" +
				"    \"DatabaseId\" : 3,\n" +
				"    \"DatabaseName\" : \"Db3\"\n" +
				"  }\n" +
				"]";
		try {
			return getObjectFromJson(databasesMockedData, new TypeReference<List<DatabaseCore>>(){});
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Carries a copy of the same three-entry literal as the overload above, so both overloads
	 * return equal lists.
	 */
	@Override
	public List<DatabaseCore> getRestorableDatabases() throws ServiceException {
		String databasesMockedData = "[\n" +
				"  {\n" +
				"    \"InstanceId\" : 1,\n" +
				"    \"InstanceName\" : \"Instance1\",\n" +
				"    \"DatabaseId\" : 1,\n" +
				"    \"DatabaseName\" : \"Db1\"\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 2,\n" +
				"    \"InstanceName\" : \"Instance2\",\n" +
				"    \"DatabaseId\" : 2,\n" +
				"    \"DatabaseName\" : \"Db2\"\n" +
				"  },\n" +
				"  {\n" +
				"    \"InstanceId\" : 3,\n" +
				"    \"InstanceName\" : \"Instance3\",\n" +
				"    \"DatabaseId\" : 3,\n" +
				"    \"DatabaseName\" : \"Db3\"\n" +
				"  }\n" +
				"]";
		try {
			return getObjectFromJson(databasesMockedData, new TypeReference<List<DatabaseCore>>(){});
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * None of the five parameters is read; the path, remote flag and credentials have no effect,
	 * and the result is always the five strings Backup Files Info 1 to 5, in order.
	 */
	@Override
	public List<String> getBackupFilesInfo(int instanceId, String masterPath, boolean isRemoteInstance, String username, String encryptedPassword) throws ServiceException {
		String backupFilesInfoMockedData = "[\n" +
				"  \"Backup Files Info 1\",\n" +
				"  \"Backup Files Info 2\",\n" +
				"  \"Backup Files Info 3\",\n" +
				"  \"Backup Files Info 4\",\n" +
				"  \"Backup Files Info 5\"\n" +
				"]";
		try {
			return getObjectFromJson(backupFilesInfoMockedData, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public List<BackupInfo> getBackups(BackupSourceInfo backupSourceInfo) throws ServiceException {
		// Two backups that are identical except for DatabaseName; backupSourceInfo is never read.
		String backupsInfoMockedData = "[\n" +
				"  {\n" +
				"    \"BackupType\": 0,\n" +
				"    \"StartDatetime\": \"Date(928129800000)\",\n" +
				"    \"BackupVersion\": \"Backup Version\",\n" +
				"    \"EncryptionType\": 0,\n" +
				"    \"Storage\": 0,\n" +
				"    \"CrossbladeEnabled\": true,\n" +
				"    \"DatabaseName\": \"Database Name 1\"\n" +
				"  },\n" +
				"  {\n" +
				"    \"BackupType\": 0,\n" +
				"    \"StartDatetime\": \"Date(928129800000)\",\n" +
				"    \"BackupVersion\": \"Backup Version\",\n" +
				"    \"EncryptionType\": 0,\n" +
				"    \"Storage\": 0,\n" +
				"    \"CrossbladeEnabled\": true,\n" +
				"    \"DatabaseName\": \"Database Name 2\"\n" +
				"  }\n" +
				"]";
		try {
			return getObjectFromJson(backupsInfoMockedData, new TypeReference<List<BackupInfo>>(){});
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * runGetAzureBackupsTask returns null instead of a task guid, and getAzureBackupsTaskResult
	 * returns null for any guid, so no Azure backups are ever listed.
	 */
	@Override
	public String runGetAzureBackupsTask(Product currentProduct, Credentials curr, BackupSourceInfo backupSourceInfo) throws ServiceException {
		return null;
	}

	@Override
	public BackupInfoWrapper getAzureBackupsTaskResult(Product currentProduct, Credentials curr, String guid) throws ServiceException {
		return null;
	}

	/**
	 * instanceId is never read; every call parses the same full Restore model, with
	 * TargetInstanceId fixed at 2147483647 (Integer.MAX_VALUE) rather than the requested instance.
	 */
	@Override
	public Restore getDefaultRestoreModel(int instanceId) throws ServiceException {
		// The object sits inside an array because the parse below reads a list and takes element
		// 0. RetryInterval, RetrySeconds and TotalRetrySeconds hold 4294967295, which is above the
		// int range, so the matching Restore fields must be wider than int or the parse fails into
		// the catch.
		String restoreMockedData = "[{\n" +
				"  \"BackupsSource\": {\n" +
				"    \"ClientNode\": \"String content\",\n" +
				"    \"ClientOwnerPassword\": \"String content\",\n" +
				"    \"ConfigFile\": \"String content\",\n" +
				"    \"DatabaseIds\": \"String content\",\n" +
				"    \"FileSystemPassword\": \"String content\",\n" +
				"    \"FileSystemUser\": \"String content\",\n" +
				"    \"Files\": [\n" +
				"      {\n" +
				"        \"ChildPaths\": [\n" +
				"          {\n" +
				"            \"Key\": 123,\n" +
				"            \"Value\": \"String content\"\n" +
				"          }\n" +
				"        ],\n" +
				"        \"MasterPath\": \"String content\"\n" +
				"      }\n" +
				"    ],\n" +
				"    \"From\": \"/Date(928138800000+0300)/\",\n" +
				"    \"InstanceId\": 2147483647,\n" +
				"    \"SourceOrigin\": 0,\n" +
				"    \"TcpPort\": 2147483647,\n" +
				"    \"TcpServerAddress\": \"String content\"\n" +
				"  },\n" +
				"  \"ChoosedDatabases\": [\n" +
				"    {\n" +
				"      \"ChoosedBackups\": [\n" +
				"        {\n" +
				"          \"Key\": \"1627aea5-8e0a-4371-9022-9b504344e724\",\n" +
				"          \"Value\": 2147483647\n" +
				"        }\n" +
				"      ],\n" +
				"      \"ContinueAfterError\": true,\n" +
				"      \"EncryptionPasswords\": [\n" +
				"        {\n" +
				"          \"Key\": \"1627aea5-8e0a-4371-9022-9b504344e724\",\n" +
				"          \"Value\": \"String content\"\n" +
				"        }\n" +
				"      ],\n" +
				"      \"IncludeLogins\": true,\n" +
				"      \"InstantRestoreEnabled\": true,\n" +
				"      \"KeepReplication\": true,\n" +
				"      \"Name\": \"String content\",\n" +
				"      \"PointInTime\": \"/Date(928138800000+0300)/\",\n" +
				"      \"RecoveryState\": 0,\n" +
				"      \"RestoreAsFiles\": [\n" +
				"        {\n" +
				"          \"Key\": \"String content\",\n" +
				"          \"Value\": \"String content\"\n" +
				"        }\n" +
				"      ],\n" +
				"      \"RestoreAsName\": \"String content\",\n" +
				"      \"RestoreReplace\": true,\n" +
				"      \"UndoFile\": \"String content\",\n" +
				"      \"UsePointInTime\": true,\n" +
				"      \"KeepCdc\": true\n" +
				"    }\n" +
				"  ],\n" +
				"  \"DisconnectUsers\": true,\n" +
				"  \"Emails\": [\n" +
				"    \"String content\"\n" +
				"  ],\n" +
				"  \"IsVirtualRestore\": true,\n" +
				"  \"NotificationList\": [\n" +
				"    2147483647\n" +
				"  ],\n" +
				"  \"RestoreType\": 0,\n" +
				"  \"RetryInterval\": 4294967295,\n" +
				"  \"RetrySeconds\": 4294967295,\n" +
				"  \"SourceOrigin\": 0,\n" +
				"  \"TargetInstanceId\": 2147483647,\n" +
				"  \"TemporaryLocation\": \"String content\",\n" +
				"  \"ThreadCount\": 2147483647,\n" +
				"  \"TotalRetrySeconds\": 4294967295,\n" +
				"  \"TsmClientConfigFile\": \"String content\",\n" +
				"  \"TsmClientConfigFileOmit\": true,\n" +
				"  \"TsmClientNodeName\": \"String content\",\n" +
				"  \"TsmClientOwnerPassword\": \"String content\",\n" +
				"  \"TsmClientServerAddress\": \"String content\",\n" +
				"  \"TsmClientServerPort\": \"String content\",\n" +
				"  \"VerifyOnly\": true,\n" +
				"  \"VirtualTargetServerId\": 2147483647\n" +
				"}]";
		try {
			List<Restore> restores = getObjectFromJson(restoreMockedData, new TypeReference<List<Restore>>(){});
			// get(0) relies on the literal holding exactly one element; an empty array would throw
			// IndexOutOfBoundsException, which the catch does not handle.
			return restores.get(0);
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Returns fixed CliScript and TsqlScript texts whatever restore is passed, parsed from a
	 * one-element array like getDefaultRestoreModel.
	 */
	@Override
	public ScriptStorage generateScripts(Restore restore) throws ServiceException {
		String generatedScriptsMockedData = "[\n"+
				"  {\n" +
				"    \"CliScript\": \"CliScript\",\n"+
				"    \"TsqlScript\": \"TsqlScript\"\n"+
				"  }\n" +
				"]";
		try {
			List<ScriptStorage> scripts = getObjectFromJson(generatedScriptsMockedData, new TypeReference<List<ScriptStorage>>(){});
			return scripts.get(0);
		} catch (IOException e) {
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * restoreAgain has two overloads, one taking int and one taking Long; an int argument binds to
	 * this one and a Long to the other, and both do nothing.
	 */
	@Override
	public void restoreAgain(int actinId, String encryptionPassword) throws ServiceException {
		// do nothing
	}

	/**
	 * Starts nothing and throws nothing for any restore, including null.
	 */
	@Override
	public void startRestore(Restore restore) throws ServiceException {
		// do nothing
	}

	/**
	 * actionId is unboxed before the call, so a null actionId throws NullPointerException.
	 * Otherwise the value is passed as instanceId, which getDefaultRestoreModel ignores, so every
	 * action id returns the same default model.
	 */
	@Override
	public Restore startRestoreWithDifferentOptions(Long actionId) throws ServiceException {
		return getDefaultRestoreModel(actionId.intValue());
	}

	@Override
	public void restoreAgain(Long actionId, String encryptionPassword) throws ServiceException {
		// do nothing
	}

	/**
	 * Returns null rather than a guid list; both getRecoveryStatus overloads and
	 * getExtractedDatabaseObjectsFromVdb likewise return null for any input.
	 */
	@Override
	public List<String> startVirtualRestoreDatabase(Restore model) {
		return null;
	}

	@Override
	public List<VirtualDbRestoreStatus> getRecoveryStatus(int instanceId, List<String> guids) {
		return null;
	}

	@Override
	public List<VirtualDbRestoreStatus> getRecoveryStatus(Product currentProduct, Credentials curr, int instanceId, List<String> guids) throws ServiceException {
		return null;
	}

	@Override
	public List<DatabaseObjectsModel> getExtractedDatabaseObjectsFromVdb(int instanceId, List<VirtualDbRestoreStatus> dbs) {
		return null;
	}

	/**
	 * The object-level restore, cancelRestore, enableFilterSubsystem and the agent and XPS
	 * installation methods are empty and return normally.
	 */
	@Override
	public void startRestoreOLR(List<ObjectLevelRecoveryModel> objectLevelRecoveryModel) {

	}

	@Override
	public void cancelRestore(int instanceId, List<String> guids) {

	}

	/**
	 * Returns null, not a status object, for any instanceId.
	 */
	@Override
	public InstantRestoreFeatureStatus getInstantRestoreFeatureStatus(int instanceId) throws ServiceException {
		return null;
	}

	@Override
	public void enableFilterSubsystem(int instanceId) throws ServiceException {

	}

	@Override
	public void installAgent(List<AgentInstallationInfo> serverIds) throws ServiceException {

	}

	@Override
	public void installXps(List<AgentInstallationXpsInfo> serverIds) throws ServiceException {

	}

	/**
	 * getFilesFromBucket, getRestorableDatabasesForOLR and getStripedChildFiles return null;
	 * unlike getRestorableDatabases, the OLR variant has no mock data.
	 */
	@Override
	public List<String> getFilesFromBucket(AbstractCloudSettings absCloudSettings) throws ServiceException {
		return null;
	}

	@Override
	public List<DatabaseCore> getRestorableDatabasesForOLR() throws ServiceException {
		return null;
	}

	@Override
	public List<String> getStripedChildFiles(BackupSourceInfo backupSourceInfo) throws ServiceException {
		return null;
	}
}
