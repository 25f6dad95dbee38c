/*
 * Chooses a lock icon for a BackupInfoBundle: encrypted backups show "locked" when a password is
 * required and "unlocked" otherwise, while unencrypted bundles, null and other types show nothing;
 * the bean side receives null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class ShowEncryptionImageConverter implements Converter {


    @Override
    public Object coerceToUi(Object o, Component component, BindContext bindContext) {
        if (o != null && o instanceof BackupInfoBundle) {
            BackupInfoBundle backupInfoBundle = (BackupInfoBundle) o;
            // isPasswordRequired() is consulted only for encrypted bundles, so an unencrypted
            // bundle that is flagged as needing a password still gets no icon.
            if (backupInfoBundle.isEncrypted()) {
                if (backupInfoBundle.isPasswordRequired()) {
                    return ELFunctions.getImageURLWithoutSize("locked");
                } else {
                    return ELFunctions.getImageURLWithoutSize("unlocked");
                }
            }
            return "";
        }
        return "";
    }

    @Override
    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }
}
