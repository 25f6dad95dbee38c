/*
 * Enumerates the columns of the operation history grid, giving each a column id string, a label
 * key and a flag for whether it can be sorted. Because toString returns the column id instead of
 * the constant name, code that turns a constant into a string gets the id. OperationHistoryFilter
 * relies on this when it fills its columnId from an OperationHistoryFilters constant.
 */
package com.ixleria.sqlsafe.ui.operationhistory.columns;

public enum OperationHistoryColumns {
    /**
     * CHECKED, DETAILS and ACTIONS are the only columns created with sortable set to false.
     */
    CHECKED("checkedColumn", "Labels.sql-safe.operation-history.checked", false),
    STATUS("statusColumn", "Labels.sql-safe.status", true),
    DETAILS("detailsColumn", "Labels.sql-safe.operation-history.details", false),
    INSTANCE("instanceColumn", "Labels.sql-safe.instance", true),
    DATABASE("databaseColumn", "Labels.sql-safe.database", true),
    OPERATION("operationColumn", "Labels.sql-safe.operation-history.operation", true),
    BACKUP_TYPE("backupTypeColumn", "Labels.sql-safe.operation-history.backup-type", true),
    POLICY("policyColumn", "Labels.sql-safe.operation-history.policy", true),
    COMPRESSED("compressedColumn", "Labels.sql-safe.operation-history.compressed", true),
    UNCOMPRESSED("uncompressedColumn", "Labels.sql-safe.operation-history.uncompressed", true),
    RATIO("ratioColumn", "Labels.sql-safe.operation-history.ratio", true),
    DB_SIZE("dbSizeColumn", "Labels.sql-safe.operation-history.database-size", true),
    COMPRESSION("compressionColumn", "Labels.sql-safe.operation-history.compression", true),
    ENCRYPTION("encryptionColumn", "Labels.sql-safe.operation-history.encryption", true),
    DURATION("durationColumn", "Labels.sql-safe.operation-history.duration", true),
    START("startColumn", "Labels.sql-safe.operation-history.start", true),
    END("endColumn", "Labels.sql-safe.operation-history.end", true),
    THREADS("threadsColumn", "Labels.sql-safe.operation-history.threads", true),
    ACTIONS("actionsColumn", "Labels.sql-safe.operation-history.actions", false);

    private final String columnId;
    private String labelKey;
    private boolean sortable;

    OperationHistoryColumns(String columnId, String labelKey, boolean sortable) {
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Returns the id, so String.valueOf(STATUS) gives "statusColumn", not "STATUS".
     */
    @Override
    public String toString() {
        return columnId;
    }
}
