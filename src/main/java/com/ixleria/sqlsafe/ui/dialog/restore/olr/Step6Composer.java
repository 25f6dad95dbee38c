/*
 * Carries the recovery selection through the final wizard step: initialize reads the restore model
 * and the databases to restore stored by Step5Composer.save, and save stores them again under the
 * same attribute names.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;

import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zul.Div;

public class Step6Composer extends SelectorComposer<Div> implements IWizardStep {

    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/step6Content.zul";

    private Restore restoreModel;

    private List<ObjectLevelRecoveryModel> databasesForRestore;

    public void initialize() {
        this.restoreModel = (Restore)Executions.getCurrent().getAttribute("restoreModel");
        this.databasesForRestore = (List<ObjectLevelRecoveryModel>) Executions.getCurrent().getAttribute("databasesToRestore");
    }

    public void validate() {

    }

    @Override
    public void save() {
        // Both values are stored unchanged; this step only carries them forward.
        Executions.getCurrent().setAttribute("databasesToRestore", databasesForRestore);
        Executions.getCurrent().setAttribute("restoreModel", restoreModel);
    }

}
