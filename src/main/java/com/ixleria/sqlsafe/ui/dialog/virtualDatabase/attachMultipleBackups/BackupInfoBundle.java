package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups;

import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.ActionFile;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.enumerations.StorageType;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Wrapper to handle multiple BackupInfo objects as a group 
 *
 */
public class BackupInfoBundle {

	/**
	 * A map of backup info list to be handled as a group.  
	 */
	private MultiKeyMap backupInfoMap = new MultiKeyMap();

	//Stores whether this Backup info bundle has already a full backup info bundle	
	private boolean hasFull;
	private boolean isChecked;
	
	//Stores a backup info object used to show the properties of this bundle 
	private BackupInfo firstInsertedItem;
	private String encryptionPassword;

	/**
	 * Instantiates a new backup info bundle.
	 *
	 * @param backupInfoList the backup info list
	 */
	public BackupInfoBundle(List<BackupInfo> backupInfoList) {
		// A null or empty list is rejected here, so a bundle built by this constructor always has
		// a first item for the delegating getters.
		if(backupInfoList == null || backupInfoList.size() == 0){
			throw new RuntimeException(" backupInfoList must not be null or empty! ");
		}
		// The whole list is checked before anything is stored, so a stripe set GUID mismatch
		// throws with the map still empty.
		checkList(backupInfoList);
		this.firstInsertedItem = backupInfoList.get(0);
		this.backupInfoMap.clear();
		for (BackupInfo bi : backupInfoList) {
			addToMap(bi);
		}		
	}
	
	/**
	 * This leaves firstInsertedItem null, so the getters that delegate to it throw
	 * NullPointerException until add or addAll stores an entry.
	 */
	public BackupInfoBundle() {
		
	}

	/**
	 * Adds the backup info to the map, keyed by stripe set guid and stripe file number.
	 *
	 * @param backupInfo the backup info
	 */
	private void addToMap(BackupInfo backupInfo) {
		// Only the entry added to an empty map becomes the source of the bundle-level properties.
		// Later entries never replace it.
		if(backupInfoMap.size() == 0){
			this.firstInsertedItem = backupInfo;
		} 
		// Entries are keyed by the pair (stripe set GUID, stripe file number). A second entry with
		// the same pair replaces the stored one, but firstInsertedItem keeps pointing at the
		// earlier object.
		backupInfoMap.put(backupInfo.getStripeSetGuid(), backupInfo.getStripeFileNumber(), backupInfo);
		
	}

	/**
	 * Checks whether the bundle contains the given backup info.
	 *
	 * @param backupInfo the backup info
	 * @return true, if the backup info is in the bundle
	 */
	public boolean getHasBackupInfo(BackupInfo backupInfo) {
		// Membership is decided by the key pair only. A different object with the same GUID and
		// file number counts as contained.
		return backupInfoMap.get(backupInfo.getStripeSetGuid(), backupInfo.getStripeFileNumber()) != null;
	}

	/**
	 * Check list.
	 *
	 * @param backupInfoList the backup info list
	 */
	private void checkList(List<BackupInfo> backupInfoList) {
		if(backupInfoList == null || backupInfoList.size() == 0){
			return;
		}
		// Every item, including the first, is compared against the first item's GUID. Each item's
		// GUID must be non-null or equals throws NullPointerException.
		BackupInfo firstItem = backupInfoList.get(0);
		//check all backups stripeSetGuid matches first item
		//throw exception if the stripe set guid don't match this way the thought 
		//is to avoid adding backup of different files to a stripe set 
		for (BackupInfo bi : backupInfoList) {
			compareStripedSetGuidOrException(firstItem, bi);			
		}
	}

	/**
	 * Compare striped set guid or exception.
	 *
	 * @param bi1 the bi1
	 * @param bi the bi
	 */
	private void compareStripedSetGuidOrException(BackupInfo bi1, BackupInfo bi) {
		if(!bi.getStripeSetGuid().equals(bi1.getStripeSetGuid())){
			throw new RuntimeException(" Inconsistent backup list! Stripe Set GUIDs does not match! ");
		}
		
	}

