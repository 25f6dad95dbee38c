/*
 * Says whether a schedule ends on a date, stored as a boolean: true for HAS_END_DATE, false for
 * NO_END_DATE. Jackson writes the boolean and reads it back with getByValue, and labels are
 * resolved on each getName call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.List;

public enum DurationType {

    HAS_END_DATE(true, "Labels.sql-safe.backup-policy.end-date-colon"),
    NO_END_DATE(false, "Labels.sql-safe.backup-policy.no-end-date");

    private boolean value;
    private String name;

    DurationType(boolean value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return ELFunctions.getLabel(name);
    }

    @JsonValue
    public boolean getValue() {
        return value;
    }

    @JsonCreator
    public static DurationType getByValue(boolean value) {
        for (DurationType durationEndDate : values()) {
            if (durationEndDate.getValue() == value) {
                return durationEndDate;
            }
        }
        return null;
    }

    /**
     * Matches the resolved label ignoring case, so it returns null for a null name or for any text
     * not in the current labels.
     */
    public static DurationType getByName(String name) {
        for (DurationType durationEndDate : values()) {
            if (durationEndDate.getName().equalsIgnoreCase(name)) {
                return durationEndDate;
            }
        }
        return null;
    }

    public static List<DurationType> getAll() {
        return Lists.newArrayList(DurationType.values());
    }
}
