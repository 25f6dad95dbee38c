/*
 * Holds the choices offered by option filters: seven status options and three policy type options,
 * each with an element id, an upper-case value string, an integer code and a display label, all
 * copied by PolicyFilterChild.
 */
package com.ixleria.sqlsafe.ui.policies.filters;

import com.ixleria.sqlsafe.data.policies.PolicyStatus;

public enum PoliciesOptionFilterValues {
    /**
     * Status options take their integer code from the matching PolicyStatus constant, so they
     * follow any change to those codes.
     */
    STATUS_WAIT("waitStatusFilter", "WAIT", PolicyStatus.WAIT.getCode(), "Wait"),
    STATUS_FAILED("failedStatusFilter", "FAILED", PolicyStatus.FAILED.getCode(), "Failed"),
    STATUS_MISSED("missedStatusFilter", "MISSED", PolicyStatus.MISSED.getCode(), "Missed"),
    STATUS_SKIPPED("skippedStatusFilter", "SKIPPED", PolicyStatus.SKIPPED.getCode(), "Skipped"),
    STATUS_CANCELLED("cancelledStatusFilter", "CANCELLED", PolicyStatus.CANCELLED.getCode(), "Cancelled"),
    STATUS_COMPLETED_WITH_WARNINGS("warningsStatusFilter", "COMPLETED WITH WARNINGS", PolicyStatus.COMPLETED_WITH_WARNINGS.getCode(), "Completed with warnings"),
    STATUS_SUCCEEDED("succeededStatusFilter", "SUCCEEDED", PolicyStatus.SUCCEEDED.getCode(), "Succeeded"),
    /**
     * Type options carry fixed integer codes 1, 2 and 3 instead of taking them from another type.
     */
    TYPE_BACKUP("backupTypeFilter", "BACKUP", 1, "Backup"),
    TYPE_LOG_SHIPPING("logShippingTypeFilter", "LOG SHIPPING", 2, "Log Shipping"),
    TYPE_RESTORE("restoreTypeFilter", "RESTORE", 3, "Restore");


    private String id;
    private String value;
    private int intValue;
    private String label;

    PoliciesOptionFilterValues(String id, String value, int intValue, String label) {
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
