/*
 * Backs the ZUL user dialog: init fetches users with permissions through the REST client and
 * resets each user's disAllowPermissionUpdates flag. The add, edit and search commands call init
 * again, so "users" is replaced by a fresh server copy before NotifyChange makes the binder
 * re-read it. deleteUser refuses to remove the last loaded user or the logged-in user. It then
 * deletes on the server before pruning the local list. close detaches the window and re-enables
 * the link captured in afterCompose.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.User;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

public class UserManagementViewModel {

    private List<User> users;
    private String help;

    private boolean isCloseLinkFocus;

    protected static final Logger log = Logger.getLogger(UserManagementViewModel.class);

    private A manageUsersLink;

    /**
     * Also called directly by commands; each call replaces users with a new list and sets the
     * close-link focus flag again.
     */
    @Init
    public void init() throws Exception {
        users= CoreRestClient.getInstance().getUsersWithPermission();

        // get administrators
        getAdminUsers();
        doCloseLinkFocus();
        help = "https://docs.example/x/KvgVBwI";
    }

    /**
     * The list comes from the dialog's creation arguments and is null when the opener passed no
     * link.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(UserManagementDialog.MANAGE_USERS_LINK) List<A> manageUsersLinks) {
        if (manageUsersLinks != null) {
            manageUsersLink = manageUsersLinks.get(0);
        }
    }

    /**
     * Sets disAllowPermissionUpdates to false on every loaded user; core administrators are
     * gathered into a list local to this method.
     */
    @DependsOn("users")
    public void getAdminUsers() {
        List<User> adminusers=new ArrayList<>();
        for(User user:users)
        {
            user.setDisAllowPermissionUpdates(false);
            if(user.isCoreAdmin())
            adminusers.add(user);
        }

    }


    public String getHelp() {
        return help;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Also signals "isEditEnabled" so bindings on it re-evaluate.
     */
    @NotifyChange({"isEditEnabled", "users"})
    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Nothing in this class sets the flag back to false.
     */
    public boolean getCloseLinkFocus() {
        return isCloseLinkFocus;
    }

    public void doCloseLinkFocus() {
        isCloseLinkFocus = true;
    }

    @Command
    public void close(@BindingParam("comp") Window x) {
        // The link stays untouched when afterCompose received none.
        x.detach();
        if(manageUsersLink!=null) {
            manageUsersLink.setDisabled(false);
        }

    }
    private boolean inOnClickEvent = false;
    @Command
    @NotifyChange("users")
    public void onClickLink() throws Exception
    {
        HashMap<String, Object> map=new HashMap<>();
        // Add mode passes no "editUser" entry, unlike editSelectedUser.
        map.put("operation", EditUserViewModel.Operation.Add);

        Window window = (Window) Executions.createComponents(
                "~./sqlsafe/parts/admin/dialogs/editUserDialog.zul", null, map);

        window.doModal();
        // Reload from the server so the "users" notification shows the result of the dialog.
        init();


    }

    @NotifyChange("users")
    @Command
    public void editSelectedUser(@BindingParam("userId") int id) throws Exception
    {
        // If no user has the id, the dialog receives null under "editUser".
        User u=null;

        for(User user:users)
        {
            if(user.getId()==id)
            {
                u=user;
                break;
            }

        }
        HashMap<String, Object> map=new HashMap<>();
        map.put("operation", EditUserViewModel.Operation.Edit);
        map.put("editUser",u );

        Window window = (Window) Executions.createComponents(
                "~./sqlsafe/parts/admin/dialogs/editUserDialog.zul", null, map);

        window.doModal();
        init();



    }

    /**
     * No filter is applied; search simply reloads all users via init.
     */
    @Command
    @NotifyChange("users")
    public void search() throws Exception
    {
        init();
    }

    @Command
    @NotifyChange("users")
    public void deleteUser(@BindingParam("userId") int userId) {

        User currentUser=SessionUtil.getCurrentUser();
        List<User> usersForDelete = new ArrayList<>();
        try {
            // With exactly one user loaded, an error box is shown and nothing is deleted.
            if(users.size()==1)
            {
                WebUtil.showErrorBox(null,ELFunctions.getMessage("Messages.error-last-user-remove"));
            }
            else
            {
                // The logged-in user may not delete themselves.
                if(currentUser.getId()==userId)
                {
                    WebUtil.showErrorBox(null,ELFunctions.getMessage("Messages.error-self-user-remove"));
                }
                else
                {
                    // Every loaded user whose id matches is collected, so duplicates are deleted
                    // together.
                    for(User user:users)
                    {
                        if(user.getId()==userId)
                        {
                            usersForDelete.add(user);
                        }
                    }
                    if (WebUtil.showConfirmationBox("Messages.users-delete-confirmation-message",
                            "Messages.users-delete-confirmation-title")) {
                        try {
                            // Server deletion runs first; the local list is pruned only if it
                            // succeeds, so a failure leaves "users" unchanged and shows an error.
                            UserFacade.deleteUsers(usersForDelete);
                            users.removeAll(usersForDelete);
                            getAdminUsers();
                        } catch (Exception ex) {
                            WebUtil.showErrorBox(ex, "Labels.administration-failed-delete-users");
                        }
                    }

                }



            }


        } catch (Exception e) {
            // Rethrown without a throws clause because only unchecked exceptions can reach this
            // catch.
            log.error(e);
            throw e;
        }
    }
}
