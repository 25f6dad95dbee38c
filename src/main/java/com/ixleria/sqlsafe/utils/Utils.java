package com.ixleria.sqlsafe.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.zkoss.zul.ext.Selectable;

import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeNode;

/**
 * Small helpers shared by the console's view models.
 */
public class Utils {

	/** Windows absolute paths: "C:\dir\file" or "\\server\share\dir". */
	private static final String ABSOLUTE_PATH_REGEX = "^([A-Za-z]:\\\\|\\\\\\\\[^\\\\/:*?\"<>|]+\\\\[^\\\\/:*?\"<>|]+)([^/:*?\"<>|]*)$";

	private Utils() {
	}

	/** The selected item of a single-selection model, or null. */
	public static <T> T getSingleSelectedItem(Selectable<T> model) {
		Set<T> selection = model.getSelection();
		// With more than one selected item, the one returned is whichever the set's iterator
		// yields first.
		return selection.isEmpty() ? null : selection.iterator().next();
	}

	public static int convertBooleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	public static boolean convertIntToBoolean(int value) {
		return value != 0;
	}

	/** The message of the deepest cause of an error. */
	public static String getErrorMessage(Throwable error) {
		Throwable cause = error;
		// Descends only while the next cause has a message, so a wrapper over an exception without
		// one keeps its own message. The error must not be null.
		while (cause.getCause() != null && cause.getCause().getMessage() != null) {
			cause = cause.getCause();
		}
		return cause.getMessage();
	}

	public static String getFormattedDate(Date date, String format) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; a null date gives
		// "".
		return date == null ? "" : new SimpleDateFormat(format).format(date);
	}

	/** The paths of the nodes of a directory list. */
	public static List<String> getPathsFromTreeNode(List<SafeTreeNode> nodes) {
		List<String> paths = new ArrayList<String>();
		if (nodes != null) {
			for (SafeTreeNode node : nodes) {
				paths.add(node.getPath());
			}
		}
		return paths;
	}

	/** The date at 00:00:00.000 of its day. */
	public static Date getZeroTimeDate(Date date) {
		// Uses the default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** The text with the delimiter put after every step characters, so that it can wrap. */
	public static String insertDelimiterInString(String text, int step, String delimiter) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i += step) {
			// "abcdefg" with step 3 and "-" gives "abc-def-g". The step must be positive; at 0 the
			// loop never advances.
			result.append(i > 0 ? delimiter : "").append(text, i, Math.min(text.length(), i + step));
		}
		return result.toString();
	}

	public static boolean isAbsolutePathValid(String path) {
		// matches needs the whole string to fit, so a relative "dir\file" is rejected.
		return path != null && path.matches(ABSOLUTE_PATH_REGEX);
	}
}
