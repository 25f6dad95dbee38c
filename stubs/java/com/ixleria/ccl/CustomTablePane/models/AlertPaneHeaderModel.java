package com.ixleria.ccl.CustomTablePane.models;

/**
 * Stand-in for the Ixleria Dashboard host's AlertPaneHeaderModel: one row of a CustomTableAlertPane section,
 * a label and a value that is a link, a coloured text or followed by a second value.
 */
public class AlertPaneHeaderModel {
	private final String label;
	private final String value;
	private final boolean link;
	private final String linkUrl;
	private final String color;
	private final String secondValue;

	public AlertPaneHeaderModel(String label, String value, boolean isLink, String linkUrl, String color) {
		this(label, value, isLink, linkUrl, color, null);
	}

	public AlertPaneHeaderModel(String label, String value, boolean isLink, String color) {
		this(label, value, isLink, null, color, null);
	}

	public AlertPaneHeaderModel(String label, String value, String secondValue) {
		this(label, value, false, null, null, secondValue);
	}

	private AlertPaneHeaderModel(String label, String value, boolean isLink, String linkUrl, String color, String secondValue) {
		this.label = label;
		this.value = value;
		this.link = isLink;
		this.linkUrl = linkUrl;
		this.color = color;
		this.secondValue = secondValue;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public boolean isLink() {
		return link;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getColor() {
		return color;
	}

	public String getSecondValue() {
		return secondValue;
	}
}