	/**
	 * Adds the backup info to the bundle.
	 *
	 * @param backupInfo the backup info
	 */
	public void add(BackupInfo backupInfo) {
		// A bundle made with the no-arg constructor accepts any first entry, and that entry then
		// fixes the GUID that later adds must match.
		if(firstInsertedItem != null){
			compareStripedSetGuidOrException(this.firstInsertedItem, backupInfo);
		}
		addToMap(backupInfo);
	}

	/**
	 * Adds all backup infos of the map to the bundle.
	 *
	 * @param map the map
	 */
	public void addAll(Map<String, BackupInfo> map) {
		// Map keys are ignored and no GUID comparison is made, unlike add. Each value is keyed by
		// its own GUID and stripe file number.
		Iterator<Entry<String, BackupInfo>> iter = map.entrySet().iterator();
		while(iter.hasNext()){
			 Entry<String, BackupInfo> data = iter.next();
			 addToMap(data.getValue());
		}
	}

	/**
	 * Gets the map of backup info objects
	 *
	 * @return the backup info map
	 */
	public Map<String, BackupInfo> getBackupInfoMap() {
		// This returns the live map, so changes through it alter the bundle. Its keys are MultiKey
		// instances, not Strings.
		return this.backupInfoMap;
	}

	/**
	 * Gets the backup info list.
	 *
	 * @return the backup info list
	 */
	public List<BackupInfo> getBackupInfoList() {
		// This is a copy in the map's hash order, not insertion order.
		return new ArrayList<BackupInfo>(backupInfoMap.values());
	}

	/**
	 * Gets the backup set guid.
	 *
	 * @return the backup set guid
	 */
	public String getBackupSetGuid() {
		// These bundle-level getters all read the first inserted item, not an aggregate of the
		// members.
		return firstInsertedItem.getBackupSetGuid();
	}

	/**
	 * Gets the stripe set guid.
	 *
	 * @return the stripe set guid
	 */
	public String getStripeSetGuid() {
		return firstInsertedItem.getStripeSetGuid();
	}

	/**
	 * Gets the backup type.
	 *
	 * @return the backup type
	 */
	public BackupType getBackupType() {
		return firstInsertedItem.getBackupType();
	}

	/**
	 * Gets the first lsn.
	 *
	 * @return the first lsn
	 */
	public BigInteger getFirstLsn() {
		return firstInsertedItem.getFirstLsn();
	}

	/**
	 * Gets the last lsn.
	 *
	 * @return the last lsn
	 */
	public BigInteger getLastLsn() {
		return firstInsertedItem.getLastLsn();
	}

	/**
	 * Gets the encryption type.
	 *
	 * @return the encryption type
	 */
	public EncryptionType getEncryptionType() {
		return firstInsertedItem.getEncryptionType();
	}

	/**
	 * Gets the start datetime.
	 *
	 * @return the start datetime
	 */
	public Date getStartDatetime() {
		return firstInsertedItem.getStartDatetime();
	}
	
	/**
	 * Gets the first lsn string.
	 *
	 * @return the first lsn string
	 */
	public String getFirstLsnString() {
		return firstInsertedItem.getFirstLsnString();
	}

	/**
	 * Gets the last lsn string.
	 *
	 * @return the last lsn string
	 */
	public String getLastLsnString() {
		return firstInsertedItem.getLastLsnString();
	}
	
	/**
	 * Gets the files associated with the first backup inside the bundle
	 *
	 * @return the files of the first backup
	 */
	public List<ActionFile> getFiles() {
		return firstInsertedItem.getFiles();
	}

	/**
	 * Gets the first file associated with the first backup inside the bundle
	 *
	 * @return the first file of backups
	 */
	public ActionFile getFile() {
		// This throws if the first item has no files.
		return firstInsertedItem.getFiles().get(0);
	}
	
