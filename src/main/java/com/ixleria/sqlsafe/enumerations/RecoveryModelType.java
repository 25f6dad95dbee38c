/*
 * Lists the recovery models by id, display label and name, with a linear search from id to
 * constant; getById returns null for an id outside 0 to 2.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum RecoveryModelType {
    /**
     * SIMPLE carries no label, so getLabel returns null for it; the other two labels are resolved
     * once, when the enum is initialized.
     */
    SIMPLE(0, null, "SIMPLE"),
    FULL(1, ELFunctions.getLabel("Labels.sql-safe.recovery-model-type.full"), "FULL"),
    BULK_LOGGED(2, ELFunctions.getLabel("Labels.sql-safe.recovery-model-type.bulk-logged"), "BULK_LOGGED");

    private int id;
    private String label;
    private String name;

    RecoveryModelType(int id, String label, String name) {
        this.id = id;
        this.label = label;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public static RecoveryModelType getById(int id) {
        for (RecoveryModelType e : values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }
}
