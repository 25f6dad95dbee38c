/*
 * Enumerates the status options offered for filtering virtual databases. Each option has a
 * component id, a value string, a numeric status code and a display label, and
 * VirtualDatabaseFilterChild copies all four into a filter option.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.filters;

public enum VirtualDatabaseOptionFilterValues {

    /**
     * The value string is the constant name without its STATUS_ prefix. The label is plain display
     * text rather than a resource key.
     */
    STATUS_ONLINE("onlineStatusIconFilter", "ONLINE", 0, "Online"),
    STATUS_RESTORING("restoringStatusIconFilter", "RESTORING", 1, "Restoring"),
    STATUS_RECOVERING("recoveringStatusIconFilter", "RECOVERING", 2, "Recovering"),
    STATUS_RECOVERYPENDING("recoverypendingStatusIconFilter", "RECOVERYPENDING", 3, "Recovery Pending"),
    STATUS_SUSPECT("suspectStatusIconFilter", "SUSPECT", 4, "Suspect"),
    STATUS_EMERGENCY("emergencyStatusIconFilter", "EMERGENCY", 5, "Emergency"),
    STATUS_OFFLINE("offlineStatusIconFilter", "OFFLINE", 6, "Offline"),
    /**
     * Numeric codes are not contiguous and do not equal the ordinals: STATUS_SERVEROFFLINE is
     * ordinal 7 but carries 100. Lookups by code must therefore compare getIntValue, never
     * ordinal().
     */
    STATUS_SERVEROFFLINE("serverofflineStatusIconFilter", "SERVEROFFLINE", 100, "Server Offline"),
    STATUS_CREATINGCONTENTMAP("creatingcontentmapStatusIconFilter", "CREATINGCONTENTMAP", 200, "Creating Content Map"),
    STATUS_CREATING("creatingStatusIconFilter", "CREATING", 201, "Creating"),
    STATUS_CREATEFAILED("createfailedStatusIconFilter", "CREATEFAILED", 202, "Create Failed"),
    STATUS_LICENSEEXPIRED("licenseexpiredStatusIconFilter", "LICENSEEXPIRED", 203, "Liscense Expired"),
    STATUS_DETACHED("detachedStatusIconFilter", "DETACHED", 204, "Detatched"),
    STATUS_UNKNOWN("unknownStatusIconFilter", "UNKNOWN", 255, "Unknown"),




    ;

    private String id;
    private String value;
    private int intValue;
    private String label;

    private VirtualDatabaseOptionFilterValues(String id, String value, int intValue, String label) {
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
