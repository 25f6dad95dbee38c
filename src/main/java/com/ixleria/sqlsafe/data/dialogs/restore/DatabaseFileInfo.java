/*
 * Describes one database file for a restore, mapped from JSON. It pairs the physical file name
 * with a restore-as name and adds an action id, file group, logical name and numeric type. Unknown
 * properties are skipped.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseFileInfo implements Cloneable {
	
	/**
	 * These fields are public as well as having accessors, so callers can write them directly
	 * without going through the setters.
	 */
	@JsonProperty("ActionId")
	public int actionId;
	@JsonProperty("PhysicalFilename")
	public String physicalFilename;
	@JsonProperty("PhysicalFilenameRestoreAs")
	public String physicalFilenameRestoreAs;
	@JsonProperty("FileGroupName")
	public String fileGroupName;
	@JsonProperty("LogicalFilename")
	public String logicalFilename;
	@JsonProperty("FileType")
	public int fileType;
	
	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public String getPhysicalFilename() {
		return physicalFilename;
	}
	public void setPhysicalFilename(String physicalFilename) {
		this.physicalFilename = physicalFilename;
	}
	public String getPhysicalFilenameRestoreAs() {
		return physicalFilenameRestoreAs;
	}
	public void setPhysicalFilenameRestoreAs(String physicalFilenameRestoreAs) {
		this.physicalFilenameRestoreAs = physicalFilenameRestoreAs;
	}
	public String getFileGroupName() {
		return fileGroupName;
	}
	public void setFileGroupName(String fileGroupName) {
		this.fileGroupName = fileGroupName;
	}
	public String getLogicalFilename() {
		return logicalFilename;
	}
	public void setLogicalFilename(String logicalFilename) {
		this.logicalFilename = logicalFilename;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

    /**
     * Shallow copy through Object.clone; all fields are ints or Strings, so the copy is
     * independent. The Object return type means callers must cast the result to DatabaseFileInfo.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
