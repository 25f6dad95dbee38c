/*
 * Converts between Date values and display strings for data binding, for both the bind Converter
 * and the TypeConverter interfaces. coerceToUi shifts the instant by a session time-zone offset,
 * then prints a locale short date and a 12-hour time. coerceToBean splits such a string, parses
 * its parts and subtracts the same offset. The offset and browser locale are read once, when the
 * converter is constructed, and both directions share them.
 */
package com.ixleria.sqlsafe.utils;

import com.ixleria.sqlsafe.server.web.session.SessionUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DateConverter implements Converter, TypeConverter {
	
	private static final Logger log = Logger.getLogger(DateConverter.class);
  /**
   * Offset in milliseconds, applied to the epoch time; when set it must print as a whole number,
   * otherwise Long.parseLong throws.
   */
  private Object offsetNumber = SessionUtil.getSessionVariable("ixleria-web-console-tz-offset");
  private Locale browserLocale = SessionUtil.getBrowserLocale();

	@Override
	public Object coerceToUi(Object val, Component comp, BindContext ctx) {
		log.debug("Inside Date Converter: coerceToUi");
		if(val != null && val instanceof Date) {
			log.debug("Date passed : " + val);
			SimpleDateFormat simpleDateFormat =	new SimpleDateFormat("hh:mm:ss a");
			long dateLongVal = ((Date) val).getTime();
      long offset = Long.parseLong(String.valueOf(offsetNumber != null ? offsetNumber : 0));
      log.debug("Offset: " + offset);
      // Falls back to the UK short date format when no browser locale is known.
      DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, browserLocale != null ? browserLocale : Locale.UK);
      Date dateVal = new Date();
      // Example: an offset of 3600000 makes a stored 10:00:00 display as 11:00:00 in the JVM
      // default time zone.
      dateVal.setTime(dateLongVal + offset);
      String dateString = dateInstance.format(dateVal);
      String timeString = simpleDateFormat.format(dateVal);
			log.debug("Date returned : " + dateString + " " + timeString);
			return dateString + " " + timeString;
		} else 
			return "";
	}

	@Override
	public Object coerceToBean(Object val, Component comp, BindContext ctx) {
		log.debug("Inside Date Converter: coerceToBean");
		if(val != null && val instanceof String) {
			log.debug("Date passed : " + val);
			SimpleDateFormat simpleDateFormat =	new SimpleDateFormat("hh:mm:ss a");
			// With UTC, the parsed time-only value equals milliseconds since midnight, so it can
			// be added to the parsed date.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String stringVal = (String) val;
      long offset = Long.parseLong(String.valueOf(offsetNumber != null ? offsetNumber : 0));
      log.debug("Offset: " + offset);
      DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, browserLocale != null ? browserLocale : Locale.UK);
      // Expects date, time and AM/PM marker separated by single spaces; with fewer than three
      // tokens the ArrayIndexOutOfBounds branch returns null, and extra tokens are ignored.
      String[] dateTimeArray = stringVal.split(" ");
      Date date = null;
      Date time = null;
      Date resultDate = new Date();
      try {
        date = dateInstance.parse(dateTimeArray[0]);
        time = simpleDateFormat.parse(dateTimeArray[1] + " " + dateTimeArray[2]);
        long longDate = date.getTime() + time.getTime();
        // Subtracting the offset undoes the shift that coerceToUi adds.
        resultDate.setTime(longDate - offset);
      } catch (ParseException e) {
        e.printStackTrace();
        return null;
      } catch (ArrayIndexOutOfBoundsException e) {
        e.printStackTrace();
        return null;
      }
			log.debug("Date returned : " + resultDate);
			return resultDate;
		} else
			return null;
	}

  /**
   * The two-argument TypeConverter form passes a null bind context, which the three-argument
   * methods never read.
   */
  @Override
  public Object coerceToUi(Object o, Component component) {
    return coerceToUi(o, component, null);
  }

  @Override
  public Object coerceToBean(Object o, Component component) {
    return coerceToBean(o, component, null);
  }
}
