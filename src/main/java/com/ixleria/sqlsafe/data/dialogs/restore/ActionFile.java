package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file of a backup set, as the management service lists it in BackupInfo.Files.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionFile {

	@JsonProperty("ActionId")
	public int actionId;
	@JsonProperty("FileName")
	public String fileName;

	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
