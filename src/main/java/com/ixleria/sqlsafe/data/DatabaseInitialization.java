/*
 * Holds the state for initializing a database from backups. Only four fields travel as JSON: the
 * backups request, the file location map, the encrypted password and the selected backup set
 * indexes. All other fields are marked JsonIgnore and exist only in memory, among them primary and
 * secondary server and database details, the initialization type, selected backup records,
 * alternate file locations and a ZK list model of file location rows. clone makes a shallow copy,
 * so collections and nested objects are shared between the copies.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.service.rest.EncryptedStringDeserializer;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;
import com.ixleria.sqlsafe.ui.dialog.DatabaseFileLocationsViewModel;
import com.ixleria.sqlsafe.ui.dialog.DatabaseInitializationViewModel;

import java.util.List;
import java.util.Map;

import org.zkoss.zul.ListModelList;

/**
 * Unknown keys in incoming JSON are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseInitialization implements Cloneable {

	@JsonProperty("BackupRequest")
	private BackupsRequest backupsRequest;

	/**
	 * String-to-string map that the setter stores as given, without copying it.
	 */
	@JsonProperty("DatabaseFileLocations")
	private Map<String, String> databaseFileLocations;

	/**
	 * Uses the same encrypted-string serializer and deserializer pair as the other password fields
	 * in this package.
	 */
	@JsonProperty("EncryptionPassword")
	@JsonSerialize(using = EncryptedStringSerializer.class)
	@JsonDeserialize(using = EncryptedStringDeserializer.class)
	private String encryptionPassword;

	@JsonProperty("SelectedBackupSetIndexes")
	private List<Integer> selectedBackupSetIndexes;

	/**
	 * JsonIgnore keeps this field out of JSON in both directions. After deserialization, this
	 * field and every other ignored field hold their Java defaults: null, 0 or false.
	 */
	@JsonIgnore
	private FullDatabaseInfo primaryDatabase;

	/**
	 * Stored as an int, while secondaryServerId here and databaseId in BackupsRequest are longs.
	 */
	@JsonIgnore
	private int primaryDatabaseId;

	@JsonIgnore
	private String primaryDatabaseName;

	@JsonIgnore
	private int primaryServerId;

	@JsonIgnore
	private boolean standbyDb;

	/**
	 * Typed by a type nested in DatabaseInitializationViewModel, so this data class depends on
	 * that UI class.
	 */
	@JsonIgnore
	private DatabaseInitializationViewModel.InitializationType initializationType;

	@JsonIgnore
	private boolean copyOnly;

	@JsonIgnore
	private long secondaryServerId;

	/**
	 * ZK ListModelList of file location row wrappers. It is a UI-side type and is kept out of
	 * JSON.
	 */
	@JsonIgnore
	private ListModelList<DatabaseFileLocationsViewModel.RowWrapper> temporaryModifiedFilesLocations;

	/**
	 * Selected backup records kept in memory. This class does not keep them in step with
	 * selectedBackupSetIndexes or with the backups request.
	 */
	@JsonIgnore
	private List<ShortBackupInfo> selectedBackups;

	@JsonIgnore
	private String undoFileLocation;

	@JsonIgnore
	private String restoreAlternateDataFileLocation;

	@JsonIgnore
	private String restoreAlternateLogFileLocation;

	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	public void setEncryptionPassword(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}

	public List<Integer> getSelectedBackupSetIndexes() {
		return selectedBackupSetIndexes;
	}

	public void setSelectedBackupSetIndexes(List<Integer> selectedBackupSetIndexes) {
		this.selectedBackupSetIndexes = selectedBackupSetIndexes;
	}

	public boolean isStandbyDb() {
		return standbyDb;
	}

	public void setStandbyDb(boolean standbyDb) {
		this.standbyDb = standbyDb;
	}

	public DatabaseInitializationViewModel.InitializationType getInitializationType() {
		return initializationType;
	}

	public void setInitializationType(DatabaseInitializationViewModel.InitializationType initializationType) {
		this.initializationType = initializationType;
	}

	public boolean isCopyOnly() {
		return copyOnly;
	}

	public void setCopyOnly(boolean copyOnly) {
		this.copyOnly = copyOnly;
	}

	public long getSecondaryServerId() {
		return secondaryServerId;
	}

	public void setSecondaryServerId(long secondaryServerId) {
		this.secondaryServerId = secondaryServerId;
	}

	public Map<String, String> getDatabaseFileLocations() {
		return databaseFileLocations;
	}

	public void setDatabaseFileLocations(Map<String, String> databaseFileLocations) {
		this.databaseFileLocations = databaseFileLocations;
	}

	public ListModelList<DatabaseFileLocationsViewModel.RowWrapper> getTemporaryModifiedFilesLocations() {
		return temporaryModifiedFilesLocations;
	}

	public void setTemporaryModifiedFilesLocations(ListModelList<DatabaseFileLocationsViewModel.RowWrapper> temporaryModifiedFilesLocations) {
		this.temporaryModifiedFilesLocations = temporaryModifiedFilesLocations;
	}

	public List<ShortBackupInfo> getSelectedBackups() {
		return selectedBackups;
	}

	public void setSelectedBackups(List<ShortBackupInfo> selectedBackups) {
		this.selectedBackups = selectedBackups;
	}

	public String getUndoFileLocation() {
		return undoFileLocation;
	}

	public void setUndoFileLocation(String undoFileLocation) {
		this.undoFileLocation = undoFileLocation;
	}

	public String getRestoreAlternateDataFileLocation() {
		return restoreAlternateDataFileLocation;
	}

	public void setRestoreAlternateDataFileLocation(String restoreAlternateDataFileLocation) {
		this.restoreAlternateDataFileLocation = restoreAlternateDataFileLocation;
	}

	public String getRestoreAlternateLogFileLocation() {
		return restoreAlternateLogFileLocation;
	}

	public void setRestoreAlternateLogFileLocation(String restoreAlternateLogFileLocation) {
		this.restoreAlternateLogFileLocation = restoreAlternateLogFileLocation;
	}

	public BackupsRequest getBackupsRequest() {
		return backupsRequest;
	}

	public void setBackupsRequest(BackupsRequest backupsRequest) {
		this.backupsRequest = backupsRequest;
	}

	public int getPrimaryDatabaseId() {
		return primaryDatabaseId;
	}

	public void setPrimaryDatabaseId(int primaryDatabaseId) {
		this.primaryDatabaseId = primaryDatabaseId;
	}

	public String getPrimaryDatabaseName() {
		return primaryDatabaseName;
	}

	public void setPrimaryDatabaseName(String primaryDatabaseName) {
		this.primaryDatabaseName = primaryDatabaseName;
	}

	public int getPrimaryServerId() {
		return primaryServerId;
	}

	public void setPrimaryServerId(int primaryServerId) {
		this.primaryServerId = primaryServerId;
	}

	public FullDatabaseInfo getPrimaryDatabase() {
		return primaryDatabase;
	}

	public void setPrimaryDatabase(FullDatabaseInfo primaryDatabase) {
		this.primaryDatabase = primaryDatabase;
	}

	/**
	 * Shallow copy via Object.clone. Only the field values themselves are copied, so the copy
	 * shares the same backups request, map, lists, list model and database info objects with the
	 * original. Changing the contents of any of these through one copy also changes the other.
	 */
	@Override
	public DatabaseInitialization clone() throws CloneNotSupportedException {
		return (DatabaseInitialization) super.clone();
	}
}
