/*
 * Marker type bounding the entity a wizard builds and saves; it has no members.
 */
package com.ixleria.sqlsafe.ui.wizard;

public interface IWizardEntity {
}
