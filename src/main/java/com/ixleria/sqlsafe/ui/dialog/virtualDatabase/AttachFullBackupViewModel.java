/*
 * Runs a modal dialog in which the user picks a managed instance, one or more backup paths and a
 * virtual database name, then starts a virtual restore from those backups. The create command
 * works in a fixed order. It validates the fields, then checks file access, which may open a
 * credentials dialog. It then polls a server task that lists the backups under the paths, analyzes
 * the backups into bundles, generates the restore model and starts the restore. When the restore
 * starts, a progress dialog opens and the caller's listener is told a database was added.
 * Impersonation credentials accepted during access checks are kept on restoreModel and reused by
 * browsing, backup listing and the restore.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.ui.dialogs.CustomMessageBox;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupDownloadTaskStatus;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.auth.Credentials;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AttachFullBackupViewModel implements BrowseForFileDialogViewModel.DialogListener, SelectInstanceViewModel.DialogListener, ProgressRestoreViewModel.DialogListener {
    private static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachFullBackup.zul";
    private static final String MESSAGEBOX_INFORMATION = "/images/info_white.svg";
    /**
     * Joins several selected paths into one string. Every split escapes it with a backslash
     * because a bare pipe is regex alternation and would split between every character; escaped,
     * "a.bak|b.bak" gives ["a.bak", "b.bak"].
     */
    public final String PATH_SEPARATOR = "|";
    private Component window;
    private String backupPath;
    private String virtualDatabaseName;
    /**
     * Starts as an empty instance, so name checks and equals calls work before the user has
     * selected one.
     */
    private ManagedInstance selectedInstance = new ManagedInstance();
    private BackupInfoListHelper backupInfoListHelper;
    private List<BackupInfoBundle> backupInfoBundleList = new ArrayList<>();
    /**
     * Until creation, this only carries impersonation credentials stored by access checks.
     * initializeRestoreModel later replaces it with the generated model, passing those credentials
     * on.
     */
    private Restore restoreModel = new Restore();

    /**
     * Checked before each poll of the backup listing task; while it is false, polling continues
     * until the task reaches an end status.
     */
    private boolean wasGetBackupsTaskCancelled;
    /**
     * Starts as an immutable empty list. The handler clears it only when it is non-empty, and
     * replaces it with the task's list when the task finishes.
     */
    private List<BackupInfo> downloadedBackups = Collections.emptyList();
    /**
     * The handler collects failures here instead of throwing them, so
     * downloadBackupsFromRemoteInstance can report the first one and still return whatever backups
     * were listed.
     */
    private List<Exception> exceptionsDuringDownload = new ArrayList<>();
    private BackupPreferences defaultBackupPreferences;
    /**
     * When true, the access checks test the typed path itself rather than its children. onBrowse
     * sets it around its own checkAccess call.
     */
    private boolean checkAccessForDirectory = false;

    @Wire
    private Textbox selectedInstanceTb;

    @Wire
    private Textbox backupPathTb;

    @Wire
    private Textbox vdbNameTb;
    FileLocationCredentials credentials = new FileLocationCredentials();
    /**
     * Result of the latest access check or credentials dialog. checkAccess and onBrowse raise a
     * field error on the path textbox while it is false.
     */
    private boolean credsOkToProceed = true;

    public interface DialogListener {
        /**
         * Receives true once a virtual restore has been started, and whatever value
         * ProgressRestoreViewModel later reports back.
         */
        void addVirtualDB(boolean addVirtualDatabase);
    }

    private DialogListener listener;

    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";

    /**
     * The listener reaches afterCompose through the execution argument map under
     * DIALOG_LISTENER_ARG.
     */
    public static void show(AttachFullBackupViewModel.DialogListener listener) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(AttachFullBackupViewModel.DIALOG_LISTENER_ARG, listener);
        Window window = (Window) Executions.createComponents(AttachFullBackupViewModel.ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component window,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) AttachFullBackupViewModel.DialogListener listener) {
        // The window is kept so close and closeWithoutConfirmation can detach it, and
        // downloadBackupsFromRemoteInstance can reach the desktop's currentProduct attribute.
        this.window = window;
        Selectors.wireComponents(window, this, false);
        this.listener = listener;
        try {
            // The impersonation account in these preferences is the first fallback when
            // unauthenticated access fails. If loading fails, an error box is shown and the field
            // stays null.
            defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-default-backup-options");
        }
        // Routes the window's own close button through the confirming close. Stopping propagation
        // keeps the window open unless the user confirms.
        window.addEventListener("onClose", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                close();
                event.stopPropagation();
            }
        });
    }

    /**
     * Validation and checkAccess abort the command by throwing WrongValueException, which ZK shows
     * next to the offending textbox. The dialog closes only when the restore has actually started.
     */
    @Command
    public void onCreate() {
        validateEmptyValues();
        checkAccess();
        if (createVirtualDatabaseRestore())
            closeWithoutConfirmation();
    }

    /**
     * Reads the textbox text rather than the backupPath field. By default it tests access to the
     * children of each path without credentials, then with the default impersonation account
     * through checkAccessAndOpenDialog, which opens the credentials dialog if that also fails.
     * With an empty path no test runs and credsOkToProceed keeps its previous value.
     */
    private void checkAccess() {
        List<String> files = new ArrayList<>();
        if (backupPathTb.getText() != "" && backupPathTb.getText() != null) {
            List<String> fileNames = new ArrayList<String>(Arrays.asList(backupPathTb.getText().split("\\" + PATH_SEPARATOR)));
            if (fileNames != null && !fileNames.isEmpty()) {
                files.addAll(fileNames);
            }
        }
        // The single instance id is wrapped in a list because FileLocationCredentials takes ids as
        // a list.
        List<Long> instanceId = new ArrayList<>();
        instanceId.add((long) selectedInstance.getInstanceId());
        if (files != null && !files.isEmpty() && instanceId != null && !instanceId.isEmpty()) {
            FileLocationCredentials credentials = new FileLocationCredentials();
            credentials.setFileName(files);
            credentials.setInstanceId(instanceId);

            // In directory mode the children test is skipped. A path whose directory is reachable
            // without credentials passes straight away; otherwise the default impersonation
            // account is tried.
            if (checkAccessForDirectory || FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
                if (checkAccessForDirectory && !FileAccess.isDirectoryAccessPossible(credentials)) {
                    credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                    credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                    checkAccessAndOpenDialog(credentials, null);
                } else {
                    credsOkToProceed = true;
                }
            } else {
                credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                checkAccessAndOpenDialog(credentials, null);
            }
        }
        // The flag may have just been cleared by checkAccessAndOpenDialog, or earlier by a
        // cancelled credentials dialog.
        if (!credsOkToProceed)
            throw new WrongValueException(backupPathTb, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
    }

    /**
     * Repeats the access test with the given credentials. x is null on the first attempt from
     * checkAccess, and then a failure opens the credentials dialog. x is the open credentials
     * window when retrying from its OK button, and then a failure leaves that window open showing
     * its message. On success it detaches any window and stores the credentials on restoreModel
     * for browsing, listing and the restore.
     */
    public void checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {

        if (checkAccessForDirectory || FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
            if (checkAccessForDirectory && !FileAccess.isDirectoryAccessPossible(credentials)) {
                credsOkToProceed = false;
                if (x == null) {
                    FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
                }
            } else {
                credsOkToProceed = true;
                if (x != null)
                    x.detach();
                restoreModel.setImpersonationUserName(credentials.getUserName());
                restoreModel.setImpersonationPassword(credentials.getPassword());
            }
        } else {
            credsOkToProceed = false;
            if (x == null) {
                FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
        }
    }

    /**
     * Handles the credentials dialog opened by checkAccessAndOpenDialog.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
        @Override
        public void onOk(FileLocationCredentials _credentials, Window x) {
            ((Label) x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
            ((Label) x.getFellow("displayMessageText")).applyProperties();
            checkAccessAndOpenDialog(_credentials, x);

        }

        @Override
        public void onCancel(FileLocationCredentials credentials) {
            // Keeps the flag false, so a later check that runs no test still raises the
            // authorization error.
            credsOkToProceed = false;
            WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
        }
    };

    @Command
    public void onCancel() {
        close();
    }

    /**
     * An empty path opens the local file browser. Otherwise the typed directory is checked for
     * access, and remote browsing opens on the selected instance at that path. The stored
     * impersonation credentials are passed when any are held, with the password passed through
     * EncryptionHelper.quickEncrypt.
     */
    @Command
    public void onBrowse() {

        backupPathTb.clearErrorMessage();
        if (backupPathTb.getText().trim().isEmpty()) {
            BrowseForFileDialogViewModel.show(this, true);
        } else {

            // Makes checkAccess test the typed directory itself instead of its children for this
            // call.
            checkAccessForDirectory = true;
            checkAccess();
            checkAccessForDirectory = false;
            String userName = restoreModel.getImpersonationUserName();
            String password = restoreModel.getImpersonationPassword();

            if (!credsOkToProceed)
                throw new WrongValueException(backupPathTb, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
            // Both are null when no impersonation credentials have been stored, for example when
            // the directory was reachable without them.
            if (userName == null && password == null) {
                BrowseForFileDialogViewModel.showForRemoteInstance(this, true, selectedInstance.getInstanceId(), backupPathTb.getText());
            } else {
                try {
                    BrowseForFileDialogViewModel.showForRemoteInstance(this, true, selectedInstance.getInstanceId(), backupPathTb.getText(), userName,
                            EncryptionHelper.quickEncrypt(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Command
    public void onSelect() {
        SelectInstanceViewModel.show(this, selectedInstance);
    }

    /**
     * Joins the chosen paths with the separator and trims the trailing one. For example, ["a.bak",
     * "b.bak"] builds "a.bak|b.bak|" and becomes "a.bak|b.bak". An empty list yields "". The
     * notify change refreshes the bound textbox.
     */
    @Override
    public void onBrowseOk(List<String> backupPathsList) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String backupPath : backupPathsList) {
            stringBuilder.append(backupPath);
            stringBuilder.append(PATH_SEPARATOR);
        }
        if (stringBuilder.length() != 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        backupPath = stringBuilder.toString();
        BindUtils.postNotifyChange(null, null, this, "backupPath");
    }

    @Override
    public void onOkSelectInstance(ManagedInstance newSelectedInstance) {
        // A different instance clears the path and name, since the paths were chosen on the old
        // instance. Reselecting an equal instance keeps them.
        if (!selectedInstance.equals(newSelectedInstance)) {
            selectedInstance = newSelectedInstance;
            backupPath = "";
            virtualDatabaseName = "";
            BindUtils.postNotifyChange(null, null, this, "backupPath");
            BindUtils.postNotifyChange(null, null, this, "virtualDatabaseName");
            BindUtils.postNotifyChange(null, null, this, "selectedInstance");
        }
    }

    /**
     * Recomputed whenever selectedInstance is notified. Browsing stays disabled until an instance
     * with a non-empty name is chosen.
     */
    @DependsOn("selectedInstance")
    public boolean isBrowseDisabled() {
        return StringUtils.isEmpty(selectedInstance.getName());
    }

    private void close() {
        // The window is detached only after the user confirms; clearBusy first removes any busy
        // overlay.
        if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.are-you-sure-you-want-to-cancel"), ELFunctions.getMessage("Labels.sql-safe.cancel"))) {
            Clients.clearBusy();
            window.detach();
        }
    }

    private void closeWithoutConfirmation() {
        if (window != null) {
            window.detach();
        }
    }

    /**
     * Checks the instance, then the path, then the name, and throws at the first one missing, so
     * only one field error shows at a time. A check is skipped when its textbox was not wired.
     */
    private void validateEmptyValues() {
        if ((selectedInstance.getName() == null || selectedInstance.getName().isEmpty()) && selectedInstanceTb != null) {
            throw new WrongValueException(selectedInstanceTb, ELFunctions.getMessage("Labels.sql-safe.instance-name-is-required-warning"));

        } else if ((backupPath == null || backupPath.trim().isEmpty()) && backupPathTb != null) {
            throw new WrongValueException(backupPathTb, ELFunctions.getMessage("Labels.sql-safe.backup-filename-must-be-entered"));
        } else if ((virtualDatabaseName == null || virtualDatabaseName.trim().isEmpty()) && vdbNameTb != null) {
            throw new WrongValueException(vdbNameTb, ELFunctions.getMessage("Labels.sql-safe.database-name-is-required-warning"));
        }
    }

    /**
     * Returns true only when the restore was started. An empty bundle list shows an error. If any
     * bundle needs a password, it returns false without starting anything.
     */
    private boolean createVirtualDatabaseRestore() {
        boolean wasOperationSuccessful = false;
        initializeBackupInfoBundleList();
        if (backupInfoBundleList == null || backupInfoBundleList.isEmpty()) {
            WebUtil.showErrorBoxWithTitle("Labels.sql-safe.ixleria-sql-virtual-database", "Labels.sql-safe.at-least-one-valid-full-backup-data-set-must-exist");
        } else {
            if (!isPasswordRequired()) {
                initializeRestoreModel();
                wasOperationSuccessful = startVirtualRestore();
            }
        }
        return wasOperationSuccessful;
    }

    /**
     * Must run before isPasswordRequired, which reads the bundles from the helper created here.
     * Only the checked bundles are kept for the restore.
     */
    private void initializeBackupInfoBundleList() {
        List<BackupInfo> backupsInfo = downloadBackupsFromRemoteInstance();
        backupInfoListHelper = new BackupInfoListHelper();
        backupInfoListHelper.analyze(backupsInfo, selectedInstance.getInstanceId(), true);
        backupInfoBundleList = backupInfoListHelper.getCheckedBackupBundles();
    }

    private List<BackupInfo> downloadBackupsFromRemoteInstance() {
        try {
            // Reads the current product from the desktop attribute and the session user's
            // credentials, both needed by every service call the handler makes.
            Product currentProduct = (Product) window.getPage().getDesktop().getAttribute("currentProduct");
            Credentials credentials = SessionUtil.getCurrentUserCredentials();

            List<BackupInfo> result = new ArrayList<>();
            EventListener<Event> downloadBackupsTaskHandler = new DownloadBackupsTaskHandler(credentials, currentProduct);

            // Calls the handler directly on this request thread rather than posting an event. The
            // call blocks while the task is polled, and the empty event is never read.
            downloadBackupsTaskHandler.onEvent(new Event(""));

            // Only the first collected exception is shown; the listed backups are still returned.
            if (CollectionUtils.isNotEmpty(exceptionsDuringDownload)) {
                WebUtil.showErrorBox(true, exceptionsDuringDownload.get(0), "Labels.sql-safe.failed-to-databases");
            }

            if (CollectionUtils.isNotEmpty(downloadedBackups)) {
                result.addAll(downloadedBackups);
            }
            return result;
        } catch (Exception e) {
            // Exceptions other than the recorded ServiceExceptions, such as an interrupted sleep,
            // escape as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the server-side task that lists backups under the chosen paths, then polls it every
     * two seconds until it ends.
     */
    private class DownloadBackupsTaskHandler implements EventListener<Event> {

        private Credentials credentials;
        private Product currentProduct;

        public DownloadBackupsTaskHandler(Credentials credentials, Product currentProduct) {
            this.credentials = credentials;
            this.currentProduct = currentProduct;
        }

        @Override
        public void onEvent(Event event) throws Exception {
            // Resets the shared results from any previous run before starting a new task.
            exceptionsDuringDownload.clear();
            try {
                if (CollectionUtils.isNotEmpty(downloadedBackups)) {
                    downloadedBackups.clear();
                }
                String guid = "";
                String userName = restoreModel.getImpersonationUserName();
                String password = restoreModel.getImpersonationPassword();
                // Credentials are sent only when both name and password are stored, with the
                // password passed through quickEncrypt. Otherwise empty strings are sent.
                if (userName != null && password != null) {
                    guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(currentProduct, credentials,
                            selectedInstance.getInstanceId(), Arrays.asList(backupPath.split("\\" + PATH_SEPARATOR)), userName, EncryptionHelper.quickEncrypt(password));
                } else {
                    guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(currentProduct, credentials,
                            selectedInstance.getInstanceId(), Arrays.asList(backupPath.split("\\" + PATH_SEPARATOR)), "", "");
                }

                // Poll the task status until it finishes, fails or is cancelled
                while (!wasGetBackupsTaskCancelled) {

                    BackupInfoWrapper downloadResult = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().getBackupsFromFolder(currentProduct,
                            credentials, guid);
                    BackupDownloadTaskStatus currentStatus = downloadResult.getTaskStatus();
                    // FINISHED stores the listed backups and returns. FAILED and CANCELLED become
                    // a ServiceException that is recorded below. Any other status waits 2000 ms
                    // and polls again.
                    switch (currentStatus) {
                        case FINISHED:
                            downloadedBackups = downloadResult.getDownloadedBackups();
                            return;
                        case FAILED:
                        case CANCELLED:
                            throw new ServiceException("The Azure Download Task didn't complete with the following error: " + downloadResult.getErrorMessage());
                        default:
                            Thread.currentThread();
                            Thread.sleep(2000L);
                            break;
                    }
                }
            } catch (ServiceException e) {
                // Only ServiceExceptions are recorded; other exceptions propagate to
                // downloadBackupsFromRemoteInstance.
                exceptionsDuringDownload.add(e);
            }
        }
    }

    /**
     * Builds arguments for an information message box: a title, three message lines, a single
     * Cancel button and the info icon.
     */
    private Map<String, Object> prepareParamsForGetBackupsInProgressWindow() {
        Map<String, Object> result = new HashMap<String, Object>();

        result.put("title", com.ixleria.server.web.ELFunctions.getLabel("Labels.download-backups-in-progress-title"));
        List<String> messageList = new ArrayList<String>();
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.fetch-directory-content-in-progress-message-1"));
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.window-closed-automatically-after-operation"));
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.press-button-to-cancel-operation"));

        result.put("messageList", messageList);
        result.put("buttonList", Collections.singletonList(CustomMessageBox.UserResponse.CANCEL));
        result.put("iconURL", MESSAGEBOX_INFORMATION);

        return result;
    }

    private void initializeRestoreModel() {
        // Generates the full restore model from the checked bundles, the instance, the name and
        // the stored impersonation credentials, replacing restoreModel.
        RestoreModelGenerator restoreModelGenerator = new RestoreModelGenerator(backupInfoBundleList, selectedInstance, virtualDatabaseName, null,
                restoreModel.getImpersonationUserName(), restoreModel.getImpersonationPassword());
        restoreModelGenerator.generateRestoreModel();
        restoreModel = restoreModelGenerator.getRestoreModel();
    }

    private boolean startVirtualRestore() {
        try {
            // An empty result from checkServerState is taken to mean the instance is usable.
            // Otherwise an error naming the instance is shown and false is returned.
            if (ServiceFactoryProducer.getServiceFactory().getInstancesService().checkServerState(selectedInstance.getInstanceId()).isEmpty()) {
                // Starting the restore returns task ids. The progress dialog uses them, and this
                // object is its listener, so its later result is forwarded through addVirtualDB.
                List<String> guids = ServiceFactoryProducer.getServiceFactory().getRestoreService().startVirtualRestoreDatabase(restoreModel);
                ProgressRestoreViewModel.show(this, selectedInstance, virtualDatabaseName, guids);
                listener.addVirtualDB(true);
                return true;
            } else {
                WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.ixleria-sql-virtual-database"),
                        ELFunctions.getMessageWithParams("Labels.sql-safe.problems-during-connection-to-instance", selectedInstance.getName()));
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.ixleria-sql-virtual-database"), Utils.getErrorMessage(e));
        }
        return false;
    }

    private boolean isPasswordRequired() {
        // Looks at all bundles, not only the checked ones, and returns true at the first that
        // needs a password.
        for (BackupInfoBundle backupInfoBundle : backupInfoListHelper.getAllBackupBundles()) {
            if (backupInfoBundle.isPasswordRequired())
                return true;
        }
        return false;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getDialogHelpLink() {
        return "https://help.example/x/7x6LCQI";
    }

    public ManagedInstance getSelectedInstance() {
        return selectedInstance;
    }

    public void setSelectedInstance(ManagedInstance selectedInstance) {
        this.selectedInstance = selectedInstance;
    }

    public String getVirtualDatabaseName() {
        return virtualDatabaseName;
    }

    public void setVirtualDatabaseName(String virtualDatabaseName) {
        this.virtualDatabaseName = virtualDatabaseName;
    }

    /**
     * Forwards the progress dialog's result to the listener that opened this dialog.
     */
    @Override
    public void addVirtualDB(boolean b) {
        if (b)
            listener.addVirtualDB(true);
        else
            listener.addVirtualDB(false);
    }
}
