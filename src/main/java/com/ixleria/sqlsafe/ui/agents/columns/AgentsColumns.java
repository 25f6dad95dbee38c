/*
 * A fixed set of agent grid columns, each pairing a column id, a localization label key and a
 * sortable flag. The report and the filter definitions look up columns through these constants.
 */
package com.ixleria.sqlsafe.ui.agents.columns;

public enum AgentsColumns {

    /**
     * The checkbox column is the only one marked not sortable.
     */
    CHECKED("checkedColumn", "Labels.sql-safe.agents.checked", false),
	STATUS("statusColumn", "Labels.sql-safe.status", true),
	COMPUTER_NAME("computerColumn", "Labels.sql-safe.agents.computer-name", true),
	VERSION("versionColumn", "Labels.sql-safe.agents.version", true),
	MANAGEMENT_SERVER("serverColumn", "Labels.sql-safe.agents.management-server", true),
    MAX_LOAD("maxLoadColumn", "Labels.sql-safe.agents.max-load", true),
    PRIORITY("priorityColumn", "Labels.sql-safe.agents.priority", true),
    SEND_STATUS("sendStatusColumn", "Labels.sql-safe.agents.send-status", true),
    SQL_TIMEOUT("sqlTimeoutColumn", "Labels.sql-safe.agents.sql-timeout", true),
    VDI_TRANS_LIMIT("vdiTransLimitColumn", "Labels.sql-safe.agents.vdi-trans-limit", true),
    VDI_BUFFERS("vdiBuffersColumn", "Labels.sql-safe.agents.vdi-buffers", true),
    VDI_BLOCK_SIZE("vdiBlockSizeColumn", "Labels.sql-safe.agents.vdi-block-size", true),
    VDI_TIMEOUT("vdiTimeoutColumn", "Labels.sql-safe.agents.vdi-timeout", true);

	private final String columnId;
    private String labelKey;
    private boolean sortable;

    AgentsColumns(String columnId, String labelKey, boolean sortable) {
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Returning columnId means string conversion, as in AgentFilter, yields ids such as
     * statusColumn rather than the constant name.
     */
    @Override
    public String toString() {
        return columnId;
    }
}
