/*
 * Groups file names, instance ids, one account and a save flag as a plain bean with no Jackson
 * annotations, so any JSON mapping uses default property names. Both lists are stored and returned
 * by reference, and nothing here links an entry in one list to an entry in the other.
 */
package com.ixleria.sqlsafe.data;

import java.util.List;

/**
 * Files to reach from the given instances, with the account to reach them
 * and whether the service should keep that account.
 */
public class FileLocationCredentials {

    private List<String> fileName;

    private List<Long> instanceId;

    private String userName;

    private String password;

    /**
     * A primitive, so it is false unless set.
     */
    private boolean save;

    public List<String> getFileName() {
        return fileName;
    }

    public void setFileName(List<String> fileName) {
        this.fileName = fileName;
    }

    public List<Long> getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(List<Long> instanceId) {
        this.instanceId = instanceId;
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

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }
}
