/*
 * Base class for the restore policy wizard steps. Each step reads and edits the parent wizard's
 * shared model through getEntity, and passes validation unless a subclass overrides it. Before
 * each step change, the step sets the wizard's save button from its own flag, and that flag is
 * forced on whenever the session check fails.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractStep;

public abstract class RestorePolicyAbstractBaseStepViewModel extends AbstractStep<RestorePolicyDialog,RestorePolicyModel> {

    @Override
    public boolean isValid() {
        return true;
    }

    public RestorePolicyModel getEntity() {
        return getParentWizardViewModel().getWizardEntity();
    }

    private boolean disableFinishButton = false;

    public void setDisableFinishButton(boolean disableFinishButton) {
        this.disableFinishButton = disableFinishButton;
    }

    /**
     * The forced value is written into the field, so it stays true after a failed access check
     * until setDisableFinishButton clears it.
     */
    protected boolean isDisableFinishButton() {
        if (!SessionUtil.canAccess()) {
            disableFinishButton = true;
        }
        return disableFinishButton;
    }

    @Override
    public void onBeforeNotifyStepChanged() {
        super.onBeforeNotifyStepChanged();
        getParentWizardViewModel().getSaveButton().setDisabled(isDisableFinishButton());
    }
}
