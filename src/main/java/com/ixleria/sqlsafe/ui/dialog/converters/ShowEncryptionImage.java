/*
 * Shows the "key1" image for an Integer encryption type id equal to the AES_128 or AES_256 id, and
 * empty text for any other id and for null or non-Integer values; coerceToBean returns null.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class ShowEncryptionImage implements Converter {
    public ShowEncryptionImage() {
    }

    public Object coerceToUi(Object o, Component component, BindContext bindContext) {
        if (o != null && o instanceof Integer) {
            Integer encryptionTypeId = (Integer)o;
            // The empty branch needs the id to differ from both, so matching either one yields the
            // icon.
            return encryptionTypeId.intValue() != EncryptionType.AES_128.getId() && encryptionTypeId.intValue() != EncryptionType.AES_256.getId() ? "" : ELFunctions.getImageURLWithoutSize("key1");
        } else {
            return "";
        }
    }

    public Object coerceToBean(Object o, Component component, BindContext bindContext) {
        return null;
    }
}
