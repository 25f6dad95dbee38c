/*
 * Groups a database id, a set of selected integer indexes and an optional nested file-system
 * request into one JSON object.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public class BackupsRequest {

    @JsonProperty("DatabaseId")
    private long databaseId;

    /**
     * Held as a Set, so repeated indexes collapse into one, and the Set type itself does not
     * promise any order.
     */
    @JsonProperty("SelectedIndexes")
    private Set<Integer> selectedIndexes;

    /**
     * Nested BackupsFromFileSystemRequest under the key FileSystemBackupsRequest, and null when
     * absent.
     */
    @JsonProperty("FileSystemBackupsRequest")
    private BackupsFromFileSystemRequest fileSystemBackupsRequest;

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public Set<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public void setSelectedIndexes(Set<Integer> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
    }

    public BackupsFromFileSystemRequest getFileSystemBackupsRequest() {
        return fileSystemBackupsRequest;
    }

    public void setFileSystemBackupsRequest(BackupsFromFileSystemRequest fileSystemBackupsRequest) {
        this.fileSystemBackupsRequest = fileSystemBackupsRequest;
    }
}
