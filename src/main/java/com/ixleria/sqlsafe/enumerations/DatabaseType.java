/*
 * Lists the ways a policy selects databases, from a manual choice to all, user, system or specific
 * databases, with ids 0 to 4. Jackson serializes a constant as its id and rebuilds it with
 * getDatabaseType from the map filled at class load. getById reaches the same constant by a linear
 * scan, and both return null for an unknown id. Names come from label keys resolved on each call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DatabaseType {

    CHOOSE_DATABASES(0, "Labels.sql-safe.backup-policy.choose-databases"),
    ALL_DATABASES(1, "Labels.sql-safe-backup.all-databases"),
    ALL_USER_DATABASES(2, "Labels.sql-safe-backup.all-user-databases"),
    ALL_SYSTEM_DATABASES(3, "Labels.sql-safe-backup.all-system-databases"),
    SPECIFIC_DATABASES(4, "Labels.sql-safe-backup.specific-databases");

    private int id;
    private String name;
    /**
     * Populated in the static block because enum constants exist before static fields are
     * initialised; the ids are unique, so no entry is overwritten.
     */
    private static final Map<Integer, DatabaseType> lookup = new HashMap<>();

    static {
        for (DatabaseType databaseType : DatabaseType.values()) {
            lookup.put(databaseType.getId(), databaseType);
        }
    }

    DatabaseType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return ELFunctions.getLabel(name);
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @JsonCreator
    public static DatabaseType getDatabaseType(int id) {
        return lookup.get(id);
    }

    /**
     * Case-insensitive match on the localized label; null or unmatched input gives null.
     */
    public static DatabaseType getByName(String name) {
        for (DatabaseType databaseType : values()) {
            if (databaseType.getName().equalsIgnoreCase(name)) {
                return databaseType;
            }
        }
        return null;
    }

    public static DatabaseType getById(int id) {
        for (DatabaseType databaseType: values()) {
            if (databaseType.getId() == id) return databaseType;
        }
        return null;
    }

    public static List<DatabaseType> getAll() {
        return Lists.newArrayList(DatabaseType.values());
    }

}
