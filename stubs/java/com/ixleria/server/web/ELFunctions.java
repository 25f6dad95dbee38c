package com.ixleria.server.web;

import java.text.MessageFormat;
import java.util.Locale;

import org.zkoss.util.resource.Labels;

/**
 * Stand-in for the Ixleria Dashboard host's ELFunctions: label look-ups in ZK's labels (class-path
 * metainfo/zk-label.properties, full dotted keys). Works outside a ZK execution; an unknown key gives the key.
 */
public class ELFunctions {
	public static String getLabel(String key) {
		if (key == null) {
			return "";
		}
		String label = Labels.getLabel(key, key);
		return label != null ? label : key;
	}

	public static String getMessage(String key) {
		return getLabel(key);
	}

	public static String getUpperCaseLabel(String key) {
		return getLabel(key).toUpperCase(Locale.ROOT);
	}

	public static String getLowerCaseLabel(String key) {
		return getLabel(key).toLowerCase(Locale.ROOT);
	}

	public static String getLabelWithParams(String key, Object... args) {
		return format(getLabel(key), args);
	}

	public static String getMessageWithParams(String key, Object... args) {
		return format(getLabel(key), args);
	}

	public static String getUpperCaseMessageWithParams(String key, Object... args) {
		return getMessageWithParams(key, args).toUpperCase(Locale.ROOT);
	}

	/** @return the URL of a status icon; "small" is the only size */
	public static String getImageURL(String icon, String size) {
		return "~./sqlsafe/images/" + icon + ".png";
	}

	private static String format(String pattern, Object... args) {
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}
}
