/*
 * Names the minute, hour and day units by id, with a singular label resolved once at class
 * initialization and a plural label resolved on each call.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum TimeMeasurement {
    MINUTE(0, ELFunctions.getLabel("Labels.sql-safe.minute-with-brackets"), "Labels.sql-safe.minutes"),
    HOUR(1, ELFunctions.getLabel("Labels.sql-safe.hour-with-brackets"), "Labels.sql-safe.hours"),
    DAY(2, ELFunctions.getLabel("Labels.sql-safe.day-with-brackets"), "Labels.sql-safe.days");

    private int id;
    private String label;
    /**
     * Holds the unresolved key; getLabelInPluralForm passes it to ELFunctions.getLabel on every
     * call.
     */
    private String pluralLabel;

    TimeMeasurement(int id, String label, String pluralLabel) {
        this.id = id;
        this.label = label;
        this.pluralLabel = pluralLabel;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelInPluralForm() {
        return ELFunctions.getLabel(pluralLabel);
    }

    /**
     * Returns null for any id other than 0, 1 or 2.
     */
    public static TimeMeasurement getById(int id) {
        for (TimeMeasurement e : TimeMeasurement.values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

}
