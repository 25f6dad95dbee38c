package com.ixleria.sqlsafe.server.web;

import java.text.MessageFormat;
import java.util.Locale;

import org.zkoss.util.resource.Labels;

/**
 * Label and image look-ups of the console, for the Java code and the views.
 * Keys are the full dotted names of the label file (metainfo/zk-label.properties),
 * e.g. "Labels.sql-safe.next"; an unknown key reads as itself.
 */
public class ELFunctions {

	private static final String IMAGES_PATH = "~./sqlsafe/images/";

	public static String getLabel(String key) {
		return key == null ? "" : Labels.getLabel(key, key);
	}

	public static String getLabel(Locale locale, String key) {
		return getLabel(key); // the console has English labels only
	}

	public static String getLabelWithParams(String key, Object... args) {
		return MessageFormat.format(getLabel(key), args);
	}

	public static String getMessage(String key) {
		return getLabel(key);
	}

	public static String getMessageWithParams(String key, Object... args) {
		return getLabelWithParams(key, args);
	}

	public static String getImageURL(String icon, String size) {
		return getImageURLWithoutSize(icon); // one size of each icon
	}

	public static String getImageURLWithoutSize(String icon) {
		return IMAGES_PATH + icon + ".png";
	}
}
