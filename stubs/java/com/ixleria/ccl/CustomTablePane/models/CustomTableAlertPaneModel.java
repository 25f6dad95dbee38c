package com.ixleria.ccl.CustomTablePane.models;

/**
 * Stand-in for the Ixleria Dashboard host's CustomTableAlertPaneModel: one icon/label/count tile of a
 * CustomTableAlertPane.
 */
public class CustomTableAlertPaneModel {
	private final String iconUrl;
	private final String label;
	private final String count;

	public CustomTableAlertPaneModel(String iconUrl, String label, String count) {
		this.iconUrl = iconUrl;
		this.label = label;
		this.count = count;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLabel() {
		return label;
	}

	public String getCount() {
		return count;
	}
}
