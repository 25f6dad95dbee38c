/*
 * Wizard tab whose constructors default the width to 150px and the order to -1 when the caller
 * leaves them out.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy;

import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

public class LogShippingPolicyWizardTab extends WizardTab {

    private static final String WIDTH = "150px";

    public LogShippingPolicyWizardTab(String label, IStep owner, int order) {
        super(label, owner, order, WIDTH);
    }

    public LogShippingPolicyWizardTab(String label, IStep owner, int order, String width) {
        super(label, owner, order, width);
    }

    public LogShippingPolicyWizardTab(String label, IStep owner) {
        super(label, owner, -1, WIDTH);
    }
}
