package com.ixleria.sqlsafe.utils;

import com.ixleria.sqlsafe.server.web.session.SessionUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * Returns date format pattern
	 * @return the short date pattern of the browser locale, or the default date format
	 */
	public String getDateFormat() {
		// Any failure falls back to DEFAULT_DATE_FORMAT. This includes a locale whose short
		// DateFormat is not a SimpleDateFormat.
		try {
			Locale locale = SessionUtil.getBrowserLocale();
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormat;
			String pattern = simpleDateFormat.toPattern();			
			if (pattern == null || pattern.trim().isEmpty()) {
				return SQLSafeConstants.DEFAULT_DATE_FORMAT;
			}
			return pattern;
		} catch (Exception e) {
			return SQLSafeConstants.DEFAULT_DATE_FORMAT;
		}
		
	}
	
}
