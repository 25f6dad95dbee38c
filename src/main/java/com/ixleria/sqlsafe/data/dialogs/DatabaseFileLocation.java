package com.ixleria.sqlsafe.data.dialogs;

/**
 * A row of the database file locations dialog: a file's logical name and the directory it is to go to.
 */
public class DatabaseFileLocation {

    private String logicalName;

    private String directory;

    public DatabaseFileLocation() {
    }

    public DatabaseFileLocation(String logicalName) {
        this.logicalName = logicalName;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
}
