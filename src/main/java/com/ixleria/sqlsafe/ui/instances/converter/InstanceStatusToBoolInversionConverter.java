/*
 * One-way ZK converter that yields true when an Instance's status is anything other than
 * ConnectionStatus.OK; the reverse direction returns null.
 */
package com.ixleria.sqlsafe.ui.instances.converter;

import com.ixleria.sqlsafe.data.instances.ConnectionStatus;
import com.ixleria.sqlsafe.data.instances.Instance;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class InstanceStatusToBoolInversionConverter implements Converter {

    @Override
    public Object coerceToBean(Object value, Component component, BindContext context) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component component, BindContext context) {
        if(obj != null && obj instanceof Instance) {
            Instance instance = (Instance)obj;
            // Calling equals on the OK constant means a null status does not throw; it compares
            // unequal, so the result is true.
            return !ConnectionStatus.OK.equals(instance.getStatus());
        }
        return false;
    }
}
