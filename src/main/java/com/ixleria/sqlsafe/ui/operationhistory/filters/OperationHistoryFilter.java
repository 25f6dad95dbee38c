/*
 * Turns an OperationHistoryFilters constant into the generic Filter model by copying its id, name
 * key, type and column id.
 */
package com.ixleria.sqlsafe.ui.operationhistory.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class OperationHistoryFilter extends Filter{

    private OperationHistoryFilters filter;
    
    public OperationHistoryFilter(OperationHistoryFilters filter) {
        this.filter = filter;

        this.filterId = filter.getFilterId();
        this.filterName = filter.getFilterName();
        this.filterType = filter.getFilterType();
        // The column enum's toString gives its id, such as "databaseColumn".
        this.columnId = filter.getColumnId().toString();
    }
}
