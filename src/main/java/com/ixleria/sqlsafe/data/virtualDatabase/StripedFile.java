/*
 * Describes one numbered stripe of a backup for display. The constructor fixes the file name and
 * status icon from the backup info once, and the getters only read them back.
 */
package com.ixleria.sqlsafe.data.virtualDatabase;

import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.apache.commons.io.FilenameUtils;

public class StripedFile{
	private String iconURL;	
	private int sequenceNumber;
	private String fileName;
	private BackupInfo backupInfo;
	
	public StripedFile ( int sequenceNumber, BackupInfo backupInfo) {
		this.sequenceNumber = sequenceNumber;
		this.backupInfo = backupInfo;
		initializeStripedFileProperties();
	}
	
	private void initializeStripedFileProperties() {
		// Without backup info, the stripe shows a missing-data label and a warning icon.
		if (backupInfo == null) {
			this.fileName = ELFunctions.getLabel("Labels.sql-safe.missing-data-set-information");
			this.iconURL = ELFunctions.getImageURLWithoutSize("warning-icon");
		}
		else {
			// Only the first file is used, with its directory stripped, so "D:\bk\db_2.safe" gives
			// "db_2.safe"; the file list must not be empty.
			this.fileName = FilenameUtils.getName(backupInfo.getFiles().get(0).getFileName());
			this.iconURL = ELFunctions.getImageURLWithoutSize("ok-icon");
		}
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public String getFileName() {
		return fileName;
	}
	public String getIconURL() {
		return iconURL;
	}
	public BackupInfo getBackupInfo() {
		return backupInfo;
	}
}
