package com.ixleria.common;

import java.util.regex.Pattern;

/**
 * Stand-in for the Ixleria Dashboard host's Utility: static helpers.
 */
public class Utility {
	/**
	 * @return true when the whole value matches the regular expression
	 */
	public static boolean isMatchingRegex(String value, String regex) {
		return value != null && regex != null && Pattern.matches(regex, value);
	}
}
