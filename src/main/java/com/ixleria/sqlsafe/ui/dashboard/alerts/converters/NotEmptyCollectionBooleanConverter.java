package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import java.util.Collection;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converter for collection properties checking that value is not empty for value shown in Ui
 *
 */
public class NotEmptyCollectionBooleanConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object value, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof Collection) {
            // Null or non-Collection input, such as a Map or an array, gives false, the same as an
            // empty collection.
            return !((Collection) obj).isEmpty();
        }
        return false;
    }

}
