/*
 * Holds one database's object listing as exchanged in JSON, plus a derived grouping of those
 * objects by type. Setting the object list, which Jackson does when reading the DatabaseObjects
 * property, rebuilds the grouping at once, so the grouped view follows the last list set. The
 * grouping itself is never written to or read from JSON.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseObjectsModel {
    @JsonProperty("InstanceId")
    private int instanceId;
    @JsonProperty("DatabaseName")
    private String databaseName;
    @JsonProperty("State")
    private DatabaseExtractionStateEnum state;
    @JsonProperty("DatabaseObjects")
    private List<DatabaseObjectInformation> databaseObjects;
    /**
     * Derived from databaseObjects; left as it was when that list is set to null, so it can still
     * hold an older grouping.
     */
    @JsonIgnore
    private List<DatabaseObjectTypeModel> databaseObjectTypes;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public DatabaseExtractionStateEnum getState() {
        return state;
    }

    public void setState(DatabaseExtractionStateEnum state) {
        this.state = state;
    }

    public List<DatabaseObjectInformation> getDatabaseObjects() {
        return databaseObjects;
    }

    public void setDatabaseObjects(List<DatabaseObjectInformation> databaseObjects) {
        this.databaseObjects = databaseObjects;
        // Regrouping here keeps databaseObjectTypes in step with a newly set list; later edits
        // made to the list object itself are not reflected.
        convertDatabaseObjectsListToDatabaseObjectTypes();
    }

    public List<DatabaseObjectTypeModel> getDatabaseObjectTypes() {
        return databaseObjectTypes;
    }

    public void setDatabaseObjectTypes(List<DatabaseObjectTypeModel> databaseObjectTypes) {
        this.databaseObjectTypes = databaseObjectTypes;
    }

    /**
     * Groups objects by getType() into a map, then wraps each entry in a DatabaseObjectTypeModel.
     * For example, objects typed Table, View, Table give two groups: Table with two objects and
     * View with one. Group order follows HashMap iteration, not input order, while objects keep
     * their input order within a group.
     */
    private void convertDatabaseObjectsListToDatabaseObjectTypes(){
        if(databaseObjects != null) {
            Map<DatabaseObjectTypeEnum, List<DatabaseObjectInformation>> objectsMap = new HashMap<>();
            for (DatabaseObjectInformation object : databaseObjects) {
                // HashMap accepts a null key, so objects whose type is null gather into a group of
                // their own.
                List<DatabaseObjectInformation> typeObjects = objectsMap.get(object.getType());
                if (typeObjects == null) {
                    typeObjects = new ArrayList<>();
                    typeObjects.add(object);
                    objectsMap.put(object.getType(), typeObjects);
                } else {
                    typeObjects.add(object);
                }
            }
            // A fresh list replaces any earlier grouping, including one set through
            // setDatabaseObjectTypes; an empty object list yields an empty grouping.
            databaseObjectTypes = new ArrayList<>();
            for (Map.Entry<DatabaseObjectTypeEnum, List<DatabaseObjectInformation>> entry : objectsMap.entrySet()) {
                DatabaseObjectTypeModel dbTypeObject = new DatabaseObjectTypeModel(entry.getKey(), entry.getValue());
                databaseObjectTypes.add(dbTypeObject);
            }
        }
    }
}
