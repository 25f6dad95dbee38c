/*
 * Chooses between a service account and a Windows account for a policy location and returns the
 * choice as a PolicyLocationCredentials object. showPolicyLocationCredentialsDialog passes the
 * location, the action index and the listener. afterCompose wires the two textboxes, derives the
 * service account name from the action and prefills the Windows fields from the location. save
 * validates only when the Windows account is chosen, then closes the dialog and calls the
 * listener.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.PolicyLocationCredentials;
import com.ixleria.sqlsafe.enumerations.AccountType;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Dialog choosing the account that writes a policy's backup files: the service account of the policy's action
 * (SQL Server Agent or SQL Safe Backup Agent) or a Windows account given by user name (with its domain) and password.
 */
public class PolicyLocationCredentialsViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/policyLocationCredentialsDialog.zul";
    private static final String LOCATION_ARG = "policy-location-arg";
    private static final String ACTION_TYPE_ARG = "action-type-arg";
    private static final String LISTENER_ARG = "policy-location-credentials-listener-arg";

    @Wire
    Textbox tbUserName;
    @Wire
    Textbox tbPassword;

    private PolicyLocationCredentialsDialogListener listener;
    private String serviceAccountName;
    private boolean windowsAccount;
    private String userName;
    private String password;

    public static void showPolicyLocationCredentialsDialog(PolicyLocation location, int actionTypeIndex,
                                                           PolicyLocationCredentialsDialogListener listener) {
        Map<String, Object> args = new HashMap<>();
        args.put(LOCATION_ARG, location);
        args.put(ACTION_TYPE_ARG, actionTypeIndex);
        args.put(LISTENER_ARG, listener);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(LOCATION_ARG) PolicyLocation location,
                             @ExecutionArgParam(ACTION_TYPE_ARG) int actionTypeIndex,
                             @ExecutionArgParam(LISTENER_ARG) PolicyLocationCredentialsDialogListener listener) {
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // Only the SQL Server Agent action index maps to its service account; every other index
        // falls back to the backup agent account.
        serviceAccountName = actionTypeIndex == Action.SQL_SERVER_AGENT.getId()
                ? AccountType.SQL_SERVER_AGENT_SERVICE_ACCOUNT.getName() : AccountType.SQL_SAFE_BACKUP_AGENT.getName();
        // Prefill happens only when the location's backup agent account flag is set; otherwise the
        // dialog starts on the service account with no user name or password.
        if (location != null && location.isUseBackupAgentAccount()) {
            windowsAccount = true;
            userName = location.getUserName();
            password = location.getPassword();
        }
    }

    public String getServiceAccountName() {
        return serviceAccountName;
    }

    public boolean isWindowsAccount() {
        return windowsAccount;
    }

    /** 0: the service account, 1: a Windows account. */
    public int getAccountIndex() {
        return windowsAccount ? 1 : 0;
    }

    @NotifyChange("windowsAccount")
    public void setAccountIndex(int accountIndex) {
        // Any index other than 1, 0 included, selects the service account; NotifyChange refreshes
        // what depends on windowsAccount.
        windowsAccount = accountIndex == 1;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        PolicyLocationCredentials credentials = new PolicyLocationCredentials();
        if (windowsAccount) {
            // The textbox values are read directly rather than the bound fields, and the name is
            // trimmed.
            String name = tbUserName.getValue() == null ? "" : tbUserName.getValue().trim();
            String[] parts = name.split("\\\\");
            if (name.indexOf('\\') != name.lastIndexOf('\\') || parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                throw new WrongValueException(tbUserName, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.user-name.error"));
            }
            if (tbPassword.getValue() == null || tbPassword.getValue().isEmpty()) {
                // The password is not trimmed; any non-empty text passes.
                throw new WrongValueException(tbPassword, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.password.error"));
            }
            credentials.setAccountType(AccountType.WINDOWS_ACCOUNT);
            // The trimmed name is stored with its domain part.
            credentials.setUserName(name);
            credentials.setPassword(tbPassword.getValue());
        } else {
            // The service account type is found again by the name chosen in afterCompose.
            credentials.setAccountType(AccountType.getByName(serviceAccountName));
        }
        // The dialog is detached before the listener runs, in both save and closeDialog.
        window.detach();
        listener.onOk(credentials);
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window) {
        window.detach();
        listener.onCancel();
    }

    public interface PolicyLocationCredentialsDialogListener {
        void onOk(PolicyLocationCredentials credentials);

        void onCancel();
    }
}
