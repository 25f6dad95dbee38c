package com.ixleria.sqlsafe.ui.components.filter.data;

import java.util.HashMap;

/**
 * The filters set on a grid: column id -> value, where a value holds comma separated values
 * (SQLSafeConstants.FILTER_VALUES_SEP) or a "from--to" range. Kept in the session preferences
 * and saved as JSON in the filtered views.
 */
public class FilterData extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
