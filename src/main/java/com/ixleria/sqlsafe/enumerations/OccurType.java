/*
 * Defines the four schedule frequencies, each with a numeric id and a label key. Jackson writes a
 * value as its id and reads it back through getOccurType, which uses the id map that the static
 * block fills. getByName matches against the resolved label text, and getAll hands out a fresh
 * mutable list.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OccurType {
    DAILY(0, "Labels.sql-safe.backup-policy.daily"),
    WEEKLY(1, "Labels.sql-safe.backup-policy.weekly"),
    MONTHLY(2, "Labels.sql-safe.backup-policy.monthly"),
    ON_DEMAND(3, "Labels.sql-safe.backup-policy.occurs-on-demand");

    private int id;
    private String name;
    /**
     * Filled by the static block below, because an enum constructor may not read this static
     * field.
     */
    private static final Map<Integer, OccurType> lookup = new HashMap();

    private OccurType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return ELFunctions.getLabel(this.name);
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @JsonCreator
    public static OccurType getOccurType(int id) {
        // An id with no constant, such as 4, gives null.
        return lookup.get(id);
    }

    public static OccurType getByName(String name) {
        final OccurType[] occurTypes = values();
        for (OccurType occurType : occurTypes) {
            if (occurType.getName().equalsIgnoreCase(name)) {
                return occurType;
            }
        }
        return null;
    }

    public static List<OccurType> getAll() {
        return Lists.newArrayList(values());
    }

    static {
        final OccurType[] occurTypes = values();
        for (OccurType occurType : occurTypes) {
            lookup.put(occurType.getId(), occurType);
        }
    }
}
