/*
 * Maps a virtual database to true when its status is anything but ConnectionStatus.OK, and to
 * false when it is OK or when the value is not a virtual database.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.converter;

import com.ixleria.sqlsafe.data.instances.ConnectionStatus;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class VirtualDBStatusToBoolInversionConverter implements Converter {
    @Override
    public Object coerceToBean(Object value, Component component, BindContext ctx) {
        return null;
    }

    @Override
    public Object coerceToUi(Object obj, Component component, BindContext ctx) {
        if(obj != null && obj instanceof VirtualDatabase){
            VirtualDatabase virtualDatabase= (VirtualDatabase)obj;
            // Calling equals on the OK constant keeps a null status from throwing; a null status
            // counts as not OK and gives true.
            return !ConnectionStatus.OK.equals(virtualDatabase.getStatus());
        }
        return false;
    }
}
