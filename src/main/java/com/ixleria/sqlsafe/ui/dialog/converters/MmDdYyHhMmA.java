/*
 * Formats a Date for display with the fixed pattern in DISPLAY_DATE_FORMAT through
 * Utils.getFormattedDate; anything that is not a Date gives empty text, and coerceToBean returns
 * null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.utils.Utils;

import java.util.Date;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class MmDdYyHhMmA implements Converter {

    /**
     * Month, day and four-digit year, then 12-hour hours, minutes and the AM/PM marker.
     */
    private static final String DISPLAY_DATE_FORMAT = "MM/dd/yyyy hh:mm a";

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

        if (o != null && o instanceof Date) {
            Date date = (Date) o;
            return Utils.getFormattedDate(date, DISPLAY_DATE_FORMAT);
        }
        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }
}
