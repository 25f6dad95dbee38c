/*
 * Lists the day choices of a monthly schedule: single days Sunday to Saturday with ids 0 to 6,
 * then DAY, WEEKDAY and WEEKENDDAY with ids 7 to 9. Jackson stores the id and restores the
 * constant through getMonthlyDay, which reads a map filled once at class load. Names are localized
 * on each getName call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MonthlyDay {
    SUN(0, "Labels.sql-safe.backup-policy.sunday"),
    MON(1, "Labels.sql-safe.backup-policy.monday"),
    TUE(2, "Labels.sql-safe.backup-policy.tuesday"),
    WED(3, "Labels.sql-safe.backup-policy.wednesday"),
    THU(4, "Labels.sql-safe.backup-policy.thursday"),
    FRI(5, "Labels.sql-safe.backup-policy.friday"),
    SAT(6, "Labels.sql-safe.backup-policy.saturday"),
    DAY(7, "Labels.sql-safe.backup-policy.day"),
    WEEKDAY(8, "Labels.sql-safe.backup-policy.weekday"),
    WEEKENDDAY(9, "Labels.sql-safe.backup-policy.weekendday");

    private int id;
    private String name;
    /**
     * Filled after the constants are built, keyed by id; the ids are unique, so each constant has
     * exactly one entry.
     */
    private static final Map<Integer, MonthlyDay> lookup = new HashMap<>();

    static {
        for (MonthlyDay monthlyDay : MonthlyDay.values()) {
            lookup.put(monthlyDay.getId(), monthlyDay);
        }
    }

    MonthlyDay(int id, String name) {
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
    public static MonthlyDay getMonthlyDay(int id) {
        return lookup.get(id);
    }

    /**
     * Matches the localized label ignoring case; null or unknown names return null.
     */
    public static MonthlyDay getByName(String name) {
        for (MonthlyDay monthlyDay : values()) {
            if (monthlyDay.getName().equalsIgnoreCase(name)) {
                return monthlyDay;
            }
        }
        return null;
    }

    /**
     * Returns a new mutable list in declaration order, Sunday first and WEEKENDDAY last.
     */
    public static List<MonthlyDay> getAll() {
        return Lists.newArrayList(MonthlyDay.values());
    }
}
