/*
 * Builds the body of an access test sent to the service: an account, the paths to test, the ids of
 * the instances to test from, and whether to keep the account. Only the password carries a custom
 * serializer, and no deserializer is set on it.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.sqlsafe.service.rest.EncryptedStringSerializer;

import java.util.List;

/**
 * Asks the service whether the instances can reach the files (or directories)
 * with the given account, and whether to keep that account.
 */
public class TestAccessToFilesRequest {

    @JsonProperty("User")
    private String user;

    /**
     * Written through EncryptedStringSerializer; the object itself holds exactly the value passed
     * to setPassword.
     */
    @JsonProperty("Password")
    @JsonSerialize(using = EncryptedStringSerializer.class)
    private String password;

    @JsonProperty("FilePathList")
    private List<String> filePathList;

    /**
     * Instance ids are longs here while SelectedInstance holds them as int, so values must be
     * widened when filling this list.
     */
    @JsonProperty("InstanceIdList")
    private List<Long> instanceIdList;

    /**
     * Defaults to false when never set, so the request only asks to keep the account if a caller
     * sets it.
     */
    @JsonProperty("SaveCredentials")
    private boolean saveCredentials;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    public List<Long> getInstanceIdList() {
        return instanceIdList;
    }

    public void setInstanceIdList(List<Long> instanceIdList) {
        this.instanceIdList = instanceIdList;
    }

    public boolean isSaveCredentials() {
        return saveCredentials;
    }

    public void setSaveCredentials(boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }
}
