/*
 * Reduces a numeric bean value to a Boolean for the UI: true only when the number is strictly
 * positive. The type is found by a chain of checks, each of which casts to its own type and
 * compares with that type's zero. Null and any type not in the chain give false, and the bean
 * direction yields null.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts.converters;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converter for number properties checking that value is greater than zero for value shown in ui
 *
 */
public class GreaterThanZeroBooleanConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object value, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj == null) {
            return false;
        } else if (short.class.equals(obj.getClass()) || obj instanceof Short) {
            return ((short) obj) > (short) 0;
        } else if (byte.class.equals(obj.getClass()) || obj instanceof Byte) {
            return ((byte) obj) > (byte) 0;
        } else if (int.class.equals(obj.getClass()) || obj instanceof Integer) {
            return ((int) obj) > 0;
        } else if (long.class.equals(obj.getClass()) || obj instanceof Long) {
            return ((long) obj) > 0L;
        } else if (float.class.equals(obj.getClass()) || obj instanceof Float) {
            // Float and double compare strictly. 0.0 and -0.0 give false, a tiny positive such as
            // 1e-9 gives true, and NaN is never greater than zero, so it gives false.
            return ((float) obj) > 0.0f;
        } else if (double.class.equals(obj.getClass()) || obj instanceof Double) {
            return ((double) obj) > 0.0d;
        } else if (obj instanceof AtomicInteger) {
            return ((AtomicInteger) obj).get() > 0;
        } else if (obj instanceof AtomicLong) {
            return ((AtomicLong) obj).get() > 0L;
        } else if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).compareTo(BigDecimal.ZERO) > 0;
        } else if (obj instanceof BigInteger) {
            return ((BigInteger) obj).compareTo(BigInteger.ZERO) > 0;
        }
        return false;
    }

}
