/*
 * Builds a generic filter model from an InstancesFilters constant by copying its id, label key,
 * type and column id string into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.instances.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class InstanceFilter extends Filter {

    private InstancesFilters filter;

    public InstanceFilter(InstancesFilters filter) {
        this.filter = filter;
        this.filterId = filter.getFilterId();
        this.filterName = filter.getFilterName();
        this.filterType = filter.getFilterType();
        this.columnId = filter.getColumnId().toString();
    }
}
