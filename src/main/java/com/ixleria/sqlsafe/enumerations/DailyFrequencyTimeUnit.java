/*
 * Gives the two units, minutes (id 0) and hours (id 1), that a repeating daily schedule can use.
 * Each carries label keys for its name and for singular and plural text, resolved through
 * ELFunctions on each read, plus a spinner constraint string returned as written. Jackson stores a
 * unit as its id and restores it through the id map built when the enum loads.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DailyFrequencyTimeUnit {

    /**
     * The last argument is not localized; it bounds the spinner at min 1 max 60 for minutes and
     * min 1 max 24 for hours, with empty input disallowed.
     */
    MINUTES(0, "Labels.sql-safe.backup-policy.minutes-brackets", "Labels.sql-safe.minute", "Labels.sql-safe.minutes", "/^\\d+$/, no empty,min 1 max 60"),
    HOURS(1, "Labels.sql-safe.backup-policy.hours-brackets", "Labels.sql-safe.hour", "Labels.sql-safe.hours", "/^\\d+$/, no empty,min 1 max 24");

    private int id;
    private String nameKey;
    private String textKey;
    private String textPluralKey;
    private String spinnerConstraint;
    /**
     * Built in the static block after all constants exist; an id missing from it makes getById
     * return null.
     */
    private static final Map<Integer, DailyFrequencyTimeUnit> lookup = new HashMap<>();

    static {
        for (DailyFrequencyTimeUnit dailyFrequencyTimeUnit : DailyFrequencyTimeUnit.values()) {
            lookup.put(dailyFrequencyTimeUnit.getId(), dailyFrequencyTimeUnit);
        }
    }

    DailyFrequencyTimeUnit(int id, String nameKey, String textKey, String textPluralKey, String spinnerConstraint) {
        this.id = id;
        this.nameKey = nameKey;
        this.textKey = textKey;
        this.textPluralKey = textPluralKey;
        this.spinnerConstraint = spinnerConstraint;
    }

    public String getName() {
        return ELFunctions.getLabel(nameKey);
    }

    public String getText() { return ELFunctions.getLabel(textKey); }

    public String getTextPlural() { return ELFunctions.getLabel(textPluralKey); }

    public String getSpinnerConstraint() { return spinnerConstraint; }

    @JsonValue
    public int getId() { return id; }

    @JsonCreator
    public static DailyFrequencyTimeUnit getById(int id) { return lookup.get(id); }

    /**
     * Compares against the localized name, ignoring case, so the result depends on the active
     * labels; a null or unmatched name gives null.
     */
    public static DailyFrequencyTimeUnit getByName(String name) {
        for (DailyFrequencyTimeUnit dailyFrequencyTimeUnit : values()) {
            if (dailyFrequencyTimeUnit.getName().equalsIgnoreCase(name)) {
                return dailyFrequencyTimeUnit;
            }
        }
        return null;
    }

    public static List<DailyFrequencyTimeUnit> getAll() {
        return Lists.newArrayList(DailyFrequencyTimeUnit.values());
    }
}
