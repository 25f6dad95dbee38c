/*
 * Turns an integer severity level into a CSS sclass name for a severity cell. Null, a non-Integer
 * or an unmapped level gets an empty string, and nothing is converted back to the bean.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converter for Action Items Severity LV list
 *
 */
public class ActionItemsSeveritySclassConverter implements TypeConverter {

    public static final String CRITICAL_SCLASS = "action-item-severity-critical";
    public static final String WARNING_SCLASS = "action-item-severity-warning";
    public static final String INFORMATIONAL_SCLASS = "action-item-severity-informational";

    @Override
    public Object coerceToBean(Object value, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof Integer) {
            // 1 - Informational
            // 2 - Warning
            // 3 - Critical
            switch ((int) obj) {
                // Level 0 uses the informational class, the same as level 1, so 0 and 1 are styled
                // alike. Values such as -1 or 4 reach the default and get no class.
                case 0:
                    return INFORMATIONAL_SCLASS;
                case 1:
                    return INFORMATIONAL_SCLASS;
                case 2:
                    return WARNING_SCLASS;
                case 3:
                    return CRITICAL_SCLASS;
                default:
                    return "";
            }
        }
        return "";
    }
}
