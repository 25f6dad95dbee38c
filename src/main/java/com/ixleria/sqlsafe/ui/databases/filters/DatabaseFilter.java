/*
 * Wraps a DatabasesFilters constant as a generic Filter by copying its id, label key and type into
 * the inherited fields, along with its column converted to the column id string.
 */
package com.ixleria.sqlsafe.ui.databases.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class DatabaseFilter extends Filter {

    private DatabasesFilters filter;

    public DatabaseFilter(DatabasesFilters filter) {
        this.filter = filter;
        this.filterId = filter.getFilterId();
        this.filterName = filter.getFilterName();
        this.filterType = filter.getFilterType();
        this.columnId = filter.getColumnId().toString();
    }
}
