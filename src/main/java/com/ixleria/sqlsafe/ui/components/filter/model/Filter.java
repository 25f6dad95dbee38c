package com.ixleria.sqlsafe.ui.components.filter.model;

import com.ixleria.sqlsafe.utils.SQLSafeConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter of a grid page: the service's filter id, the grid column it belongs to,
 * its type and the value currently set (comma separated values or a "from--to" range).
 */
public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String filterId;
	protected String filterName;
	protected FilterType filterType;
	protected String columnId;
	protected String setValue;
	protected List<FilterChild> filterChildren = new ArrayList<FilterChild>();

	public String getFilterId() {
		return filterId;
	}

	/** @return the label key of the filter's name */
	public String getFilterName() {
		return filterName;
	}

	public FilterType getFilterType() {
		return filterType;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getSetValue() {
		return setValue;
	}

	public void setSetValue(String setValue) {
		this.setValue = setValue;
	}

	public List<FilterChild> getFilterChildren() {
		return filterChildren;
	}

	public void addFilterChild(FilterChild filterChild) {
		filterChildren.add(filterChild);
	}

	/**
	 * @return the values of the set value, split on the values separator, trimmed, without empty ones
	 */
	public List<String> getTextValues() {
		List<String> values = new ArrayList<String>();
		if (setValue != null) {
			for (String value : setValue.split(SQLSafeConstants.FILTER_VALUES_SEP_REGEXP)) {
				if (!value.trim().isEmpty()) {
					values.add(value.trim());
				}
			}
		}
		return values;
	}

	/**
	 * @return the option whose int value is the given one, or null
	 */
	public FilterChild getFilterChildForIntValue(String intValue) {
		for (FilterChild filterChild : filterChildren) {
			if (String.valueOf(filterChild.getIntValue()).equals(intValue)) {
				return filterChild;
			}
		}
		return null;
	}
}
