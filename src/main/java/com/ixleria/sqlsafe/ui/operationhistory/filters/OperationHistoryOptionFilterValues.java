/*
 * Fixed choices for the option-type filters, grouped by constant prefix: operation, status, policy
 * inclusion and backup type. Each choice has an element id, a string value, an integer code and a
 * display label. OperationHistoryFilterChild copies these into a FilterChild. The integer codes
 * are unique only within a group. For example, OPERATION_RESTORE, STATUS_IN_PROGRESS and
 * INCLUDE_POLICY all use 1, so a code read alone does not say which choice it means.
 */
package com.ixleria.sqlsafe.ui.operationhistory.filters;

public enum OperationHistoryOptionFilterValues {
    OPERATION_BACKUP("backUpOperationFilter", "BACKUP", 0, "Backup"),
    OPERATION_RESTORE("restoreOperationFilter", "RESTORE", 1, "Restore"),
    OPERATION_VERIFY("verifyOperationFilter", "VERIFY", 2, "Verify"),
    OPERATION_INSTANT_RESTORE("instantRestoreOperationFilter", "INSTANT RESTORE", 4, "Instant restore"),
    OPERATION_HYDRATE("hydrateOperationFilter", "HYDRATE", 5, "Hydrate"),
    OPERATION_VIRTUAL_DATABASE("vdbOperationFilter", "VIRTUAL_DATABASE", 6, "Virtual Database"),
    OPERATION_OLR("olrOperationFilter", "OBJECT LEVEL RESTORE", 7, "Object Level Restore"),
    /**
     * The code comes from intValue, not the ordinal. QUEUED is declared after IN PROGRESS, yet it
     * has code 0 and IN PROGRESS has 1.
     */
    STATUS_IN_PROGRESS("inProgressStatusFilter", "IN PROGRESS", 1, "In progress"),
    STATUS_QUEUED("queuedStatusFilter", "QUEUED", 0, "Queued"),
    STATUS_SUCCESSFUL("successfulStatusFilter", "SUCCESSFUL", 2, "Successful"),
    STATUS_SUCCESSFUL_WITH_WARNING("successfulWWStatusFilter", "SUCCESSFUL WITH WARNING", 6, "Successful with warning"),
    STATUS_ERROR("ErrorStatusFilter", "ERROR", 3, "Error"),
    STATUS_CANCELED("canceledStatusFilter", "CANCELED", 4, "Canceled"),
    STATUS_SKIPPED("skippedStatusFilter", "SKIPPED", 5, "Skipped"),
    STATUS_DELETED("deletedStatusFilter", "DELETED", 7, "Deleted"),
    /**
     * The include and exclude codes are 1 and 0, so this group works as a yes/no choice.
     */
    INCLUDE_POLICY("includePolicyFilter", "INCLUDE", 1, "Include policy operations"),
    EXCLUDE_POLICY("excludePolicyFilter", "EXCLUDE", 0, "Exclude policy operations"),
    BACKUP_TYPE_FULL("fullBackupTypeFilter", "FULL", 0, "Full"),
    BACKUP_TYPE_DIFFERENTIAL("differentialBackupTypeFilter", "Differential", 1, "Differential"),
    BACKUP_TYPE_LOG("logBackupTypeFilter", "LOG", 2, "Log"),
    BACKUP_TYPE_FILE("fileBackupTypeFilter", "FILE", 3, "File");

    private String id;
    private String value;
    private int intValue;
    private String label;

    OperationHistoryOptionFilterValues(String id, String value, int intValue, String label) {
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
