/*
 * Adapts a VirtualDatabaseFilters constant to the generic Filter model by copying its id, name,
 * type and column id into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class VirtualDatabaseFilter extends Filter {


    private VirtualDatabaseFilters filter;

    public VirtualDatabaseFilter(VirtualDatabaseFilters filter){
        this.filter = filter;
        filterId = filter.getFilterId();
        filterName = filter.getFilterName();
        filterType = filter.getFilterType();
        columnId = filter.getColumnId().toString();
    }


}
