/*
 * Edits a backup file location: a network path that is typed or picked in a combobox, and whether
 * access uses the backup agent service account or a named account with a password. afterCompose
 * clones the incoming location twice, fills the path dropdown from the supplied set and preselects
 * the account type. When pathString changes, getPathListModelList looks up remote subdirectories
 * and records whether the lookup succeeded. isDisableSave copies the form into the working clone
 * and compares it with the original. save checks the path, the lookup flag and any named
 * credentials, tests file access for a named account, then passes the clone to listener.onOk.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.BackupFileLocation;
import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.enumerations.FileAccessStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BackupFileLocationViewModel {
    public static final String ZUL_URL = "parts/dialogs/backupFileLocationDialog.zul";

    private static final String DIALOG_LISTENER_ARG = "backup-file-location-dialog-listener-arg";
    private static final String LOCATION_ARG = "backup-file-location-arg";
    private static final String PATH_SET_ARG = "backup-file-location-path-set-arg";

    /**
     * This is a path representing back slash, then a backslash and any character (possibly repeated)
     * of the following list: a-z A-Z ( ) _ - space numbers . $
     * For instance, \\mypath and \\mypath$
     * */
    private static final String REMOTE_LOCATION_PATH_REGEX = "^^(\\\\)(\\\\[a-zA-Z()_\\-\\s0-9\\.\\$]+)+$";

    // Ending is a made up file name to check if the given account has access to the network path
    // It is not intended to verify if the file exists in the network path
    private static final String ENDING = "\\hardcodedFileName.txt";

    /**
     * This enum defines all possible backup credentials.
     */
    public enum AccountType {
        /**
         * Labels are looked up once, when the enum is first loaded. The boolean id mirrors
         * BackupFileLocation.isUseBackupAgentAccount: true for the agent service account, false
         * for a named account.
         */
        AGENT_SERVICE_ACCOUNT(true,ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.agent-account")),
        OTHER_ACCOUNT(false, ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.other-account"));

        private boolean id;
        private String label;

        AccountType(boolean id, String label) {
            this.id = id;
            this.label = label;
        }

        public boolean getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Exposes the constant name as a bean property for the page bindings.
         */
        public String getName() {
            return this.name();
        }

        /**
         * There is one constant for true and one for false, so every boolean finds a match and the
         * null return is not reached.
         */
        public static AccountType getById(boolean id) {
            for (AccountType e : values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }


    @Wire
    Textbox tbConfirmPassword;
    @Wire
    Combobox cbNetworkPath;
    @Wire
    Textbox tbUserName;
    @Wire
    Textbox tbPassword;

    /**
     * The listener executes actions on event dialog on OK or Cancel
     */
    public interface BackupFileLocationDialogListener {
        void onOk(BackupFileLocation backupFileLocation);
        void onCancel();
    }
    /**
     * Working clone edited through bindings and handed to listener.onOk on save.
     */
    private BackupFileLocation backupFileLocation;
    private ListModelList<String> pathListModelList;
    private ListModelList<String> defaultPathListModelList;
    private ListModelList<AccountType> accountTypeListModelList;
    private String confirmPassword;
    /**
     * Clone of the incoming location that stays fixed, used by isDisableSave to detect edits.
     */
    private BackupFileLocation originalBackupFileLocation;
    private String pathString;
    private BackupFileLocationDialogListener listener;
    /**
     * Result of the last remote directory lookup in getPathListModelList; save stops while it is
     * false.
     */
    private boolean validNetWorkPath;

    public static void showBackupFileLocationDialog(BackupFileLocationDialogListener listener, BackupFileLocation backupFileLocation, Set<String> pathSet) {
        Map<String,Object> args = new HashMap<>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(LOCATION_ARG, backupFileLocation);
        args.put(PATH_SET_ARG, pathSet);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    public String getHelpUrl() {
        return "http://help.example/display/docs/Select+secondary+databases";
    }

    public BackupFileLocation getBackupFileLocation() {
        return backupFileLocation;
    }

    public void setBackupFileLocation(BackupFileLocation backupFileLocation) {
        this.backupFileLocation = backupFileLocation;
    }

    /**
     * Each call reads the combobox text. When that text fits the path pattern, it asks the
     * administration service for the path's remote directories, refills the dropdown and records
     * whether the lookup succeeded.
     */
    @DependsOn("pathString")
    public ListModelList<String> getPathListModelList() {
        pathString = cbNetworkPath.getValue();
        // Text that does not fit the pattern leaves the list and validNetWorkPath as they were,
        // and save then rejects it on the pattern check.
        if (cbNetworkPath.getValue().matches(REMOTE_LOCATION_PATH_REGEX) || cbNetworkPath.getValue() == null || cbNetworkPath.getValue().isEmpty()) {
            try {
                // Set before the lookup so that a ServiceException can turn it back to false.
                validNetWorkPath = true;
                List<String> pathList = Utils.getPathsFromTreeNode(ServiceFactoryProducer.getServiceFactory().getAdministrationService().getRemoteDirectoryList(cbNetworkPath.getValue()));
                pathListModelList.clear();
                pathListModelList.addAll(pathList);
                // Puts the typed text back after the model is refilled, so the box keeps showing
                // it.
                cbNetworkPath.setValue(pathString);
            } catch (ServiceException e) {
                validNetWorkPath =false;
            }
        }
        return pathListModelList;
    }

    public void setPathListModelList(ListModelList<String> pathListModelList) {
        this.pathListModelList = pathListModelList;
    }


    public ListModelList<AccountType> getAccountTypeListModelList() {
        return accountTypeListModelList;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public boolean isEnableOtherAccount() {
        // True when the selected account type is OTHER_ACCOUNT, whose id is false.
        return Utils.getSingleSelectedItem(accountTypeListModelList).getId() == AccountType.OTHER_ACCOUNT.getId();
    }

    @DependsOn("pathString")
    public boolean isDisableSave() {
        // As a side effect, this copies the current path and account flag into the working copy,
        // which save later relies on.
        backupFileLocation.setDifferentLocation(cbNetworkPath.getValue());
        backupFileLocation.setUseBackupAgentAccount(Utils.getSingleSelectedItem(accountTypeListModelList).getId());
        // For the agent account, only the path and account flag are compared, because save clears
        // user and password in that case. For example, an original agent account on \\srv\a with
        // the box now showing \\srv\b gives false and enables Save. Any other account compares the
        // whole object with equals.
        if (Utils.getSingleSelectedItem(accountTypeListModelList).equals(BackupFileLocationViewModel.AccountType.AGENT_SERVICE_ACCOUNT)) {
            return backupFileLocation.getDifferentLocation().equals(originalBackupFileLocation.getDifferentLocation())
                    && Utils.getSingleSelectedItem(accountTypeListModelList).getId() == originalBackupFileLocation.isUseBackupAgentAccount();
        }
        return originalBackupFileLocation.equals(backupFileLocation);
    }

    public String getPathString() {
        return pathString;
    }

    public void setPathString(String pathString) {
        this.pathString = pathString;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) BackupFileLocationDialogListener listener,
                             @ExecutionArgParam(LOCATION_ARG) BackupFileLocation location,
                             @ExecutionArgParam(PATH_SET_ARG) Set<String> pathSet){
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        try {
            // The original stays fixed for change detection while bindings edit the second clone,
            // so the caller's object is not changed by the dialog.
            originalBackupFileLocation = location.clone();
            backupFileLocation = location.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The current location is added so that it is offered in the dropdown; the set ignores it
        // if it is already present.
        pathSet.add(backupFileLocation.getDifferentLocation());
        pathListModelList = new ListModelList<String>();
        pathListModelList.addAll(pathSet);
        pathString = backupFileLocation.getDifferentLocation();
        cbNetworkPath.setValue(backupFileLocation.getDifferentLocation());
        defaultPathListModelList = new ListModelList<String>();
        defaultPathListModelList.addAll(pathSet);

        accountTypeListModelList = new ListModelList<>();
        accountTypeListModelList.addAll(Arrays.asList(AccountType.values()));
        // Preselects the account type that matches the incoming location's flag.
        accountTypeListModelList.setSelection(Arrays.asList(AccountType.getById(location.isUseBackupAgentAccount())));

        // Filling the confirmation with the stored password lets an unchanged password pass the
        // match check in save.
        if (backupFileLocation.getPassword() != null) {
            confirmPassword = backupFileLocation.getPassword();
        }
    }

    /**
     * These commands have empty bodies; they exist so the page can trigger re-evaluation of the
     * properties named in NotifyChange.
     */
    @Command
    @NotifyChange({"enableOtherAccount", "disableSave"})
    public void checkUserCredentialsState() {
        // command only checks state
    }

    @Command
    @NotifyChange("disableSave")
    public void checkButtonState() {
        // command only checks state
    }

    @Command
    public void save(@BindingParam("comp") Window window){
        // \\srv\backup$ matches the pattern. C:\backup and a bare \\ do not, because at least one
        // backslash-led segment must follow the leading backslash.
        if (!cbNetworkPath.getValue().matches(REMOTE_LOCATION_PATH_REGEX)) {
            throw new WrongValueException(cbNetworkPath,
                    ELFunctions.getMessage("Labels.sql-safe.log-shipping-policy.location.regex-error"));
        }
        if (!validNetWorkPath) {
            throw new WrongValueException(cbNetworkPath,
                    ELFunctions.getMessage("Messages.sql-safe.network-path-cannot-be-found"));
        }
        if (Utils.getSingleSelectedItem(accountTypeListModelList).equals(AccountType.OTHER_ACCOUNT))
        {
            if (backupFileLocation.getUserName() == null
                    || backupFileLocation.getUserName().isEmpty()) {
                throw new WrongValueException(tbUserName,
                        ELFunctions.getMessage("Labels.sql-safe.no-user-name.error"));
            }
            if(backupFileLocation.getUserName().indexOf("\\")!= backupFileLocation.getUserName().lastIndexOf("\\")
                    ||backupFileLocation.getUserName().split("\\\\").length!=2 ) {
                throw new WrongValueException(tbUserName,
                        ELFunctions.getMessage("Labels.sql-safe.policy-location-credentials-d.user-name.error"));
            }
            if (backupFileLocation.getPassword() == null
                    || backupFileLocation.getPassword().isEmpty()) {
                throw new WrongValueException(tbPassword,
                        ELFunctions.getMessage("Labels.sql-safe.policy-location-credentials-d.password.error"));
            }
            if(!backupFileLocation.getPassword().equals(confirmPassword)){
                throw new WrongValueException(tbConfirmPassword,
                        ELFunctions.getMessage("Labels.sql-safe.encryption-settings-d.passwords-does-not-match"));
            }
        }

        // The test sends one path and one instance, so only the first result and its first file
        // status are read. The path becomes, for example, \\srv\backup\hardcodedFileName.txt.
        if (!Utils.getSingleSelectedItem(accountTypeListModelList).equals(AccountType.AGENT_SERVICE_ACCOUNT)) {
            TestAccessToFilesRequest request = new TestAccessToFilesRequest();
            request.setUser(backupFileLocation.getUserName());
            request.setPassword(backupFileLocation.getPassword());
            request.setFilePathList(Arrays.asList(new String(backupFileLocation.getDifferentLocation() + ENDING)));
            request.setInstanceIdList(Arrays.asList(backupFileLocation.getInstanceId()));
            try {
                List<TestAccessToFilesResult> result = ServiceFactoryProducer.getServiceFactory().getFileSystemService().testAccessToFiles(request);
                // On any status other than success, the status message is shown and the dialog
                // stays open.
                if (result.get(0).getFileStatusList().get(0).getResultId() != FileAccessStatus.SUCCESS.getId()) {
                    FileAccessStatus status = FileAccessStatus.getById(result.get(0).getFileStatusList().get(0).getResultId());
                    WebUtil.showErrorBox(new ServiceException(status.getErrorMessage()), "");
                    return;
                }
            }  catch (ServiceException e) {
                // A service failure also leaves the dialog open.
                WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-verify-access-to-files");
                return;
            }
        } else {
            // The agent account carries no credentials: the user name is set to null and the
            // password to an empty string.
            backupFileLocation.setUserName(null);
            backupFileLocation.setPassword("");
        }
        // Reached only after every check passes; the listener gets the working clone.
        listener.onOk(backupFileLocation);
        window.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window){
        // Closes without calling the listener, so the caller's location stays unchanged.
        window.detach();
    }

}
