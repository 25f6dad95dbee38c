/*
 * Maps a String image name to the URL of its "small" image through ELFunctions, giving empty text
 * for null or non-String values; nothing converts back, since coerceToBean returns null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class BackupLocationImageConverter implements Converter {

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

        if (o != null && o instanceof String) {
            return ELFunctions.getImageURL((String)o, "small");
        }
        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }

}
