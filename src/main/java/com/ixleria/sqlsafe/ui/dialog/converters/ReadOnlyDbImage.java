/*
 * Picks the database icon URL for a FullDatabaseInfo row, with distinct images for offline
 * databases and for read-only or standby ones; null or other types give empty text, and the
 * reverse conversion returns null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class ReadOnlyDbImage implements Converter {

    private static final String DATABASE_ICON = "database";
    private static final String READ_ONLY_DATABASE_ICON = "database_readonly";
    private static final String OFFLINE_DATABASE_ICON = "database_down";

    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

        if (o != null && o instanceof FullDatabaseInfo) {
            FullDatabaseInfo databaseInfo = (FullDatabaseInfo) o;
            // Offline wins over read-only and standby, so a database that is both offline and
            // read-only shows the down icon, the same precedence AddReadOnlyStandByToDbName uses
            // for name suffixes.
            if (databaseInfo.isOffline()) {
                return ELFunctions.getImageURLWithoutSize(OFFLINE_DATABASE_ICON);
            } else if (databaseInfo.isReadOnly() || databaseInfo.isStandBy()) {
                return ELFunctions.getImageURLWithoutSize(READ_ONLY_DATABASE_ICON);
            }
            return ELFunctions.getImageURLWithoutSize(DATABASE_ICON);
        }
        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }
}
