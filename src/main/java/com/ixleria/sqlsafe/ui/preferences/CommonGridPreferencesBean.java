package com.ixleria.sqlsafe.ui.preferences;

import java.io.Serializable;

import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;

/**
 * What the user chose on a grid page (rows per page, sorting, filters),
 * kept in the session under the page's preferences name.
 */
public class CommonGridPreferencesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int gridRowsCount;
	private String sortedColumnId;
	private boolean ascendingSortDirection = true;
	private FilterData filters;

	public int getGridRowsCount() {
		return gridRowsCount;
	}

	public void setGridRowsCount(int gridRowsCount) {
		this.gridRowsCount = gridRowsCount;
	}

	public String getSortedColumnId() {
		return sortedColumnId;
	}

	public void setSortedColumnId(String sortedColumnId) {
		this.sortedColumnId = sortedColumnId;
	}

	public boolean isAscendingSortDirection() {
		return ascendingSortDirection;
	}

	public void setAscendingSortDirection(boolean ascendingSortDirection) {
		this.ascendingSortDirection = ascendingSortDirection;
	}

	public FilterData getFilters() {
		return filters;
	}

	public void setFilters(FilterData filters) {
		this.filters = filters;
	}
}
