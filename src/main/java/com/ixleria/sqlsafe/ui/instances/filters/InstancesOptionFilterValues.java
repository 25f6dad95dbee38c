package com.ixleria.sqlsafe.ui.instances.filters;

/**
 * Options of the instances grid's Status filter; the int value is the code of the instance's
 * ConnectionStatus that the filter sends.
 */
public enum InstancesOptionFilterValues {
    STATUS_OK("okStatusIconFilter", "OK", 1, "OK"),
    STATUS_ERROR("errorStatusIconFilter", "ERROR", 0, "Error");

    private String id;
    private String value;
    private int intValue;
    private String label;

    InstancesOptionFilterValues(String id, String value, int intValue, String label) {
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
