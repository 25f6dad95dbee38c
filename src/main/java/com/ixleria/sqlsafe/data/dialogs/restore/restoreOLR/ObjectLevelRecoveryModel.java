/*
 * Carries one object-level recovery request as JSON: the operation's id, the target instance,
 * database and server path, and the nested object-listing step. Jackson binds each field to the
 * capitalized property name in its annotation, so renaming a Java field does not change the JSON.
 * The class only stores values and validates none of them.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ObjectLevelRecoveryModel {
    @JsonProperty("OperationGuid")
    private String operationGuid;
    @JsonProperty("TargetInstanceId")
    private int targetInstanceId;
    @JsonProperty("TargetDatabaseName")
    private String targetDatabaseName;
    @JsonProperty("TargetServerPath")
    private String targetServerPath;
    /**
     * When Jackson reads this nested model through its setters, its by-type grouping of objects is
     * built as a side effect.
     */
    @JsonProperty("DatabaseObjectsStepModel")
    private DatabaseObjectsModel databaseObjectsStepModel;

    public String getOperationGuid() {
        return operationGuid;
    }

    public void setOperationGuid(String operationGuid) {
        this.operationGuid = operationGuid;
    }

    public int getTargetInstanceId() {
        return targetInstanceId;
    }

    public void setTargetInstanceId(int targetInstanceId) {
        this.targetInstanceId = targetInstanceId;
    }

    public String getTargetDatabaseName() {
        return targetDatabaseName;
    }

    public void setTargetDatabaseName(String targetDatabaseName) {
        this.targetDatabaseName = targetDatabaseName;
    }

    public String getTargetServerPath() {
        return targetServerPath;
    }

    public void setTargetServerPath(String targetServerPath) {
        this.targetServerPath = targetServerPath;
    }

    public DatabaseObjectsModel getDatabaseObjectsStepModel() {
        return databaseObjectsStepModel;
    }

    public void setDatabaseObjectsStepModel(DatabaseObjectsModel databaseObjectsStepModel) {
        this.databaseObjectsStepModel = databaseObjectsStepModel;
    }
}
