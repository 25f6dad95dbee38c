/*
 * Codes the license check outcomes as ids 0 to 5, matching their declaration order.
 */
package com.ixleria.sqlsafe.enumerations;

public enum LicenseState {
    NOT_INSTALLED(0),
    OK(1),
    EXPIRED(2),
    UNKNOWN_PRODUCT_TYPE(3),
    CONSOLE_IS_NOT_SUPPORTED(4),
    INVALID(5);

    private int id;

    LicenseState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An id outside 0 to 5 yields null.
     */
    public static LicenseState getById(int id) {
        for (LicenseState e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
