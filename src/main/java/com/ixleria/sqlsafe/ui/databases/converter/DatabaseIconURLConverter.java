/*
 * One-way ZK binding converter that turns a Database into the URL of its status icon in the small
 * size, using ELFunctions.getImageURL.
 */
package com.ixleria.sqlsafe.ui.databases.converter;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.databases.Database;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class DatabaseIconURLConverter implements Converter {

    public Object coerceToBean( Object obj, Component comp, BindContext ctx ){
        // Binding back to the bean is not supported; null is always returned.
        return null;
    }

    public Object coerceToUi( Object obj, Component comp, BindContext ctx ){
        // Anything that is not a Database, including null, yields an empty string.
        String value = "";
        if (obj!=null && obj instanceof Database) {
            Database database = ((Database)obj);
            value = ELFunctions.getImageURL(database.getStatus().getIconURL(),"small");
        }
        return value;
    }
}
