package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The result of an access test: the result (FileAccessStatus code) for each file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestAccessToFilesResult {

    @JsonProperty("FileStatusList")
    private List<FileStatus> fileStatusList;

    public List<FileStatus> getFileStatusList() {
        return fileStatusList;
    }

    public void setFileStatusList(List<FileStatus> fileStatusList) {
        this.fileStatusList = fileStatusList;
    }
}
