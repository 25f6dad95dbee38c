package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A database object (table, view, procedure, …) found in a virtual database, offered for object-level restore.
 */
public class DatabaseObjectInformation {
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Type")
    private DatabaseObjectTypeEnum type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DatabaseObjectTypeEnum getType() {
        return type;
    }

    public void setType(DatabaseObjectTypeEnum type) {
        this.type = type;
    }
}
