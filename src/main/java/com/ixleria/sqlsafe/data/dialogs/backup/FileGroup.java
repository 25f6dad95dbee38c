/*
 * Groups database files under one file group name; it can be built empty and filled with setters,
 * or built with both values at once.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import java.util.List;

public class FileGroup {

    private String groupName;
    private List<RestDatabaseFile> files;

    public FileGroup() {
    }

    public FileGroup(String groupName, List<RestDatabaseFile> files) {
        this.groupName = groupName;
        this.files = files;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<RestDatabaseFile> getFiles() {
        return files;
    }

    public void setFiles(List<RestDatabaseFile> files) {
        this.files = files;
    }

    /**
     * Returns only the name, so a group rendered as text shows its name, or null when none is set.
     */
    @Override
    public String toString() {
        return groupName;
    }
}
