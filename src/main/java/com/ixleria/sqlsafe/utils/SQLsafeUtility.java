package com.ixleria.sqlsafe.utils;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Text helpers of the console.
 */
public class SQLsafeUtility {

	private SQLsafeUtility() {
	}

	public static String capitalizeFirstLetter(String text) {
		return StringUtils.capitalize(text);
	}

	/** The file name of a path ("C:\backups\db.safe" gives "db.safe"). */
	public static String cutFileNameFromPath(String path) {
		return path == null ? null : path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1);
	}

	/** True when the whole text matches the regular expression. */
	public static boolean isMatchingRegex(String text, String regex) {
		return text != null && text.matches(regex);
	}

	public static String parseSetToSemicolonString(Collection<String> values) {
		return values == null ? "" : StringUtils.join(values, ";");
	}
}
