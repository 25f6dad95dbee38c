/*
 * Builds a generic Filter from one PoliciesFilters constant by copying its id, label key, type and
 * column id into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.policies.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class PolicyFilter extends Filter {
    private PoliciesFilters filter;

    public PolicyFilter(PoliciesFilters filter) {
        this.filter = filter;
        this.filterId = filter.getFilterId();
        this.filterName = filter.getFilterName();
        this.filterType = filter.getFilterType();
        this.columnId = filter.getColumnId().toString();
    }
}
