/*
 * Shows a modal dialog that asks for a user name and password for a file location, and returns the
 * filled credentials through a listener. The static opener passes the credentials object and the
 * listener as execution arguments. afterCompose reads them back, wires the textboxes, and builds
 * the title and file labels from the first file name, so at least one file name must exist. save
 * validates the textboxes, writes into that same credentials object and calls onOk, while
 * closeDialog calls onCancel.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FileLocationCredentialsViewModel {

    public static final String ZUL_URL = "parts/dialogs/fileLocationCredentialsDialog.zul";
    private static final String FILE_LOCATION_CREDENTIALS_LISTENER_ARG = "file-location-credentials-listener-arg";
    private static final String FILE_CREDENTIAL_RECEIVED = "file-credential-arg";
    /**
     * Wired by component id in afterCompose; save reads the raw textbox text from these, not from
     * the userName and password properties.
     */
    @Wire
    Textbox tbUserName;
    @Wire
    Textbox tbPassword;
    @Wire
    Label displayMessageText;
    private String userName;
    private String password;
    private FileLocationCredentials credentials;
    private FileLocationCredentialsDialogListener listener;
    private String title;
    private String accessFileName;
    private String displayMessage;

    public static void showFileLocationCredentialsDialog(FileLocationCredentials credentialsObj, FileLocationCredentialsDialogListener listener) {
        new FileLocationCredentials();
        showFileLocationCredentialsDialogObject(credentialsObj, listener);
    }

    public static void showFileLocationCredentialsDialogObject(FileLocationCredentials credentialsObj, FileLocationCredentialsDialogListener listener) {
        Map<String, Object> args = new HashMap<>();
        args.put(FILE_CREDENTIAL_RECEIVED, credentialsObj);
        args.put(FILE_LOCATION_CREDENTIALS_LISTENER_ARG, listener);
        // A null parent makes the window a root component, and doModal blocks the rest of the page
        // until the window is detached.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getAccessFileName() {
        return accessFileName;
    }

    public void setAccessFileName(String accessFileName) {
        this.accessFileName = accessFileName;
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
                             @ExecutionArgParam(FILE_CREDENTIAL_RECEIVED) FileLocationCredentials credentialsObj,
                             @ExecutionArgParam(FILE_LOCATION_CREDENTIALS_LISTENER_ARG) FileLocationCredentialsDialogListener listener) {
        Selectors.wireComponents(view, this, false);
        // Matches a UNC prefix: two backslashes, a run of non-backslash characters, then a
        // backslash. For \\fs01\share\db.bak group 1 is fs01. A local path like C:\bak\db.bak does
        // not match, so the title uses the whole path.
        String serverPattern = "\\\\\\\\([^\\\\]+)\\\\";
        Pattern pattern = Pattern.compile(serverPattern);
        Matcher matcher = pattern.matcher(credentialsObj.getFileName().get(0));
        if (matcher.find()) {
            title = ELFunctions.getLabel("Labels.sql-safe-connect-to") + " " + matcher.group(1);
        } else {
            title = ELFunctions.getLabel("Labels.sql-safe-connect-to") + " " + credentialsObj.getFileName().get(0);
        }
        accessFileName = ELFunctions.getLabel("Labels.sql-safe-accessing-file-colon") + " " + credentialsObj.getFileName().get(0);

        this.listener = listener;
        this.credentials = credentialsObj;
        this.displayMessage = ELFunctions.getLabel("Messages.sql-safe.error-message.need-authorization");
    }

    @Command
    public void save(@BindingParam("comp") Window x) {

        if (tbUserName.getText() != null && tbUserName.getText().indexOf("\\") == tbUserName.getText().lastIndexOf("\\") && tbUserName.getText().split("\\\\").length == 2) {
            credentials.setUserName(tbUserName.getText());
        } else {
            throw new WrongValueException(tbUserName, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.user-name.error"));
        }

        // The password only has to be non-blank after trimming, but the untrimmed text is stored.
        // onOk runs only once both checks pass, and save itself never detaches the window.
        if (tbPassword.getText() != null && !tbPassword.getText().trim().isEmpty()) {
            credentials.setPassword(tbPassword.getText());
            listener.onOk(credentials, x);
        } else {
            throw new WrongValueException(tbPassword, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.password.error"));
        }

    }

    /**
     * Detaches the window first; onCancel then receives the credentials, which may already carry a
     * save flag set by saveUserCredentials.
     */
    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        x.detach();
        listener.onCancel(credentials);
    }

    /**
     * Stores the checked binding parameter on the credentials at once, independent of the save
     * command.
     */
    @Command
    public void saveUserCredentials(@BindingParam("checked") boolean checked) {
        credentials.setSave(checked);
    }

    public interface FileLocationCredentialsDialogListener {
        void onOk(FileLocationCredentials credentials, Window x);

        void onCancel(FileLocationCredentials credentials);
    }

}
