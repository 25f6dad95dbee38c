/*
 * Tab type for the attach-multiple-backups wizard. It passes its arguments to WizardTab and uses a
 * fixed width of 258px unless a width is given.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups;

import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

public class AttachMultipleBackupsWizardTab extends WizardTab {
    private static final String WIDTH = "258px";

    public AttachMultipleBackupsWizardTab(String label, IStep owner, int order) {
        super(label, owner, order, WIDTH);
    }

    public AttachMultipleBackupsWizardTab(String label, IStep owner, int order, String width) {
        super(label, owner, order, width);
    }

    public AttachMultipleBackupsWizardTab(String label, IStep owner) {
        // This constructor takes no order and passes -1 to the base class.
        super(label, owner, -1, WIDTH);
    }

}
