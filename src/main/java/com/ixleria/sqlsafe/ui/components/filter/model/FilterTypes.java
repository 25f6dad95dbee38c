package com.ixleria.sqlsafe.ui.components.filter.model;

/** Represents types of filter:
 * 	TEXT: narrows out to java.lang.String 
 *| For example: Issue (distinct value: "MISSING INDEX") filter -> 
 *| 			Iss    ... select all matches.
 *	DIGIT: narrows out to short/int/float/double ...
 *| For example: Size filter
 *	OPTIONS: option filter
 *	DATE: narrows out to Date DD/MM/YYYY ...
 *	
 * Filter types supported by this filter manager are:
 * 	- text, digit, list of options, date. 
 */
public enum FilterTypes 
{
	TEXT("TEXT"), 
	DIGIT("DIGIT"), 
	OPTIONS("OPTIONS"), 
	DATE("DATE");

	private final String filterType;

	FilterTypes(String type) {
		this.filterType = type;
	}

	/**
	 * Each text equals the constant's name, so toString() and name() agree for every constant.
	 */
	@Override
	public String toString() {
		return filterType;
	}
}
