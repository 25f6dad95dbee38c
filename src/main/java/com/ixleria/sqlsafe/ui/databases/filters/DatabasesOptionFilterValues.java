package com.ixleria.sqlsafe.ui.databases.filters;

/**
 * Options of the databases grid's Status and Database type filters; the int value is the
 * database's Status or DatabaseType code that the filter sends.
 */
public enum DatabasesOptionFilterValues {
    STATUS_OK("okStatusIconFilter", "OK", 1, "OK"),
    STATUS_WARNING("warningStatusIconFilter", "WARNING", 2, "Warning"),
    STATUS_ERROR("errorStatusIconFilter", "ERROR", 0, "Error"),
    TYPE_SYSTEM("systemTypeFilter", "SYSTEM", 1, "System"),
    TYPE_USER("userTypeFilter", "USER", 0, "User");

    private String id;
    private String value;
    private int intValue;
    private String label;

    DatabasesOptionFilterValues(String id, String value, int intValue, String label) {
        this.id = id;
        this.value = value;
        this.intValue = intValue;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getLabel() {
        return label;
    }
}
