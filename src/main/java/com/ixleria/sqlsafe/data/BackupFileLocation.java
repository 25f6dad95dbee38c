/*
 * Holds one alternate location for a secondary database's log backups, together with the account
 * and instance id used to reach it. It is a plain bean with no Jackson annotations. Instances can
 * be compared by value with equals and hashCode, which both use all five fields, and copied with
 * clone.
 */
package com.ixleria.sqlsafe.data;

import java.util.Objects;

/**
 * A different location a secondary database restores its log backups from,
 * with the account used to reach it from the instance.
 */
public class BackupFileLocation implements Cloneable {

    private String differentLocation;

    private boolean useBackupAgentAccount;

    private String userName;

    private String password;

    private long instanceId;

    public String getDifferentLocation() {
        return differentLocation;
    }

    public void setDifferentLocation(String differentLocation) {
        this.differentLocation = differentLocation;
    }

    public boolean isUseBackupAgentAccount() {
        return useBackupAgentAccount;
    }

    public void setUseBackupAgentAccount(boolean useBackupAgentAccount) {
        this.useBackupAgentAccount = useBackupAgentAccount;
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

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public BackupFileLocation clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and all fields are primitives or immutable Strings, so
        // the copy shares nothing that can change. Because the class implements Cloneable, the
        // declared exception is not thrown here, though callers still have to catch or declare it.
        return (BackupFileLocation) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Because the check uses instanceof, a null argument returns false and a subclass instance
        // can equal this one. Objects.equals treats two null strings as equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof BackupFileLocation)) {
            return false;
        }
        BackupFileLocation that = (BackupFileLocation) o;
        return useBackupAgentAccount == that.useBackupAgentAccount
                && instanceId == that.instanceId
                && Objects.equals(differentLocation, that.differentLocation)
                && Objects.equals(userName, that.userName)
                && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects share a hash. Changing a
        // field of an object already held in a HashSet, or used as a HashMap key, changes its hash
        // and strands it there.
        return Objects.hash(differentLocation, useBackupAgentAccount, userName, password, instanceId);
    }
}
