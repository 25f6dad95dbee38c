/*
 * Carries a database name, a set of backup location strings and a remote-server flag, mapped to
 * the JSON keys BackupLocations, DatabaseName and RemoteServer.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public class BackupsFromFileSystemRequest {
    
    /**
     * Held as a Set, so duplicate locations in the incoming JSON collapse into a single entry.
     */
    @JsonProperty("BackupLocations")
    private Set<String> backupLocations;
    
    @JsonProperty("DatabaseName")
    private String databaseName;
    
    /**
     * Primitive boolean, so it is false when the JSON omits RemoteServer.
     */
    @JsonProperty("RemoteServer")
    private boolean remoteServer;

    public Set<String> getBackupLocations() {
        return backupLocations;
    }

    public void setBackupLocations(Set<String> backupLocations) {
        this.backupLocations = backupLocations;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public boolean isRemoteServer() {
        return remoteServer;
    }

    public void setRemoteServer(boolean remoteServer) {
        this.remoteServer = remoteServer;
    }
    
}