	/**
	 * Gets the file names associated with all backups inside the bundle
	 *
	 * @return the file names of backups
	 */
	public List<String> getFileNames() {
		List<String> result = new ArrayList<String>();
		BackupInfo backupInfoMaster = getMasterBackupInfo();
		// If the bundle is striped but holds no STRIPE_MASTER entry, the first file name of each
		// member is listed instead.
		if(backupInfoMaster == null){
			for (BackupInfo backupInfo : getBackupInfoList()) {
				result.add(FilenameUtils.getName(backupInfo.getFiles().get(0).fileName));
			}
			return result;
		}
		// Directories are stripped and the master's extension is reused for the stripe names. For
		// example, master "db.bak" with striped files ["db_2"] gives ["db.bak", "db_2.bak"].
		String masterFileName = FilenameUtils.getName(backupInfoMaster.getFiles().get(0).fileName);
		String masterFileExtension = FilenameUtils.getExtension(masterFileName);
		result.add(masterFileName);
		if(backupInfoMaster.getStripedBackupFiles().size() > 0){
			for (String fileNameWithoutExt : backupInfoMaster.getStripedBackupFiles()) {
				result.add(fileNameWithoutExt + "." + masterFileExtension);
			}
		}		
		return result;
	}

	/**
	 * Checks if this is a Full Backup
	 *
	 * @return true, if is full
	 */
	public boolean isFull() {
		return BackupType.FULL.equals(firstInsertedItem.getBackupType());
	}

	/**
	 * Checks if this is a Differential Backup
	 *
	 * @return true, if is differential
	 */
	public boolean isDifferential() {
		return BackupType.DIFFERENTIAL.equals(firstInsertedItem.getBackupType());
	}

	/**
	 * Checks if this is a Transaction Backup
	 *
	 * @return true, if is transaction
	 */
	public boolean isTransaction() {
		return BackupType.TRANSACTION.equals(firstInsertedItem.getBackupType());
	}
	
	/**
	 * Checks if bundle contains a file backup or filegroup backup
	 * 
	 * @return true if is a file or filegroup backup, false otherwise
	 */
	public boolean isFile() {
		return BackupType.FILE.equals(firstInsertedItem.getBackupType());
	}

	/**
	 * Checks if is encrypted.
	 *
	 * @return true, if is encrypted
	 */
	public boolean isEncrypted() {
		// Any value other than NONE, including null, counts as encrypted.
		return !EncryptionType.NONE.equals(firstInsertedItem.getEncryptionType());
	}

	/**
	 * Checks if is striped.
	 *
	 * @return true, if is striped
	 */
	public boolean isStriped() {
		// Any storage type other than SINGLE_DEVICE, including null, counts as striped.
		return !StorageType.SINGLE_DEVICE.equals(this.firstInsertedItem.getStorageType());
	}
	
	/**
	 * Checks if is striped master backup info.
	 *
	 * @param backupInfo the backup info
	 * @return true, if is striped master
	 */
	public static boolean isStripedMaster(BackupInfo backupInfo) {
		return StorageType.STRIPE_MASTER.equals(backupInfo.getStorageType());
	}
	
	/**
	 * Sets the checks for full.
	 *
	 * @param hasFull the new checks for full
	 */
	public void setHasFull(boolean hasFull) {
		this.hasFull = hasFull;
		
	}

	/**
	 * Checks if it has full.
	 *
	 * @return true, if it has full
	 */
	public boolean getHasFull() {
		return this.hasFull;
	}

	/**
	 * Checks if is checks if it's selected.
	 *
	 * @return true, if is checks if it's selected.
	 */
	public boolean isChecked() {
		return this.isChecked;
	}

	/**
	 * Sets whether this is selected.
	 *
	 * @param selected the new selected
	 */
	public void setChecked(boolean selected) {
		this.isChecked = selected;
	}

	/**
	 *  Gets the checkpoint log sequence number.
	 *
	 * @return the checkpoint log sequence number.
	 */
	public BigInteger getCheckpointLsn() {
		return this.firstInsertedItem.getCheckpointLsn();
	}

