/*
 * Lists the filters offered on the agents grid. Each one gives a filter id, a FilterType that sets
 * the kind of input, a label key and the AgentsColumns column it applies to. AgentFilter reads
 * these getters to build generic Filter objects.
 */
package com.ixleria.sqlsafe.ui.agents.filters;

import com.ixleria.sqlsafe.ui.agents.columns.AgentsColumns;
import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;

public enum AgentsFilters {
	/**
	 * Each label key matches the label key of the column it filters.
	 */
	STATUS("Status", FilterType.OPTIONS, "Labels.sql-safe.status", AgentsColumns.STATUS),
	COMPUTER_NAME("ServerNames", FilterType.TEXT, "Labels.sql-safe.agents.computer-name", AgentsColumns.COMPUTER_NAME),
	VERSION("Versions", FilterType.TEXT, "Labels.sql-safe.agents.version", AgentsColumns.VERSION),
	MANAGEMENT_SERVER("ManagementServers", FilterType.TEXT, "Labels.sql-safe.agents.management-server", AgentsColumns.MANAGEMENT_SERVER),
	MAX_LOAD("MaxLoad", FilterType.DIGIT_RANGE, "Labels.sql-safe.agents.max-load", AgentsColumns.MAX_LOAD),
	PRIORITY("Priorities", FilterType.TEXT, "Labels.sql-safe.agents.priority", AgentsColumns.PRIORITY),
	SEND_STATUS("SendStatus", FilterType.OPTIONS, "Labels.sql-safe.agents.send-status", AgentsColumns.SEND_STATUS),
    VDI_TRANS_LIMIT("VdiTransLimit", FilterType.DIGIT_RANGE , "Labels.sql-safe.agents.vdi-trans-limit", AgentsColumns.VDI_TRANS_LIMIT),
    VDI_BUFFERS("VdiBuffers", FilterType.DIGIT_RANGE , "Labels.sql-safe.agents.vdi-buffers", AgentsColumns.VDI_BUFFERS),
    VDI_BLOCK_SIZE("VdiBlockSize", FilterType.DIGIT_RANGE , "Labels.sql-safe.agents.vdi-block-size", AgentsColumns.VDI_BLOCK_SIZE),
    VDI_TIMEOUT("VdiTimeout", FilterType.DIGIT_RANGE , "Labels.sql-safe.agents.vdi-timeout", AgentsColumns.VDI_TIMEOUT);

	private String filterId;
	private FilterType filterType;
	private String filterName;
	/**
	 * Holds the column constant itself; AgentFilter turns it into a string through
	 * AgentsColumns.toString, which gives the column id.
	 */
	private AgentsColumns columnId;
	
	/**
	 * New constants must pass their arguments in the order id, type, label key, column.
	 */
	AgentsFilters(String filterId, FilterType filterType, String filterName, AgentsColumns columnId) {
		this.filterId = filterId;
		this.filterType = filterType;
		this.filterName = filterName;
		this.columnId = columnId;
	}

	public String getFilterId() {
		return filterId;
	}

	public FilterType getFilterType() {
		return filterType;
	}
	
	public String getFilterName() {
		return filterName;
	}
	
	public AgentsColumns getColumnId() {
		return columnId;
	}
}
