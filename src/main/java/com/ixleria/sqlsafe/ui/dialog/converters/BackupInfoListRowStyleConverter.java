/*
 * Chooses an inline CSS style for a backup row from its BackupInfoBundle: valid bundles get no
 * style and invalid ones get red text; null or non-bundle input also gets an empty style, and the
 * reverse direction returns null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class BackupInfoListRowStyleConverter implements Converter {

    public static final String STYLE_NORMAL = "";
    /**
     * Applied whenever isValid() is false.
     */
    public static final String STYLE_ERROR = "color: red;";

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

        if (o != null && o instanceof BackupInfoBundle) {
            BackupInfoBundle bib = (BackupInfoBundle) o;
            return bib.isValid() ? STYLE_NORMAL : STYLE_ERROR;
        }

        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {

        return null;
    }
}
