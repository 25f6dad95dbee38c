package com.ixleria.sqlsafe.ui.components.filter.model;

/**
 * Kinds of filter of the grid pages. Each kind is entered in the filter selector
 * through one input type, which also tells how its value is sent to the service.
 */
public enum FilterType {
	OPTIONS(InputType.OPTIONS),
	TEXT(InputType.TEXT),
	DIGIT_RANGE(InputType.DIGIT_RANGE),
	DATE_RANGE(InputType.DATE_RANGE),
	DATE_RANGE_WITH_ERROR(InputType.DATE_RANGE),
	INSTANCE(InputType.TEXT),
	DATABASE(InputType.TEXT);

	/**
	 * How a filter value is entered: checked options, comma separated text,
	 * or a "from--to" range of numbers or dates
	 */
	public enum InputType {
		OPTIONS, TEXT, DIGIT_RANGE, DATE_RANGE
	}

	private final InputType inputType;

	FilterType(InputType inputType) {
		this.inputType = inputType;
	}

	public InputType getInputType() {
		return inputType;
	}
}
