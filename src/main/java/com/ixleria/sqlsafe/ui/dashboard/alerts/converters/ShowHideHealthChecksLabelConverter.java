/*
 * Picks the translated label for the show/hide alerts action item from a Boolean: true gives the
 * hide text and false the show text. The two keys come from different prefixes, Labels and
 * Messages. Null or a non-Boolean gives an empty string.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converts boolean to translated message for Show/hide alerts action item component in Health Check.
 *
 */
public class ShowHideHealthChecksLabelConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object value, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof Boolean) {
            return ELFunctions.getLabel(((Boolean) obj) ?
                    "Labels.hide-alerts" :
                    "Messages.show-alerts");
        }
        return "";
    }
}
