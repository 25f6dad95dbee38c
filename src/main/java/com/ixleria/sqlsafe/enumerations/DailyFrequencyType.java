/*
 * Picks between running once at a set time and running repeatedly, keyed by a boolean: ONCE_AT is
 * true and EVERY is false. Jackson writes the constant as that boolean and reads it back through
 * getByValue, and getName resolves the label key on each call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.List;

public enum DailyFrequencyType {

    ONCE_AT(true, "Labels.sql-safe.backup-policy.occurs-once-at-colon"),
    EVERY(false, "Labels.sql-safe.backup-policy.occurs-every-colon");

    private boolean value;
    private String name;

    DailyFrequencyType(boolean value, String name) {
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
    public static DailyFrequencyType getByValue(boolean value) {
        for (DailyFrequencyType dailyFrequencyType : values()) {
            if (dailyFrequencyType.getValue() == value) {
                return dailyFrequencyType;
            }
        }
        return null;
    }

    /**
     * Ignores case and matches the resolved label, not the constant name; a null or unknown name
     * yields null.
     */
    public static DailyFrequencyType getByName(String name) {
        for (DailyFrequencyType dailyFrequencyType : values()) {
            if (dailyFrequencyType.getName().equalsIgnoreCase(name)) {
                return dailyFrequencyType;
            }
        }
        return null;
    }

    public static List<DailyFrequencyType> getAll() {
        return Lists.newArrayList(DailyFrequencyType.values());
    }
}
