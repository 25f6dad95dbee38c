/*
 * Inverts a Boolean for display, e.g. true shows as false. Null or any non-Boolean shows as false,
 * and the UI-to-bean direction yields null.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converter for boolean properties reversing the value shown in ui
 *
 */
public class BooleanReverseConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object obj, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof Boolean) {
            return !((Boolean) obj);
        }
        return false;
    }

}
