/*
 * Opens the user-management dialog as a highlighted window built from a ZUL page. The permission
 * list goes to the page under "obj". The optional link goes under MANAGE_USERS_LINK, where the
 * page's view model can read it back.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.core.user.UserPermission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

public class UserManagementDialog {

    private static final String ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/manageUsersDialog.zul";
    /**
     * Argument key shared with UserManagementViewModel.afterCompose, which reads the link back
     * from the creation arguments.
     */
    public static final String MANAGE_USERS_LINK = "manage_users_link";

    public void showDialogbox(List<UserPermission> permissions, A manageUsersLink) {
        HashMap<String, List<?>> args = new HashMap<>();
        args.put("obj", permissions);
        if (manageUsersLink != null) {
            // Wrapped in a one-element list because the argument map holds only List values; the
            // view model takes element 0.
            args.put(MANAGE_USERS_LINK, Arrays.asList(manageUsersLink));
        }
        Window window = (Window) Executions.createComponents(ZUL_FILE, null, args);
        window.doHighlighted();
    }
}
