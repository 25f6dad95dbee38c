/*
 * One-way ZK converter that turns an Instance into the small-size image URL of its status icon;
 * coerceToBean returns null, so nothing flows back to the bean.
 */
package com.ixleria.sqlsafe.ui.instances.converter;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.instances.Instance;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class InstanceIconURLConverter implements Converter {

    @Override
    public Object coerceToBean(Object value, Component component, BindContext context) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component component, BindContext context) {
        if (obj != null && obj instanceof Instance) {
            Instance instance = (Instance) obj;
            return ELFunctions.getImageURL(instance.getStatus().getIconURL(), "small");
        }
        // Any value that is not an Instance, null included, yields an empty URL.
        return "";
    }
}
