package com.ixleria.sqlsafe.data.agents;

/**
 * The state of a backup agent, as the agents grid shows it. The code is the
 * agent's IsOnline value and the agents' status filter value.
 */
public enum ConnectionStatus {

	/** The agent is not installed or can't be reached */
	ERROR(0, "critical-icon"),

	/** The agent answers */
	OK(1, "ok-icon"),

	/** The agent answers but needs an upgrade or reports to another management service */
	WARNING(2, "warning-icon"),

	/** The agent's status is being refreshed */
	REFRESHING(3, "refresh-icon");

	private final int code;
	private final String iconURL;

	ConnectionStatus(int code, String iconURL) {
		this.code = code;
		this.iconURL = iconURL;
	}

	public static ConnectionStatus getConnectionStatus(int online, boolean needUpdate, boolean differentManagmentService, int refreshStatus) {
		if (refreshStatus != 0) {
			return REFRESHING;
		}
		if (online == ERROR.code) {
			return ERROR;
		}
		return needUpdate || differentManagmentService ? WARNING : OK;
	}

	public int getCode() {
		return code;
	}

	public String getIconURL() {
		return iconURL;
	}
}
