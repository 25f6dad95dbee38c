/*
 * Gives the ordinal that picks which occurrence of a day in a month a schedule uses, first to
 * fourth or last, with ids 0 to 4. Jackson writes the id and rebuilds the constant through
 * getMonthlyDayNumber from a map filled when the enum loads.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MonthlyDayNumber {
    FIRST(0, "Labels.sql-safe.backup-policy.1st"),
    SECOND(1, "Labels.sql-safe.backup-policy.2nd"),
    THIRD(2, "Labels.sql-safe.backup-policy.3rd"),
    FOURTH(3, "Labels.sql-safe.backup-policy.4th"),
    LAST(4, "Labels.sql-safe.backup-policy.last");

    private int id;
    private String name;
    /**
     * Populated in the static block; an id outside 0 to 4 is absent from it, so
     * getMonthlyDayNumber returns null.
     */
    private static final Map<Integer, MonthlyDayNumber> lookup = new HashMap<>();

    static {
        for (MonthlyDayNumber monthlyDayNumber : MonthlyDayNumber.values()) {
            lookup.put(monthlyDayNumber.getId(), monthlyDayNumber);
        }
    }

    MonthlyDayNumber(int id, String name) {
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
    public static MonthlyDayNumber getMonthlyDayNumber(int id) {
        return lookup.get(id);
    }

    /**
     * Compares case-insensitively against the localized label, so null or unmatched text returns
     * null.
     */
    public static MonthlyDayNumber getByName(String name) {
        for (MonthlyDayNumber monthlyDayNumber : values()) {
            if (monthlyDayNumber.getName().equalsIgnoreCase(name)) {
                return monthlyDayNumber;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, ordered FIRST to LAST, so callers may change it without
     * affecting the enum.
     */
    public static List<MonthlyDayNumber> getAll() {
        return Lists.newArrayList(MonthlyDayNumber.values());
    }
}