	/**
	 * Gets the database backup log sequence number.
	 *
	 * @return the database backup log sequence number
	 */
	public BigInteger getDatabaseBackupLsn() {
		return firstInsertedItem.getDatabaseBackupLsn();
	}

	/**
	 * Gets the number of striped children.
	 *
	 * @return the number of striped children
	 */
	public int getNumberOfStripeChildren() {
		return firstInsertedItem.getNumberOfStripeChildren();
	}

	/**
	 * Gets the backup set index.
	 *
	 * @return the backup set index
	 */
	public int getBackupSetIndex() {
		return firstInsertedItem.getBackupSetIndex();
	}

	/**
	 * Gets the database name.
	 *
	 * @return the database name.
	 */
	public String getDatabaseName() {
		return this.firstInsertedItem.getDatabaseName();
	}

	/**
	 * Checks if it includes logins.
	 *
	 * @return true, if successful
	 */
	public boolean isIncludeLogins() {
		return firstInsertedItem.isIncludeLogins();
	}

	/**
	 * Gets the database files.
	 *
	 * @return the database files
	 */
	public List<DatabaseFileInfo> getDatabaseFiles() {
		return this.firstInsertedItem.getDatabaseFiles();
	}

	/**
	 * Sets the database files.
	 *
	 * @param list the new database files
	 */
	public void setDatabaseFiles(List<DatabaseFileInfo> list) {
		// Only the first inserted item is updated. Other members keep their own database files.
		this.firstInsertedItem.setDatabaseFiles(list);
	}

	/**
	 * Gets the encryption password.
	 *
	 * @return the encryption password
	 */
	public String getEncryptionPassword() {
		return this.encryptionPassword;
	}
	
	/**
	 * Sets the encryption password of the bundle
	 *
	 * @param password the new encryption password
	 */
	public void setEncryptionPassword(String password) {
		this.encryptionPassword = password;
	}

	/**
	 * Gets the backup set name.
	 *
	 * @return the backup set name
	 */
	public String getBackupSetName() {
		return this.firstInsertedItem.getBackupSetName();
	}

	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	public boolean isValid() {
		// A differential or log bundle is valid only after setHasFull(true) has been called on it.
		return isFull() || hasFull; 
	}

	/**
	 * Gets the master backup info.
	 *
	 * @return the master backup info
	 */
	public BackupInfo getMasterBackupInfo() {
		if(!isStriped()){
			return firstInsertedItem;
		}
		// Every member must have a non-null storage type here, or equals throws. The method
		// returns null when no member is STRIPE_MASTER.
		for (BackupInfo backupInfo : getBackupInfoList()) {
			if(backupInfo.getStorageType().equals(StorageType.STRIPE_MASTER)){
				return backupInfo;
			}
		}
		return null;		
	}
	
	/**
	 * Gets the sql server name associated with backup files.
	 *
	 * @return the sql server name
	 */
	public String getSqlServerName() {
		return firstInsertedItem.getSqlServerName();
	}
	
	/**
	 * True if potentially password needs to be provided to access encrypted backup set
	 *
	 * @return true, if is encrypted password required
	 */
	public boolean isPasswordRequired() {
		// The requirement clears as soon as any non-null password is set.
		return isEncrypted() && encryptionPassword == null;
	}
	
	/**
	 * All backups except file or filegroup backups can be selected.
	 *
	 * @return true, if is backup can be selected
	 */
	public boolean isSelectable() {
		// File and filegroup backups cannot be selected.
		return !BackupType.FILE.equals(getBackupType());
	}

	/**
	 * Gets the file names string joining file names associated with all backups found on this bundle.
	 *
	 * @return the files string
	 */
	public String getFilesString() {
		// The delimiter comes from a localized label, not a fixed character.
		return StringUtils.join(getFileNames(), ELFunctions.getLabel("Labels.sql-safe.delimiter-semicolon"));
	}

	
	
}
