/*
 * One-way ZK converter that turns a Policy into the small variant of its status icon URL;
 * coerceToBean always returns null, so nothing is written back to the bean.
 */
package com.ixleria.sqlsafe.ui.policies.converter;

import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class PolicyIconURLConverter implements Converter {
    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {
        // Any value that is not a Policy, including null, yields an empty string.
        if (o != null && o instanceof Policy){
            Policy policy = (Policy) o;
            return ELFunctions.getImageURL(policy.getStatus().getIconURL(), "small");
        }
        return "";
    }
}
