package com.ixleria.sqlsafe.ui.components.filter.elements;

import org.zkoss.zk.ui.IdSpace;

/**
 * The common interface for the filter's elements
 */
public interface FilterElement extends IdSpace {
	
	/**
	 * Extending IdSpace lets each element reuse the same child ids from its template.
	 */
	void removeFilter();
	
	void cleanFilter();
}
