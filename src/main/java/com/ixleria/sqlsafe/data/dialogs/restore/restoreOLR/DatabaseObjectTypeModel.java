/*
 * Pairs one object type with the objects of that type; DatabaseObjectsModel builds one of these
 * for each distinct type when it groups its object list. The list is kept as the very instance
 * passed in, not a copy.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import java.util.List;

public class DatabaseObjectTypeModel {
    private DatabaseObjectTypeEnum type;
    private List<DatabaseObjectInformation> databases;

    /**
     * No-argument constructor so the class can be created empty and filled through its setters.
     */
    public DatabaseObjectTypeModel() {

    }

    public DatabaseObjectTypeModel(DatabaseObjectTypeEnum type, List<DatabaseObjectInformation> databases) {
        this.type = type;
        this.databases = databases;
    }

    public DatabaseObjectTypeEnum getType() {
        return type;
    }

    public void setType(DatabaseObjectTypeEnum type) {
        this.type = type;
    }

    public List<DatabaseObjectInformation> getDatabases() {
        return databases;
    }

    public void setDatabases(List<DatabaseObjectInformation> databases) {
        this.databases = databases;
    }
}
