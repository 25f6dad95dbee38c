package com.ixleria.server.web.component.zul.wizard;

/*
 * Interface represent each step in the Ixleria Wizard
 */

public interface IWizardStep {

    // Ex.: To initialize component of the tree we call this method
    public void initialize();

    // Ex.: Validate all UI elements values for the particular step
    public void validate();

    // Ex.: To save values to the modal data
    public void save();
}
