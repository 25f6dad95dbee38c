/*
 * Second step of the welcome wizard, where the Manage Users link opens the user management dialog
 * for admins only. Its wizard step hooks do nothing.
 */
package com.ixleria.sqlsafe.ui.dialog.welcome;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.admin.dialogs.UserManagementDialog;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.bind.annotation.Command;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;

public class StepTwoComposer extends SelectorComposer<Div> implements IWizardStep {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/welcomeWizard/step2Content.zul";
    @Wire("#manageUsersLink")
    private A manageUsersLink;


    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
    }


    @Command
    @Listen("onClick = #manageUsersLink")
    public void openManageUsers() {
        // Non-admins get an error box and the user list is never fetched.
        if (!SessionUtil.isAdmin()) {
            WebUtil.showErrorBox(true, "Messages.manage-users-forbidden");
            return;
        }

        UserManagementDialog dialog = new UserManagementDialog();
        try {
            // Fetches the user list over REST when clicked and anchors the dialog to the link. If
            // the REST call fails, an error box is shown and the dialog does not open.
            dialog.showDialogbox(CoreRestClient.getInstance().getUsers(), manageUsersLink);
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Labels.failed-load-users");
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void validate() {

    }

    @Override
    public void save() {

    }
}
