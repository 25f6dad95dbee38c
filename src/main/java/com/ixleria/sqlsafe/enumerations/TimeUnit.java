/*
 * Defines the time units from minutes to months, each with a numeric id and a label key. Jackson
 * writes a unit as its id and reads it back through getTimeUnit, which uses the id map the static
 * block fills. getByName compares with the resolved label text, and getAll returns a fresh mutable
 * list.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TimeUnit {
    MINUTES(0, "Labels.sql-safe.backup-policy.minutes"),
    HOURS(1, "Labels.sql-safe.backup-policy.hours"),
    DAYS(2, "Labels.sql-safe.backup-policy.days"),
    WEEKS(3, "Labels.sql-safe.backup-policy.weeks"),
    MONTHS(4, "Labels.sql-safe.backup-policy.months");

    private int id;
    private String name;
    /**
     * Filled in the static block, because an enum constructor cannot read this static field.
     */
    private static final Map<Integer, TimeUnit> lookup = new HashMap();

    private TimeUnit(int id, String name) {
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
    public static TimeUnit getTimeUnit(int id) {
        return lookup.get(id);
    }

    /**
     * Matches the text ELFunctions.getLabel returns for each key, ignoring case, not the key
     * itself.
     */
    public static TimeUnit getByName(String name) {
        final TimeUnit[] timeUnits = values();
        for (TimeUnit timeUnit : timeUnits) {
            if (timeUnit.getName().equalsIgnoreCase(name)) {
                return timeUnit;
            }
        }
        return null;
    }

    public static List<TimeUnit> getAll() {
        return Lists.newArrayList(values());
    }

    static {
        final TimeUnit[] timeUnits = values();
        for (TimeUnit timeUnit : timeUnits) {
            lookup.put(timeUnit.getId(), timeUnit);
        }
    }
}
