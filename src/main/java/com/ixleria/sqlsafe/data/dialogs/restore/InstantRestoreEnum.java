/*
 * Two-valued restore mode that is written to JSON as a boolean but read back from a string.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum InstantRestoreEnum {
    NORMAL_RESTORE(false),
    INSTANT_RESTORE(true);

    boolean value;

    InstantRestoreEnum(boolean value) {
        this.value = value;
    }

    @JsonValue
    public boolean isValue() {
        return value;
    }

    @JsonCreator
    public static InstantRestoreEnum getInstantRestoreType(final String isInstant) {
        // Only the exact string "True" selects instant restore; "true", "False" or anything else
        // gives normal restore.
        if (isInstant.equals("True")) {
            return INSTANT_RESTORE;
        } else {
            return NORMAL_RESTORE;
        }
    }

}
