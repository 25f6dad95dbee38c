package com.ixleria.sqlsafe.data.instances;

/**
 * Whether a registered SQL Server instance can be reached.
 */
public enum ConnectionStatus {

	/** The instance can't be reached */
	ERROR(0, "instance-error"),

	/** The instance answers */
	OK(1, "instance-up");

	private final int code;
	private final String iconURL;

	ConnectionStatus(int code, String iconURL) {
		this.code = code;
		this.iconURL = iconURL;
	}

	public static ConnectionStatus getConnectionStatus(boolean instanceOK) {
		return instanceOK ? OK : ERROR;
	}

	public int getCode() {
		return code;
	}

	public String getIconURL() {
		return iconURL;
	}
}
