/*
 * Holds repository connection settings and grooming values exchanged as JSON: server, database,
 * security model, user name and password as strings, plus five int grooming values keyed Full,
 * Diff, TLog, File and Restore. Each accessor only reads or writes its own field, and unknown keys
 * are skipped on read.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralRepositoryPreferences {

    @JsonProperty("Server")
    private String server;

    @JsonProperty("Database")
    private String database;

    /**
     * Kept as free text; nothing here limits it to a set of values or links it to whether UserName
     * and Password are used.
     */
    @JsonProperty("SecurityModel")
    private String securityModel;

    @JsonProperty("UserName")
    private String userName;

    /**
     * Bound with no custom serializer or deserializer, so it is written and read as the plain
     * string held in the field, unlike the password fields in BackupPreferences and
     * GeneralAgentPreferences.
     */
    @JsonProperty("Password")
    private String password;

    /**
     * The grooming values are primitive ints: a missing key leaves 0, and no range is checked, so
     * negatives pass through unchanged.
     */
    @JsonProperty("RepositoryGroomingFull")
    private int repositoryGroomingFull;

    @JsonProperty("RepositoryGroomingDiff")
    private int repositoryGroomingDiff;

    @JsonProperty("RepositoryGroomingTLog")
    private int repositoryGroomingTLog;

    @JsonProperty("RepositoryGroomingFile")
    private int repositoryGroomingFile;

    @JsonProperty("RepositoryGroomingRestore")
    private int repositoryGroomingRestore;

    /**
     * The no-argument constructor lets Jackson create the object before it fills the annotated
     * fields.
     */
    public GeneralRepositoryPreferences() {
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(String securityModel) {
        this.securityModel = securityModel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRepositoryGroomingFull() {
        return repositoryGroomingFull;
    }

    public void setRepositoryGroomingFull(int repositoryGroomingFull) {
        this.repositoryGroomingFull = repositoryGroomingFull;
    }

    public int getRepositoryGroomingDiff() {
        return repositoryGroomingDiff;
    }

    public void setRepositoryGroomingDiff(int repositoryGroomingDiff) {
        this.repositoryGroomingDiff = repositoryGroomingDiff;
    }

    public int getRepositoryGroomingTLog() {
        return repositoryGroomingTLog;
    }

    public void setRepositoryGroomingTLog(int repositoryGroomingTLog) {
        this.repositoryGroomingTLog = repositoryGroomingTLog;
    }

    public int getRepositoryGroomingFile() {
        return repositoryGroomingFile;
    }

    public void setRepositoryGroomingFile(int repositoryGroomingFile) {
        this.repositoryGroomingFile = repositoryGroomingFile;
    }

    public int getRepositoryGroomingRestore() {
        return repositoryGroomingRestore;
    }

    public void setRepositoryGroomingRestore(int repositoryGroomingRestore) {
        this.repositoryGroomingRestore = repositoryGroomingRestore;
    }
}
