/*
 * Holds the fixed choices for option-type filters, each with an id, a string value, a numeric
 * value, a display label and an image name. AgentFilterChild copies these into filter children.
 */
package com.ixleria.sqlsafe.ui.agents.filters;

public enum AgentsOptionFilterValues {
	/**
	 * Numeric values are not in list order: OK is 1, WARNING is 2 and ERROR is 0, while send
	 * status uses 1 for ON and 0 for OFF.
	 */
	STATUS_OK("okStatusIconFilter", "OK", 1, "OK", "ok-icon"),
	STATUS_WARNING("warningStatusIconFilter", "WARNING", 2, "Warning", "warning-icon"),
	STATUS_ERROR("errorStatusIconFilter", "ERROR", 0, "Error", "critical-icon"),
	SEND_STATUS_ON("onSendStatusFilter", "ON", 1, "On", ""),
	SEND_STATUS_OFF("offSendStatusFilter", "OFF", 0, "Off", "");

	private String id;
	private String value;
	private int intValue;
	private String label;
	private String imageUrl;
	
	AgentsOptionFilterValues(String id, String value, int intValue, String label, String imageUrl) {
		this.id = id;
		this.value = value;
		this.intValue = intValue;
		this.label = label;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getIntValue() {
		return intValue;
	}
	
	public String getLabel() {
		return label;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
