/*
 * Base for the log-shipping policy wizard steps. It treats a step as valid unless a subclass
 * overrides isValid. It gives every step the entity held by the parent wizard view model, and a
 * per-step agent-validated flag.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractStep;

public abstract class LogShippingPolicyAbstractBaseStepViewModel extends AbstractStep<LogShippingPolicyDialog, LogShippingPolicyModel> {

    private boolean agentWasValidated;

    public boolean isAgentWasValidated() {
        return agentWasValidated;
    }

    public void setAgentWasValidated(boolean agentWasValidated) {
        this.agentWasValidated = agentWasValidated;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public LogShippingPolicyModel getEntity() {
        return getParentWizardViewModel().getWizardEntity();
    }

}
