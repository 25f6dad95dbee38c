/*
 * Lists the filters offered on the operation history grid. Each filter has an id, a FilterType and
 * a label key used as its name. It also holds the column it applies to. Instance and database are
 * free-text filters, and the other four choose among fixed options. OperationHistoryFilter copies
 * each constant into a Filter.
 */
package com.ixleria.sqlsafe.ui.operationhistory.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;

public enum OperationHistoryFilters {
    /**
     * Each filterName here is the same key as the label key of the linked column, so a filter and
     * its column share one heading.
     */
    STATUS("EventStatuses", FilterType.OPTIONS, "Labels.sql-safe.status", OperationHistoryColumns.STATUS),
    INSTANCE("Instances", FilterType.TEXT, "Labels.sql-safe.instance", OperationHistoryColumns.INSTANCE),
    DATABASE("Databases", FilterType.TEXT, "Labels.sql-safe.database", OperationHistoryColumns.DATABASE),
    OPERATION("Operations", FilterType.OPTIONS, "Labels.sql-safe.operation-history.operation", OperationHistoryColumns.OPERATION),
    BACKUP_TYPE("BackupTypes", FilterType.OPTIONS, "Labels.sql-safe.operation-history.backup-type", OperationHistoryColumns.BACKUP_TYPE),
    POLICY("IncludePoliciesOperations", FilterType.OPTIONS, "Labels.sql-safe.operation-history.policy", OperationHistoryColumns.POLICY);

    private String filterId;
    private FilterType filterType;
    private String filterName;
    /**
     * Holds the column constant itself, not a string; callers get the string id through its
     * toString.
     */
    private OperationHistoryColumns columnId;

    OperationHistoryFilters(String filterId, FilterType filterType, String filterName, OperationHistoryColumns columnId) {
        this.filterId = filterId;
        this.filterType = filterType;
        this.filterName = filterName;
        this.columnId = columnId;
    }

    public String getFilterId() {
        return filterId;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterName() {
        return filterName;
    }

    public OperationHistoryColumns getColumnId() {
        return columnId;
    }
}
