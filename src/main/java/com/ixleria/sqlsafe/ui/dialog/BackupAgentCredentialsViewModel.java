/*
 * Shows a modal dialog that collects a user name and password for a backup agent host. The static
 * show methods pass the caller's FileLocationCredentials and a listener to the ZUL page as
 * execution arguments, and afterCompose reads them back after wiring the two textboxes. save
 * checks both fields, writes the user name into that same credentials object and hands it to
 * listener.onOk, while closeDialog hands it to onCancel. A password typed into the field is
 * written to the credentials only after the setChangePassword command has run.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BackupAgentCredentialsViewModel {
    public static final String ZUL_URL = "parts/dialogs/backupAgentCredentialsDialog.zul";

    /**
     * Argument keys are shared by the show method that fills the args map and by the
     * ExecutionArgParam annotations in afterCompose, so both sides must use the same constant.
     */
    private static final String BACKUP_LOCATION_CREDENTIALS_LISTENER_ARG =
            "backup-location-credentials-listener-arg";

    private static final String BACKUP_CREDENTIAL_RECEIVED =
            "backup-credential-arg";
    private static final String MOCK_PASSWORD ="######";

    /**
     * Set by setChangePassword and never reset; until then setDeployPassword keeps edits out of
     * the credentials.
     */
    private boolean isPasswordChanged = false;

    /**
     * Value bound to the password field; afterCompose starts it at the placeholder, not at any
     * stored password.
     */
    private String deployPassword;

    @Wire
    Textbox tbUserName;
    @Wire
    Textbox tbPassword;

    private String userName;
    private String password;
    private FileLocationCredentials credentials;
    private BackupLocationCredentialsDialogListener listener;
    private String title;
    private String accessFileName;
    public interface BackupLocationCredentialsDialogListener {
        void onOk(FileLocationCredentials credentials);
        void onCancel(FileLocationCredentials credentials);
    }

    /**
     * Delegates straight to showBackupLocationCredentialsDialogObject with the same arguments.
     */
    public static void showBackupLocationCredentialsDialog(FileLocationCredentials credentialsObj,
                                                           BackupLocationCredentialsDialogListener listener) {
        FileLocationCredentials credentials = new FileLocationCredentials();
        showBackupLocationCredentialsDialogObject(credentialsObj, listener);
    }

    public static void showBackupLocationCredentialsDialogObject(FileLocationCredentials credentialsObj,
                                                           BackupLocationCredentialsDialogListener listener) {
        Map<String,Object> args = new HashMap<>();
        args.put(BACKUP_CREDENTIAL_RECEIVED,credentialsObj);
        args.put(BACKUP_LOCATION_CREDENTIALS_LISTENER_ARG, listener);
        // The args map is what afterCompose later receives through its ExecutionArgParam
        // parameters.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public FileLocationCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(FileLocationCredentials credentials) {
        this.credentials = credentials;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(BACKUP_CREDENTIAL_RECEIVED) FileLocationCredentials credentialsObj,
                              @ExecutionArgParam(BACKUP_LOCATION_CREDENTIALS_LISTENER_ARG) BackupLocationCredentialsDialogListener listener){
        // Wiring runs first so that tbUserName and tbPassword are set before any command reads
        // them.
        Selectors.wireComponents(view, this, false);
        this.title=ELFunctions.getLabel("Labels.sql-safe.connect-to-sqlsafe-backup-agent-host");
        this.listener = listener;
        this.credentials = credentialsObj;
        deployPassword=MOCK_PASSWORD;
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        // The name must hold exactly one backslash with text after it. CORP\alice has indexOf and
        // lastIndexOf both 4 and splits into two parts, so it passes. alice (both -1, one part),
        // CORP\ (the trailing empty part is dropped, leaving one part) and A\B\C (indexes 1 and 3)
        // all fail.
        if (credentials.getUserName() == null
                || credentials.getUserName().indexOf("\\")!= credentials.getUserName().lastIndexOf("\\")
                ||credentials.getUserName().split("\\\\").length!=2 ) {
            throw new WrongValueException(tbUserName,
                    ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.user-name.error"));
        }
        else {
            credentials.setUserName(tbUserName.getText());
        }
        // A password made only of spaces counts as empty and is rejected.
        if (tbPassword.getText() == null
                || tbPassword.getText().trim().isEmpty()) {
            throw new WrongValueException(tbPassword,
                    ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.password.error"));
        }
        // The listener receives the object that arrived in afterCompose, now holding the user name
        // from the textbox.
        window.detach();
        listener.onOk(credentials);
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window) {
        window.detach();
        listener.onCancel(credentials);
    }

    @Command(value = "setChangePassword")
    public void setChangePassword() {
        // The flag must be set before the setter is called, or the setter would skip copying the
        // current value into the credentials.
        isPasswordChanged=true;
        setDeployPassword(deployPassword);
    }

    public void setDeployPassword(String deployPassword){
        this.deployPassword = deployPassword;
        if(isPasswordChanged){
            credentials.setPassword(deployPassword);
        }
    }
    public String getDeployPassword(){
        return deployPassword;
    }
}
