/*
 * Defines weekdays as single-bit ids, plus NONE and ALL, each with a label key. Jackson writes a
 * day as its id and reads it back through getMonthlyDay, which uses the id map the static block
 * fills. getByName matches the resolved label text ignoring case, and getAll returns a fresh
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

public enum WeeklyDay {
    NONE(0, "Labels.sql-safe.none"),
    SUN(1, "Labels.sql-safe.backup-policy.sun"),
    MON(2, "Labels.sql-safe.backup-policy.mon"),
    TUE(4, "Labels.sql-safe.backup-policy.tue"),
    WED(8, "Labels.sql-safe.backup-policy.wed"),
    THU(16, "Labels.sql-safe.backup-policy.thu"),
    FRI(32, "Labels.sql-safe.backup-policy.fri"),
    SAT(64, "Labels.sql-safe.backup-policy.sat"),
    /**
     * 127 is the sum of the seven day bits: 1 + 2 + 4 + 8 + 16 + 32 + 64.
     */
    ALL(127, "Labels.sql-safe.all");

    private int id;
    private String name;
    private static final Map<Integer, WeeklyDay> lookup = new HashMap();

    private WeeklyDay(int id, String name) {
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
    public static WeeklyDay getMonthlyDay(int id) {
        return lookup.get(id);
    }

    public static WeeklyDay getByName(String name) {
        final WeeklyDay[] weeklyDays = values();
        for (WeeklyDay monthlyDay : weeklyDays) {
            if (monthlyDay.getName().equalsIgnoreCase(name)) {
                return monthlyDay;
            }
        }
        return null;
    }

    public static List<WeeklyDay> getAll() {
        return Lists.newArrayList(values());
    }

    static {
        for (WeeklyDay monthlyDay : values()) {
            lookup.put(monthlyDay.getId(), monthlyDay);
        }
    }
}
