/*
 * Carries a mounted database's status as exchanged in JSON: a status code, a message, the
 * operation id and the database name. Each field binds to the capitalized property named in its
 * annotation.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VirtualDbRestoreStatus {
    /**
     * Read from an integer through StatusCodeEnum.getStatusCode, so an unmatched number leaves
     * this field null.
     */
    @JsonProperty("StatusCode")
    private StatusCodeEnum statusCodeEnum;
    @JsonProperty("StatusMessage")
    private String statusMessage;
    @JsonProperty("OperationGuid")
    private String operationGuid;
    @JsonProperty("DatabaseName")
    private String databaseName;

    public StatusCodeEnum getStatusCodeEnum() {
        return statusCodeEnum;
    }

    public void setStatusCodeEnum(StatusCodeEnum statusCodeEnum) {
        this.statusCodeEnum = statusCodeEnum;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getOperationGuid() {
        return operationGuid;
    }

    public void setOperationGuid(String operationGuid) {
        this.operationGuid = operationGuid;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}
