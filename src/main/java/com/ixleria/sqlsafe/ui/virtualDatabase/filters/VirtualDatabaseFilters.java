/*
 * Lists the filters offered for the virtual database grid: one option filter on status and text
 * filters on instance name and database name. Each filter is linked to the grid column it narrows.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;
import com.ixleria.sqlsafe.ui.virtualDatabase.columns.VirtualDatabaseColumns;

public enum VirtualDatabaseFilters {

    /**
     * filterName holds a label resource key, in the same form as the column label keys.
     */
    STATUS("EventStatuses", FilterType.OPTIONS, "Labels.sql-safe.status", VirtualDatabaseColumns.STATUS),
    INSTANCE_NAME("Instances",FilterType.TEXT, "Labels.sql-safe.databases.instance-name", VirtualDatabaseColumns.INSTANCE_NAME),
    DATABASE_NAME("Databases", FilterType.TEXT, "Labels.sql-safe.database-name", VirtualDatabaseColumns.DATABASE_NAME),

        ;

    private String filterId;
    private FilterType filterType;
    private String filterName;
    /**
     * Holds a column constant, which VirtualDatabaseFilter turns into text through toString. The
     * STATUS filter therefore ends up with column id statusColumn.
     */
    private VirtualDatabaseColumns columnId;

    private VirtualDatabaseFilters(String filterId, FilterType filterType, String filterName, VirtualDatabaseColumns columnId) {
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

    public VirtualDatabaseColumns getColumnId() {
        return columnId;
    }


}
