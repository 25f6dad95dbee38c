/*
 * Builds a virtual-database Restore request from one or more backup bundles chosen for a managed
 * instance. generateRestoreModel first replaces the model with the service's default for the
 * instance. It then overrides the type, target and source settings and fills in the backup
 * locations, the single chosen database, the description and the impersonation credentials. The
 * first bundle alone decides the restore type, source database name, login handling and file
 * layout, while every bundle adds its backup locations, backup entries and, if encrypted, a
 * password setting. Calling getRestoreModel before generateRestoreModel returns a blank Restore.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.cwf.model.Setting;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.ActionFile;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreSourceOriginEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreTypeEnum;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;
import com.ixleria.sqlsafe.enumerations.StorageType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.zkoss.zkplus.databind.BindingListModelList;

public class RestoreModelGenerator {

	/**
	 * Ten 365-day years in milliseconds, 315,360,000,000. The long literal keeps the product from
	 * overflowing int, which a single year (31,536,000,000) would already do.
	 */
	private static final long LAST_TEN_YEARS = 1000L * 24 * 60 * 60 * 365 * 10;

	private List<BackupInfoBundle> backupInfoBundleList = new ArrayList<>();
	private Restore restoreModel = new Restore();
	private ManagedInstance selectedInstance;
	private String virtualDatabaseName;
	private String description;
	private BackupInfoBundle infoBundle;
	private String defaultDatabaseFileLocation;
	private String userName;
	private String password;

	public RestoreModelGenerator(List<BackupInfoBundle> backupInfoBundleList, ManagedInstance selectedInstance,
			String virtualDatabaseName, String description, String userName, String password) {
		this.backupInfoBundleList = backupInfoBundleList;
		this.selectedInstance = selectedInstance;
		this.virtualDatabaseName = virtualDatabaseName;
		this.description = description;
		// The first bundle is the reference bundle; an empty list fails here with
		// IndexOutOfBoundsException.
		this.infoBundle = backupInfoBundleList.get(0);
		this.userName = userName;
		this.password = password;
	}

	public void generateRestoreModel() {
		// Must run first: it replaces restoreModel, so anything set earlier would be lost, and
		// loadBackupSourceInfo reads the client settings from this default model.
		initializeDefaultRestoreModel();
		restoreModel.setVirtualRestore(true);
		restoreModel.setVdb(true);
		// Follows the first bundle's backup type: FILE becomes a file restore, and every other
		// type becomes a database restore.
		restoreModel.setRestoreTypeEnum(
				infoBundle.getBackupType().equals(BackupType.FILE) ? RestoreTypeEnum.File : RestoreTypeEnum.Database);
		restoreModel.setSourceOrigin(RestoreSourceOriginEnum.LocalFilesystem);
		restoreModel.setTargetInstanceId(selectedInstance.getInstanceId());
		restoreModel.setVirtualTargetServerId(selectedInstance.getInstanceId());
		restoreModel.setTemporaryLocation("");

		restoreModel.setBackupsSource(loadBackupSourceInfo());
		restoreModel.setChoosedDatabases(loadChosenDatabases());
		restoreModel.setDescription(description);
		restoreModel.setImpersonationUserName(userName);
		restoreModel.setImpersonationPassword(password);
	}

	private void initializeDefaultRestoreModel() {
		try {
			restoreModel = ServiceFactoryProducer.getServiceFactory().getRestoreService()
					.getDefaultRestoreModel(selectedInstance.getInstanceId());
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
	}

	private BackupSourceInfo loadBackupSourceInfo() {
		BackupSourceInfo backupSourceInfo = new BackupSourceInfo();
		// Backups are searched from ten years before now.
		backupSourceInfo.setFrom(new Date(System.currentTimeMillis() - LAST_TEN_YEARS));
		backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());
		backupSourceInfo.setSourceOrigin(
				selectedInstance.isLocal() ? RestoreSourceOriginEnum.LocalFilesystem : RestoreSourceOriginEnum.RemoteFilesystem);
		backupSourceInfo.setConfigFile(restoreModel.getTsmClientConfigFile());
		backupSourceInfo.setClientNode(restoreModel.getTsmClientNodeName());
		backupSourceInfo.setClientOwnerPassword(restoreModel.getTsmClientOwnerPassword());
		backupSourceInfo.setTcpServerAddress(restoreModel.getTsmClientServerAddress());
		backupSourceInfo.setTcpPort(restoreModel.getTsmClientServerPort());
		backupSourceInfo.setOlr(true);
		backupSourceInfo.setDatabaseIds("");

		backupSourceInfo.setFiles(loadBackupLocationList());
		return backupSourceInfo;
	}

	private List<BackupLocation> loadBackupLocationList() {
		List<BackupLocation> backupLocationList = new ArrayList<>();

		for (BackupInfoBundle infoBundle : backupInfoBundleList) {
			BackupLocation backupLocation = new BackupLocation();

			// A plain backup needs only its master path. A striped one also lists each
			// STRIPE_CHILD file, keyed 0, 1, 2 in backup-list order. Example: a master plus two
			// children gives the master path from the master entry and the child settings (0,
			// first child file) and (1, second child file).
			if (!infoBundle.isStriped()) {
				backupLocation.setMasterPath(infoBundle.getFile().getFileName());

			} else {
				List<CustomSetting> childPaths = new ArrayList<>();
				int key = 0;
				for (BackupInfo backupInfo : infoBundle.getBackupInfoList()) {

					if (backupInfo.getStorageType().equals(StorageType.STRIPE_CHILD)) {
						// Only the first file of each child entry is used.
						ActionFile actionFile = backupInfo.getFiles().get(0);
						childPaths.add(new CustomSetting(key, actionFile.getFileName()));
						key++;
					}

				}
				backupLocation.setMasterPath(infoBundle.getMasterBackupInfo().getFiles().get(0).getFileName());
				backupLocation.setChildPathsSettings(childPaths);
			}

			backupLocationList.add(backupLocation);

		}
		return backupLocationList;
	}

	private List<RestRestoreDatabase> loadChosenDatabases() {
		RestRestoreDatabase chosenDatabase = new RestRestoreDatabase();
		chosenDatabase.setVdbPasswordsEncryption(loadEncryptionPasswordsSettings());
		chosenDatabase.setIncludeLogins(infoBundle.isIncludeLogins());
		chosenDatabase.setName(infoBundle.getDatabaseName());
		chosenDatabase.setRestoreAsName(virtualDatabaseName);
		chosenDatabase.setRestoreAsFilesSettingsModel(new BindingListModelList(loadRestoreSettingList(infoBundle), false));
		chosenDatabase.setRecoveryState(RestorableDatabaseRecoveryStateEnum.OPERATIONAL);
		chosenDatabase.setBackupsModel(loadBackupInfoModelList());

		// Exactly one database is restored, the first bundle's, under the virtual name;
		// Arrays.asList returns a fixed-size list.
		return Arrays.asList(chosenDatabase);
	}

	private BindingListModelList<BackupInfo> loadBackupInfoModelList() {
		// Multiple selection lets each bundle contribute its own selected entry.
		BindingListModelList<BackupInfo> backupInfoModelList = new BindingListModelList<>(new ArrayList<>(), false);
		backupInfoModelList.setMultiple(true);

		for (BackupInfoBundle infoBundle : backupInfoBundleList) {
			backupInfoModelList.addAll(infoBundle.getBackupInfoList());
			// Marks the first entry of each bundle as selected; a bundle with an empty backup list
			// fails here.
			backupInfoModelList.addToSelection(infoBundle.getBackupInfoList().get(0));
		}
		return backupInfoModelList;
	}

	private List<Setting> loadEncryptionPasswordsSettings() {
		List<Setting> encryptionPasswordsSettings = new ArrayList<>();

		for (BackupInfoBundle infoBundle : backupInfoBundleList) {
			// Bundles with EncryptionType.NONE add nothing, so a fully unencrypted set yields an
			// empty list.
			if (!infoBundle.getEncryptionType().equals(EncryptionType.NONE)) {
				Setting passwordSetting = new Setting();
				// Keyed by backup set GUID so each password matches its own bundle. The password
				// is stored encrypted, and any encryption failure aborts generation unchecked.
				passwordSetting.setKey(infoBundle.getBackupSetGuid());
				try {
					passwordSetting.setValue(EncryptionHelper.quickEncrypt(infoBundle.getEncryptionPassword()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				encryptionPasswordsSettings.add(passwordSetting);
			}
		}
		return encryptionPasswordsSettings;
	}

	/**
	 * Maps each original physical file name to its new path; the running index keeps the generated
	 * names distinct.
	 */
	private List<Setting> loadRestoreSettingList(BackupInfoBundle infoBundle) {
		List<Setting> restoreSettingList = new ArrayList<>();
		int nameIncrement = 0;
		for (DatabaseFileInfo databaseFileInfo : infoBundle.getDatabaseFiles()) {
			Setting setting = new Setting();
			setting.setKey(databaseFileInfo.getPhysicalFilename());
			setting.setValue(loadVdbRestoreFilePath(databaseFileInfo, nameIncrement));
			nameIncrement++;

			restoreSettingList.add(setting);
		}

		return restoreSettingList;
	}

	/**
	 * The target path is the file's restore-as folder, a backslash, the virtual name, an index for
	 * every file but the first, the type name from DatabaseFileType, and the original extension.
	 * Example: with name Vdb, type name T and original x.ndf, index 0 gives folder\Vdb_T.ndf and
	 * index 2 gives folder\Vdb_2_T.ndf.
	 */
	private String loadVdbRestoreFilePath(DatabaseFileInfo databaseFileInfo, int nameIncrement) {
		String databaseRestoreFilePath = databaseFileInfo.getPhysicalFilename();
		// An original name without an extension gives an empty extension, so the new name ends
		// with a dot.
		String extension = FilenameUtils.getExtension(databaseRestoreFilePath);
		String fileName = "";
		if (nameIncrement == 0) {
			fileName = virtualDatabaseName + "_" + DatabaseFileType.getFileTypeNameById(databaseFileInfo.getFileType());
		} else {
			fileName = virtualDatabaseName + "_" + nameIncrement + "_"
					+ DatabaseFileType.getFileTypeNameById(databaseFileInfo.getFileType());
		}
		return databaseFileInfo.getPhysicalFilenameRestoreAs() + "\\" + fileName + "." + extension;
	}

	public Restore getRestoreModel() {
		return restoreModel;
	}
}
