/*
 * Binder converter that turns a ManagedInstance row into the URL of its status icon. It asks the
 * instance's status for its icon URL and ELFunctions for the small-size image URL; any other value
 * gives an empty string.
 */
package com.ixleria.sqlsafe.ui.dashboard.instances;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class InstanceIconURLConverter implements Converter {
    @Override
    public Object coerceToBean(Object value, Component comp, BindContext ctx) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component comp, BindContext ctx) {
        if (obj != null && obj instanceof ManagedInstance) {
            ManagedInstance instance = (ManagedInstance) obj;
            return ELFunctions.getImageURL(instance.getStatus().getIconURL(), "small");
        }
        return "";
    }
}
