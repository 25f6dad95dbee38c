/*
 * Enumerates the kinds of database objects, each with a numeric id and a display description. The
 * id is the JSON form in both directions, and Jackson skips the description. A static
 * id-to-constant map, filled once when the enum loads, turns JSON integers back into constants.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum  DatabaseObjectTypeEnum {
    Schema(0,"Schema"),
    UserDefinedType(1,"User Defined Type"),
    XmlCollection(2,"Xml Collection"),
    Table(3,"Table"),
    Function(4,"Function"),
    View(5,"View"),
    StoredProcedure(6,"Stored Procedure"),
    Constraint(7,"Constraint");

    private int id;
    private String description;
    DatabaseObjectTypeEnum(int id, String description){
        this.id = id;
        this.description=description;
    }
    @JsonValue
    public int getId() {
        return id;
    }

    @JsonIgnore
    public String getDescription() {
        return description;
    }

    /**
     * Keyed by id; each id is unique, so no constant overwrites another here.
     */
    private static final Map<Integer, DatabaseObjectTypeEnum> lookup = new HashMap<Integer, DatabaseObjectTypeEnum>();
    static {
        for (DatabaseObjectTypeEnum statusCode: DatabaseObjectTypeEnum.values()) {
            lookup.put(statusCode.getId(), statusCode);
        }
    }

    /**
     * Jackson calls this to read an integer back into a constant. An id with no constant, such as
     * 8, yields null rather than an exception.
     */
    @JsonCreator
    public static DatabaseObjectTypeEnum getStatusCode(int id) {
        return lookup.get(id);
    }
}
