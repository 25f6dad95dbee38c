package com.ixleria.sqlsafe.ui.components.filter.model;

import java.io.Serializable;

/**
 * One option of an OPTIONS filter; its int value is what the filter sends.
 */
public class FilterChild implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String id;
	protected int intValue;
	protected String value;
	protected String label;
	protected String imageUrl;

	public int getIntValue() {
		return intValue;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
