/*
 * Wraps an AgentsFilters constant as a generic Filter by copying its id, name, type and column id
 * into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.agents.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.Filter;

public class AgentFilter extends Filter {
	private AgentsFilters filter;

	public AgentFilter(AgentsFilters filter) {
		this.filter = filter;
		this.filterId = filter.getFilterId();
		this.filterName = filter.getFilterName();
		this.filterType = filter.getFilterType();
		this.columnId = filter.getColumnId().toString();
	}
}
