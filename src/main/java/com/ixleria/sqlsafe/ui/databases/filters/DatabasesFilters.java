/*
 * Defines the filters offered on the databases grid. Each one pairs a filter id, the FilterType of
 * input it uses, a label key and the DatabasesColumns entry it applies to. DatabaseFilter turns a
 * constant into a Filter model, reading the column through its toString id.
 */
package com.ixleria.sqlsafe.ui.databases.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;
import com.ixleria.sqlsafe.ui.databases.columns.DatabasesColumns;

public enum DatabasesFilters {
    /**
     * Status and database type use OPTIONS, names use TEXT, the three backup times use DATE_RANGE,
     * and policy count and space used use DIGIT_RANGE.
     */
    STATUS("Statuses", FilterType.OPTIONS, "Labels.sql-safe.status", DatabasesColumns.STATUS),
    INSTANCE_NAME("InstanceNames", FilterType.TEXT, "Labels.sql-safe.databases.instance-name", DatabasesColumns.INSTANCE_NAME),
    DATABASE_NAME("DatabaseNames", FilterType.TEXT, "Labels.sql-safe.database-name", DatabasesColumns.DATABASE_NAME),
    DATABASE_TYPE("DatabaseType", FilterType.OPTIONS, "Labels.sql-safe.databases.database-type", DatabasesColumns.DATABASE_TYPE),
    LAST_FULL_BACKUP("LastFullBackup", FilterType.DATE_RANGE, "Labels.sql-safe.databases.last-full-backup", DatabasesColumns.LAST_FULL_BACKUP),
    LAST_DIFF_BACKUP("LastDiffBackup", FilterType.DATE_RANGE, "Labels.sql-safe.databases.last-diff-backup", DatabasesColumns.LAST_DIFF_BACKUP),
    LAST_LOG_BACKUP("LastLogBackup", FilterType.DATE_RANGE, "Labels.sql-safe.databases.last-log-backup", DatabasesColumns.LAST_LOG_BACKUP),
    /**
     * Points at the NUMBER_OF_POLICES column constant, whose id is munOfPoliciesColumn.
     */
    NUMBER_OF_POLICIES("NumberOfPolicies", FilterType.DIGIT_RANGE, "Labels.sql-safe.databases.number-of-policies", DatabasesColumns.NUMBER_OF_POLICES),
    SPACE_USED("SpaceUsed", FilterType.DIGIT_RANGE, "Labels.sql-safe.databases.space-used", DatabasesColumns.SPACE_USED),
    /**
     * This filter targets a column marked non-sortable in DatabasesColumns; the CHECKED and
     * ACTIONS columns have no filter here.
     */
    POLICY_NAME("PolicyNames",FilterType.TEXT,"Labels.sql-safe.databases.policy-name", DatabasesColumns.POLICY_NAME);

    private String filterId;
    private FilterType filterType;
    private String filterName;
    private DatabasesColumns columnId;

    DatabasesFilters(String filterId, FilterType filterType, String filterName, DatabasesColumns columnId) {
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

    public DatabasesColumns getColumnId() {
        return columnId;
    }
}
