/*
 * Returns the image of the TaskState whose id equals an Integer value, found through
 * TaskState.getById; null or non-Integer input gives empty text, and coerceToBean always returns
 * null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.enumerations.TaskState;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class TasStateIconFromId implements Converter {

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

        if (o != null && o instanceof Integer) {
            Integer index = (Integer) o;
            return TaskState.getById(index).getImage();
        }
        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }

}
