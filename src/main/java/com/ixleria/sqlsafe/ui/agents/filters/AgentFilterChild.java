/*
 * Adapts an AgentsOptionFilterValues constant to a FilterChild by copying its id, numeric value,
 * string value, label and image URL into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.agents.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class AgentFilterChild extends FilterChild {
	private AgentsOptionFilterValues filter;

	public AgentFilterChild(AgentsOptionFilterValues filter) {
		this.filter = filter;
		this.id = filter.getId();
		this.intValue = filter.getIntValue();
		this.value = filter.getValue();
		this.label = filter.getLabel();
		this.imageUrl = filter.getImageUrl();
	}
}
