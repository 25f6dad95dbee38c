/*
 * Turns a FullDatabaseInfo into the name shown in a bound list, adding a bracketed label suffix
 * for offline databases and for ones that are read-only or standby; converting back always yields
 * null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AddReadOnlyStandByToDbName implements Converter {


    public Object coerceToUi(Object o, Component component, BindContext bindContext) {

           if (o != null && o instanceof FullDatabaseInfo) {
               FullDatabaseInfo databaseInfo = (FullDatabaseInfo) o;
               // Offline is tested first, so an offline database that is also read-only gets only
               // the offline suffix, e.g. "Sales (<offline label>)".
               if (!databaseInfo.isOffline()) {
                   if (databaseInfo.isReadOnly() || databaseInfo.isStandBy()) {
                       return databaseInfo.getDatabaseName() + " (" + ELFunctions.getLabel("Labels.sql-safe.standby-read-only") + ")";
                   } else {
                       return databaseInfo.getDatabaseName();
                   }
               } else {
                   return databaseInfo.getDatabaseName() + " (" + ELFunctions.getLabel("Labels.sql-safe.offline") + ")";
               }
           }

           // Null or any other type shows as empty text.
           return "";


    }

    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }
}
