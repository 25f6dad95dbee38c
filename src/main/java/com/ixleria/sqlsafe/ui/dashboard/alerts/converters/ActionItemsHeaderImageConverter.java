/*
 * Maps an integer severity level to the heart image path shown in the action items header. Only
 * the bean-to-UI direction produces a value; null, a non-Integer or an unmapped level gives an
 * empty path.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converter for Action Items Header Image
 *
 */
public class ActionItemsHeaderImageConverter implements TypeConverter {

    public static final String OKAY_IMAGE = "~./sqlsafe/images/healthcheck-heart-green.png";
    public static final String CRITICAL_IMAGE = "~./sqlsafe/images/healthcheck-heart-red.png";
    public static final String WARNING_IMAGE = "~./sqlsafe/images/healthcheck-heart-yellow.png";
    public static final String INFORMATIONAL_IMAGE = "~./sqlsafe/images/healthcheck-heart-gray.png";

    @Override
    public Object coerceToBean(Object value, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof Integer) {
            switch ((int) obj) {
                // -1 is the only level mapped to the green image. 0 falls to the default, so 0
                // gives "", not the okay image.
                case -1:
                    return OKAY_IMAGE;
                case 1:
                    return INFORMATIONAL_IMAGE;
                case 2:
                    return WARNING_IMAGE;
                case 3:
                    return CRITICAL_IMAGE;
                default:
                    return "";
            }
        }
        return "";
    }
}
