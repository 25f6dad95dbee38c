/*
 * Carries the two outcomes, OK and CANCEL, that a dialog action can end with.
 */
package com.ixleria.sqlsafe.enumerations;

public enum DialogActionResult {
    OK,
    CANCEL
}
