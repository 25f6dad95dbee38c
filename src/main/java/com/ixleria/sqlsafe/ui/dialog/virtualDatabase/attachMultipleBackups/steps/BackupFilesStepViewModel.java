/*
 * Runs the first page of a wizard that gathers backup files for one selected instance and turns
 * them into a shared list model of backup bundles. The user picks an instance, enters
 * pipe-separated paths or browses for them, and the code checks file access, falling back to the
 * default impersonation account and then to a credentials dialog. It then fetches backup details
 * through a background task that it polls while a cancellable progress window is shown. Accepted
 * credentials, the selected instance and the bundle list are kept on the wizard entity for the
 * later steps. Validation also collects passwords for encrypted backups before the wizard can move
 * on.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps;

import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.ui.dialogs.CustomMessageBox;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupDownloadTaskStatus;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.BackupInfoListHelper;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.EncryptedBackupViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.SelectInstanceViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsWizardTab;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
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
import org.apache.http.auth.Credentials;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Also acts as the callback target for the file browser, instance picker and encryption password
 * dialogs, so their results arrive through the listener methods below.
 */
public class BackupFilesStepViewModel extends AttachMultipleBackupsBaseStepViewModel implements BrowseForFileDialogViewModel.DialogListener, SelectInstanceViewModel.DialogListener, EncryptedBackupViewModel.DialogListener {

    public static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/backupFilesView.zul";
    private static final String CONFIRMATION_DIALOG_URL = "/dialogs/confirmationDialog.zul";
    private static final String MESSAGE_BOX_INFORMATION = "/images/info_white.svg";
    /**
     * Session-scoped queue name, so the background fetch is tied to the current user's session.
     */
    private static final String GET_BACKUPS_EVENT_QUEUE = "getBackupsEventQueue";

    private static final String SELECTED_INSTANCE_FIELD_NAME = "selectedInstance";
    private static final String BACKUPS_INFO_MODEL_FIELD_NAME = "backupsInfoModel";
    private static final String ENCRYPTION_BUTTON_DISABLED_FIELD_NAME = "encryptionButtonDisabled";

    /**
     * Both buttons start disabled because nothing is selected when the step opens;
     * onBackupSelected and doRemoveBackup update them.
     */
    private boolean encryptionButtonDisabled = true;

    private boolean removeButtonDisabled = true;

    /**
     * Looked up with auto-create enabled, so the queue exists the first time this view model is
     * built in a session.
     */
    private final EventQueue<Event> getBackupsEventQueue = EventQueues.lookup(GET_BACKUPS_EVENT_QUEUE, EventQueues.SESSION, true);
    private Window getBackupsInProgressWindow;
    /**
     * Set to true after the modal wait ends, whether the user cancelled or the task finished; it
     * stops the polling loop and stops the callback from copying late results.
     */
    private boolean wasGetBackupsTaskCancelled;
    /**
     * Set by the queue callback only, so after the modal wait it tells a finished fetch apart from
     * a cancelled one.
     */
    private boolean fetchTaskCompleted;
    /**
     * Written by the background handler and read by the queue callback; replaced with the task's
     * list on FINISHED.
     */
    private List<BackupInfo> fetchedBackupsInfo = Collections.emptyList();
    private List<Exception> exceptionsDuringFetchBackupsInfo = new ArrayList<>();
    
    FileLocationCredentials credentials = new FileLocationCredentials();
    /**
     * Outcome of the last access check; checkAccess and the credentials dialog listener both
     * update it, and onAddClick and onBrowseClick refuse to go on while it is false.
     */
    private boolean credsOkToProceed = true;
    /**
     * True only while onBrowseClick runs checkAccess, which switches both access checks from the
     * children of the given paths to the directory itself.
     */
    private boolean checkAccessForDirectory = false;

    /**
     * Loaded in onShow; its impersonation account is the first fallback when the current user
     * cannot reach the files.
     */
    private BackupPreferences defaultBackupPreferences;

    /**
     * Falls back to an empty string until the helper has analysed backups with database info, so
     * the bound label shows nothing instead of failing.
     */
    @DependsOn(BACKUPS_INFO_MODEL_FIELD_NAME)
    public String getInstanceName() {
        if (getBackupInfoHelper() != null && getBackupInfoHelper().getDbBackupInfo() != null) {
            return getBackupInfoHelper().getDbBackupInfo().getInstanceName();
        }
        return "";
    }

    @DependsOn(BACKUPS_INFO_MODEL_FIELD_NAME)
    public String getDbName() {
        if (getBackupInfoHelper() != null && getBackupInfoHelper().getDbBackupInfo() != null) {
            return getBackupInfoHelper().getDbBackupInfo().getDatabaseName();
        }
        return "";
    }

    public ListModelList<BackupInfoBundle> getBackupsInfoModel() {
        return getEntity().getBackupsInfoModel();
    }

    /**
     * Index 1 matches isFirst returning true: this tab comes first in the wizard.
     */
    @Override
    public WizardTab getTab() {
        return new AttachMultipleBackupsWizardTab(ELFunctions.getLabel("Labels.sql-safe.backup-files"), this, 1);
    }

    @Override
    public boolean isFirst() {
        return true;
    }

    @Override
    public String getNextStepZul() {
        return "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/pointInTimeView.zul";
    }

    /**
     * Decides whether the given credentials can reach the files. In directory mode only directory
     * access is checked; otherwise access to the children is checked. On success it detaches the
     * credentials dialog x, if given, and stores the user name and password on the wizard entity.
     * On failure it opens a new credentials dialog only when x is null, so an already open dialog
     * stays on screen instead of stacking another.
     */
    public boolean checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {
        if(checkAccessForDirectory || FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
            // In directory mode the outer condition skips the children check, so this is the only
            // test that applies.
            if(checkAccessForDirectory && !FileAccess.isDirectoryAccessPossible(credentials)) {
                credsOkToProceed = false;
                if(x == null) {
                    FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
                }
                return false;
            } else {
                credsOkToProceed = true;
                if(x!=null) {
                    x.detach();
                }
                // Stored credentials are read later by onBrowseClick and by the fetch handler,
                // which both choose the impersonated variant of their calls when the credentials
                // are present.
                getEntity().setImpersonationUserName(credentials.getUserName());
                getEntity().setImpersonationPassword(credentials.getPassword());
                return true;
            }
        } else {
            // Reached only outside directory mode when children access fails.
            credsOkToProceed = false;
            if(x == null) {
                FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
            return false;
        }
    }

    /**
     * Handles the credentials dialog opened by checkAccessAndOpenDialog.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
        // The failure message is written into the dialog before the check runs: if the check
        // succeeds the dialog is detached and the message is never seen; if it fails the same
        // dialog stays open showing it.
        @Override
        public void onOk(FileLocationCredentials _credentials, Window x) {
            ((Label)x.getFellow("displayMessageText"))
              .setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
            ((Label)x.getFellow("displayMessageText")).applyProperties();
            checkAccessAndOpenDialog(_credentials, x);
        }

        // Cancelling leaves the step without access, so the next Add or Browse attempt is refused
        // until access succeeds.
        @Override
        public void onCancel(FileLocationCredentials credentials) {
            credsOkToProceed = false;
            WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
        }
    };

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.backup-files-tips");
    }

    /**
     * Hides the wizard's Save button on this step, then loads the default backup preferences; if
     * loading fails an error box is shown and the field keeps its previous value.
     */
    @Override
    public void onShow(AttachMultipleBackupsModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        getParentWizardViewModel().getSaveButton().setVisible(false);
        try {
            defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-default-backup-options", new Object[]{});
        }
    }
    
    /**
     * Only in edit mode: pre-fills from the saved restore and notifies the selected instance so
     * isBrowseDisabled is evaluated again.
     */
    @Command
    public void onCreateStepLayout() {
        if (getParentWizardViewModel().isEditable()) {
            fillDataForEditMode();
            BindUtils.postNotifyChange(null, null, this, SELECTED_INSTANCE_FIELD_NAME);
        }
    }

    @Wire
    private Textbox backupFilePathTb;
    /**
     * With an empty path field it opens the plain file browser. With a path it checks directory
     * access first, then browses that path on the selected instance, passing the impersonation
     * account when one was stored.
     */
    @Command
    public void onBrowseClick() {
        backupFilePathTb.clearErrorMessage();
        if(backupFilePathTb.getText().trim().isEmpty()) {
            BrowseForFileDialogViewModel.show(this, true);
        }
        else {
            // The flag is reset right after the check so that later checkAccess calls from
            // onAddClick test children access again.
            checkAccessForDirectory = true;
            checkAccess();
            checkAccessForDirectory = false;
            String userName = getEntity().getImpersonationUserName();
            String password = getEntity().getImpersonationPassword();
            // Marks the path textbox with an authorization error instead of opening the browser.
            if(!credsOkToProceed) {
                throw new WrongValueException(backupFilePathTb, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
            }
            // No stored impersonation means the access check passed with the current user, so the
            // browser needs no extra credentials.
            if(userName == null && password == null) {
                BrowseForFileDialogViewModel.showForRemoteInstance(this, true, getSelectedInstance().getInstanceId(), backupFilePathTb.getText());
            }
            else {
                try {
                    // The password is passed only in the form returned by
                    // EncryptionHelper.quickEncrypt.
                    BrowseForFileDialogViewModel.showForRemoteInstance(this, true, getSelectedInstance().getInstanceId(), backupFilePathTb.getText(), userName, EncryptionHelper.quickEncrypt(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pipe-separated list of backup paths, for example "a.bak|b.bak"; cleared when the selected
     * instance changes.
     */
    private String backupPaths = ""; 
    
    @Command
    public void onSelectClick() {
        SelectInstanceViewModel.show(this, getSelectedInstance());
    }

    /**
     * Splits the path string, checks access, and fetches the backups; the textbox is emptied only
     * after a fetch was started.
     */
    @Command
    public void onAddClick() {
        // Splitting an empty string yields one empty element, so the size test never fails and the
        // isEmpty check is what rejects empty input; "a.bak|b.bak" becomes two paths.
        List<String> backupPathsList = Arrays.asList(backupPaths.split("\\|"));
        if (!backupPaths.isEmpty() && backupPathsList.size() != 0) {
            checkAccess();
            if (!credsOkToProceed) {
                return;
            }
            startBackupsListActionsFlow(backupPathsList);
            backupFilePathTb.setValue("");
        } else {
            throw new WrongValueException(backupFilePathTb, ELFunctions.getMessage("Labels.sql-safe.filename-must-be-entered"));
        }
    }

    /**
     * Rebuilds the step from a saved restore: target instance, first chosen database name,
     * description, then the backups from every saved file location.
     */
    private void fillDataForEditMode() {
        Restore restore = getModelForEditMode();
        // A failed load has already shown an error and closed the wizard, so nothing is filled in.
        if (restore == null) {
            return;
        }

        getEntity().setSelectedInstance(extractInstance(restore));
        getEntity().setDbName(restore.getChoosedDatabases().get(0).getName());
        getEntity().setDescription(restore.getDescription());

        startBackupsListActionsFlow(extractFileName(restore));
    }

    /**
     * Shared path for Add, Browse and edit mode: fetch, then analyse and publish the result. A
     * null result means the user cancelled the fetch and is ignored quietly; an empty result from
     * a completed fetch is reported as bad file input.
     */
    private void startBackupsListActionsFlow(List<String> backupPathsList) {
        List<BackupInfo> backupInfoList = fetchBackupsForInstance(getSelectedInstance().getInstanceId(), backupPathsList);
        if (CollectionUtils.isEmpty(backupInfoList) && fetchTaskCompleted) {
            WebUtil.showErrorBox(true,
              ELFunctions.getMessage("Labels.sql-safe.no-backups-could-be-added-please-validate-the-filename-input"));
            return;
        } else if(backupInfoList == null) {
            return;
        }
        // The helper merges the new backups with any already analysed for this instance, and the
        // model is then rebuilt from the helper's list.
        getBackupInfoHelper().analyze(backupInfoList, getSelectedInstance().getInstanceId());
        this.initBackupsInfoModel();
    }

    /**
     * Builds a new multi-select model from the helper's bundles and stores it on the wizard
     * entity, then notifies every getter that depends on backupsInfoModel.
     */
    private void initBackupsInfoModel() {
        ListModelList<BackupInfoBundle> backupsInfoModel = new ListModelList<>(getBackupInfoHelper().getBackupInfoList());
        backupsInfoModel.setMultiple(true);
        getEntity().setBackupsInfoModel(backupsInfoModel);
        BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);
    }

    /**
     * Returns null after showing an error and closing the wizard without confirmation when the
     * service call fails.
     */
    private Restore getModelForEditMode() {
        try {
            return ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().getVirtualRestoreWithDifferentOptions(getParentWizardViewModel().getWizardEntityId());

        } catch (ServiceException e) {
            WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.ixleria-sql-virtual-database"), Utils.getErrorMessage(e));
            getParentWizardViewModel().closeWithoutConfirmation();
        }
        return null;
    }

    /**
     * Looks up managed instances filtered by the restore's target instance id and takes the first
     * result; a service failure is rethrown unchecked.
     */
    private ManagedInstance extractInstance(Restore restore) {
        Map<String, Object> filterRequest = new HashMap<>();
        filterRequest.put("InstanceId", restore.getTargetInstanceId());
        try {
            List<ManagedInstance> instanceList = ServiceFactoryProducer.getServiceFactory().getInstancesService().getManagedInstances(filterRequest);
            return instanceList.get(0);

        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the master path and every child path of each backup location into one flat list for
     * the fetch.
     */
    private List<String> extractFileName(Restore restore) {
        List<String> result = new ArrayList<>();
        List<BackupLocation> backupLocationList = restore.getBackupsSource().getFiles();
        for (BackupLocation bl : backupLocationList) {
            result.add(bl.getMasterPath());
            bl.getChildPathsMap().entrySet().iterator();
            result.addAll(bl.getChildPathsMap().values());
        }
        return result;
    }

    @Override
    public void onBrowseOk(List<String> paths) {
        startBackupsListActionsFlow(paths);
    }

    /**
     * Acts only when the instance actually changes: backups already analysed for the old instance,
     * the path text and the list model are all reset, so backups from two instances are never
     * mixed.
     */
    @Override
    public void onOkSelectInstance(ManagedInstance selectedInstance) {
        ManagedInstance currentInstance = getEntity().getSelectedInstance();
        if (currentInstance == null || currentInstance.getInstanceId() != selectedInstance.getInstanceId()) {
            getEntity().setSelectedInstance(selectedInstance);
            resetBackupInfoHelper();
            backupPaths = "";
            BindUtils.postNotifyChange(null, null, this, SELECTED_INSTANCE_FIELD_NAME);
            this.initBackupsInfoModel();
        }
    }

    /**
     * Removes the selected bundles through the helper, then refills the same model object from the
     * helper's list so bindings keep pointing at it.
     */
    private void doRemoveBackup() {
        ListModelList<BackupInfoBundle> backupsInfoModel = getEntity().getBackupsInfoModel();
        getBackupInfoHelper().removeBackups(backupsInfoModel.getSelection()
          .toArray(new BackupInfoBundle[backupsInfoModel.getSelection().size()]));
        backupsInfoModel.clear();
        backupsInfoModel.addAll(getBackupInfoHelper().getBackupInfoList());

        // Once the last bundle is gone the helper is reset, so the next add starts from an empty
        // analysis.
        if(backupsInfoModel.size() == 0) {
            resetBackupInfoHelper();
        }
        encryptionButtonDisabled = !hasSelectedEncryption(backupsInfoModel);
        BindUtils.postNotifyChange(null, null, this, ENCRYPTION_BUTTON_DISABLED_FIELD_NAME);
        BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);
    }

    /**
     * True when any selected bundle is striped; an empty selection gives false.
     */
    private boolean hasSelectedEncryption(ListModelList<BackupInfoBundle> backupsInfoModel) {
        if (backupsInfoModel.getSelection().size() > 0) {
            for (BackupInfoBundle bib : backupsInfoModel.getSelection()) {
                if (bib.isStriped()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removal happens only after the user confirms.
     */
    @Command
    public void onRemove() {
        if(WebUtil.showConfirmationBoxWithIcon(
          ELFunctions.getMessage("Labels.sql-safe.are-you-sure-you-want-to-remove-the-selected-files"),
          ELFunctions.getMessage("Labels.sql-safe.notifications"))) {
            doRemoveBackup();
        }
    }

    /**
     * The encryption button needs exactly one selected bundle that is encrypted; the remove button
     * needs at least one. Example: two encrypted bundles selected gives encryption disabled and
     * remove enabled.
     */
    @Command
    public void onBackupSelected() {
        ListModelList<BackupInfoBundle> backupsInfoModel = getEntity().getBackupsInfoModel();
        encryptionButtonDisabled = true;
        if (backupsInfoModel.getSelection().size() == 1) {
            BackupInfoBundle bib = Utils.getSingleSelectedItem(backupsInfoModel);
            encryptionButtonDisabled = !bib.isEncrypted();
        }
        removeButtonDisabled = backupsInfoModel.getSelection().size() < 1;
        BindUtils.postNotifyChange(null, null, this, ENCRYPTION_BUTTON_DISABLED_FIELD_NAME);
        BindUtils.postNotifyChange(null, null, this, "removeButtonDisabled");
    }

    /**
     * Relies on onBackupSelected having enabled the button only for a single selection.
     */
    @Command
    public void onEncryptionSettings() {
        BackupInfoBundle bib = Utils.getSingleSelectedItem(getEntity().getBackupsInfoModel());
        EncryptedBackupViewModel.show(this, bib);
    }

    @Override
    public void onOkEncryptedBackup(BackupInfoBundle backupInfoBundle, String password, boolean forAllEncryptedBackups) {
        applyPassword(backupInfoBundle, password, forAllEncryptedBackups);
    }

    @Override
    public void onCancelEncryptedBackup(BackupInfoBundle backupInfoBundle) {
        //do nothing
    }

    /**
     * With forAllEncryptedBackups the password goes to every encrypted bundle in the model, not
     * only to the one the dialog was opened for; otherwise only that bundle changes.
     */
    private void applyPassword(BackupInfoBundle backupInfoBundle, String password, boolean forAllEncryptedBackups) {
        if (forAllEncryptedBackups) {
            for (BackupInfoBundle bib : getBackupsInfoModel()) {
                if (bib.isEncrypted()) {
                    bib.setEncryptionPassword(password);
                }
            }
        } else {
            backupInfoBundle.setEncryptionPassword(password);
        }
        BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);
    }

    private List<BackupInfo> getBackupInfoList(List<String> backupPathsList) {
        try {
            return ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().getBackupsFromFolder(getSelectedInstance().getInstanceId(), backupPathsList);

        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Browsing stays disabled until the selected instance has a non-empty name.
     */
    @DependsOn(SELECTED_INSTANCE_FIELD_NAME)
    public boolean isBrowseDisabled() {
        return getSelectedInstance().getName() == null || getSelectedInstance().getName().isEmpty();
    }

    public boolean isEncryptionButtonDisabled() {
        return encryptionButtonDisabled;
    }

    public boolean isRemoveButtonDisabled() {
        return removeButtonDisabled;
    }

    /**
     * Blocks the step when no backup was added. Otherwise it opens a password dialog for each
     * encrypted bundle still needing one, then builds the list again; any bundle still without a
     * password is listed in an error box and the step stays invalid.
     */
    @Override
    public boolean isValid() {
        if (getEntity().getBackupsInfoModel() == null || getEntity().getBackupsInfoModel().size() == 0) {
            WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error", "Labels.sql-safe.at-least-one-backup-file-must-be-added");
            return false;
        } else {
            for (BackupInfoBundle bib : extractEncryptedWithoutPass()) {
                // Checked again at each bundle's turn, since an earlier dialog may have set the
                // password on all encrypted backups at once.
                if (!bib.isPasswordRequired()) continue;
                EncryptedBackupViewModel.show(new EncryptedBackupViewModel.DialogListener() {
                    @Override
                    public void onOkEncryptedBackup(BackupInfoBundle backupInfoBundle, String password, boolean forAllEncryptedBackups) {
                        applyPassword(backupInfoBundle, password, forAllEncryptedBackups);
                    }

                    @Override
                    public void onCancelEncryptedBackup(BackupInfoBundle backupInfoBundle) {
                        //do nothing
                    }
                }, bib);
            }
            // Extracted again because the dialogs above may have supplied passwords.
            List<BackupInfoBundle> encryptedWithoutPass = extractEncryptedWithoutPass();
            if (encryptedWithoutPass.size() > 0) {
                StringBuilder msgBuilder = new StringBuilder();
                for (BackupInfoBundle bib : encryptedWithoutPass) {
                    // One line per missing password, naming the backup type, start time, instance
                    // and database.
                    msgBuilder.append(" - ");
                    msgBuilder.append(ELFunctions.getLabelWithParams("Labels.sql-safe.missing-encryption-password-for",
                      bib.getBackupType().getLabel(), bib.getStartDatetime(), getSelectedInstance().getName(), bib.getDatabaseName()));
                    msgBuilder.append(" \n ");
                }
                WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.more-information-colon"),
                  msgBuilder.toString());
                return false;
            } else {
                return true;
            }
        }
    }
    
    /**
     * Checks access for the paths in the textbox on the selected instance. When the current user
     * cannot reach them it retries with the default impersonation account through
     * checkAccessAndOpenDialog and returns that result, which may open the credentials dialog.
     * When access works without impersonation, stored impersonation credentials are cleared and
     * true is returned.
     */
    public boolean checkAccess() {
        List<String> file = new ArrayList<>();

        if (backupFilePathTb.getText() != null && !backupFilePathTb.getText().isEmpty()) {
            // Paths are split on the same pipe separator used by onAddClick.
            List<String> fileNames = new ArrayList<>(Arrays.asList(backupFilePathTb.getText().split("\\|")));
            if (fileNames != null && !fileNames.isEmpty()) {
                file.addAll(fileNames);
            }
        }
        List<Long> instanceId = new ArrayList<>();
        instanceId.add(Long.valueOf(getSelectedInstance().getInstanceId()));
        if ((file != null && !file.isEmpty()) && (instanceId != null && !instanceId.isEmpty())) {
            FileLocationCredentials credentials = new FileLocationCredentials();
            credentials.setFileName(file);
            credentials.setInstanceId(instanceId);

            // Outside directory mode the test is on the children of the given paths.
            if (!checkAccessForDirectory && FileAccess.isDirectoryChildrenAccessPossible(credentials) == false) {
                credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                return checkAccessAndOpenDialog(credentials, null);
            } else {
                if (checkAccessForDirectory && FileAccess.isDirectoryAccessPossible(credentials) == false) {
                    credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                    credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                    return checkAccessAndOpenDialog(credentials, null);
                }
                // Clearing them makes later browse and fetch calls run as the current user.
                getEntity().setImpersonationUserName(null);
                getEntity().setImpersonationPassword(null);
                credsOkToProceed = true;
            }
        }
        // Reached with an empty path field; a failure left over from an earlier check then still
        // raises the textbox error.
        if (!credsOkToProceed) {
            throw new WrongValueException(backupFilePathTb, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
        }
        return true;
    }

    /**
     * Returns an empty list without scanning when the helper reports no encrypted backups at all.
     */
    private List<BackupInfoBundle> extractEncryptedWithoutPass() {
        if (!getBackupInfoHelper().getHasEncryptedBackups()) {
            return Collections.emptyList();
        } else {
            List<BackupInfoBundle> result = new ArrayList<>();
            for (BackupInfoBundle bib : getBackupsInfoModel()) {
                if (bib.isPasswordRequired()) {
                    result.add(bib);
                }
            }
            // Sorted with the helper's date comparator so dialogs and the error message follow
            // that order.
            Collections.sort(result, new BackupInfoListHelper.BackupInfoBundleByDateComparator());
            return result;
        }
    }

    @DependsOn(BACKUPS_INFO_MODEL_FIELD_NAME)
    public String getBackupPaths() {
        return backupPaths;
    }

    public void setBackupPaths(String backupPaths) {
        this.backupPaths = backupPaths;
    }

    /**
     * Refreshed whenever the backups model is notified, since the helper's analysis changes with
     * it.
     */
    @DependsOn(BACKUPS_INFO_MODEL_FIELD_NAME)
    public boolean getHasInvalidBackups() {
        return getBackupInfoHelper().getHasInvalidBackups();
    }
    
    public ManagedInstance getSelectedInstance() {
        return getEntity().getSelectedInstance();
    }

    /**
     * Runs the fetch as an asynchronous queue listener and waits behind a modal progress window
     * that closes when the task ends. Returns the fetched backups when the task completed, even
     * after an error box for the first collected exception, or null when the window was closed
     * first, which means the user cancelled.
     */
    private List<BackupInfo> fetchBackupsForInstance(final int instanceId, List<String> backupPathsList) {
        try {
            // The product and user credentials are read here and handed to the handler, which runs
            // outside this request.
            final Product currentProduct = (Product) backupFilePathTb.getPage().getDesktop().getAttribute("currentProduct");
            final Credentials credentials = SessionUtil.getCurrentUserCredentials();
            final List<BackupInfo> result = new ArrayList<>();

            FetchBackupsInfoTaskHandler handler = new FetchBackupsInfoTaskHandler(credentials, currentProduct, instanceId, backupPathsList);
            // The first listener runs the fetch asynchronously; the second runs when it ends and
            // closes the progress window, which ends the modal wait.
            getBackupsEventQueue.subscribe(handler, new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    getBackupsInProgressWindow.setVisible(false);
                    getBackupsInProgressWindow.detach();
                    // After a cancel the fetched list is not copied, so a late finish cannot fill
                    // the result.
                    if (!wasGetBackupsTaskCancelled) {
                        result.clear();
                        result.addAll(fetchedBackupsInfo);
                    }
                    fetchTaskCompleted = true;
                }
            });

            Map<String, Object> getBackupsInProgressWindowParams = prepareParamsForGetBackupsInProgressWindow();
            // The progress window reuses the confirmation dialog page with a single Cancel button.
            getBackupsInProgressWindow = (Window)Executions.createComponents(CONFIRMATION_DIALOG_URL, backupFilePathTb.getParent(), getBackupsInProgressWindowParams);
            // Both flags are reset before publishing, since the handler and callback read them as
            // soon as the event is handled.
            wasGetBackupsTaskCancelled = false;
            fetchTaskCompleted = false;
            getBackupsEventQueue.publish(new Event(""));
            // Statements after this line read the outcome of the wait, so the window must have
            // closed, through the callback or Cancel, before they run.
            getBackupsInProgressWindow.doModal();
            // Unsubscribing stops this handler from running again on a later publish to the
            // session queue.
            getBackupsEventQueue.unsubscribe(handler);

            // Stops a polling loop that is still running after the user cancelled, and keeps the
            // callback from copying results.
            wasGetBackupsTaskCancelled = true;
            if (fetchTaskCompleted && CollectionUtils.isNotEmpty(exceptionsDuringFetchBackupsInfo)) {
                WebUtil.showErrorBox(true, exceptionsDuringFetchBackupsInfo.get(0), "Labels.sql-safe.failed-to-databases");
                return result;
            } else if (fetchTaskCompleted) {
                return result;
            } else {
                return null;
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parameters for the progress window: title, three message lines, a single Cancel button and
     * the information icon.
     */
    private Map<String, Object> prepareParamsForGetBackupsInProgressWindow() {
        Map<String, Object> result = new HashMap<>();
        result.put("title", com.ixleria.server.web.ELFunctions.getLabel("Labels.download-backups-in-progress-title"));
        List<String> messageList = new ArrayList<>();
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.fetch-directory-content-in-progress-message-1"));
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.window-closed-automatically-after-operation"));
        messageList.add(com.ixleria.server.web.ELFunctions.getLabel("Messages.press-button-to-cancel-operation"));
        result.put("messageList", messageList);
        result.put("buttonList", Collections.singletonList(CustomMessageBox.UserResponse.CANCEL));
        result.put("iconURL", MESSAGE_BOX_INFORMATION);

        return result;
    }

    /**
     * Background worker: starts the folder scan task on the service, stores the task id, then
     * polls it, writing results or errors into the shared fields of the outer view model.
     */
    private class FetchBackupsInfoTaskHandler implements EventListener<Event> {
        private Credentials credentials;
        private Product currentProduct;
        int selectedInstanceId;
        List<String> backupPathParts;

        public FetchBackupsInfoTaskHandler(Credentials credentials, Product currentProduct, int selectedInstanceId, List<String> backupPathParts) {
            this.credentials = credentials;
            this.currentProduct = currentProduct;
            this.selectedInstanceId = selectedInstanceId;
            this.backupPathParts = backupPathParts;
        }

        @Override
        public void onEvent(Event event) throws Exception {
            // Errors from an earlier fetch are cleared first, so only this run's failure is
            // reported.
            exceptionsDuringFetchBackupsInfo.clear();
            try {
                if (CollectionUtils.isNotEmpty(fetchedBackupsInfo)) {
                    fetchedBackupsInfo.clear();
                }
                String guid = "";
                String userName = getEntity().getImpersonationUserName();
                String password = getEntity().getImpersonationPassword();
                // Impersonation is used only when both user name and password are stored;
                // otherwise empty strings are sent.
                if(userName!=null && password!=null) {
                    guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(currentProduct, credentials, selectedInstanceId, backupPathParts, userName, EncryptionHelper.quickEncrypt(password));
                }
                else {
                    guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(currentProduct, credentials, selectedInstanceId, backupPathParts,"", "");
                }
                
                // poll the task status until it finishes, fails or the dialog is cancelled
                for (;;) {
                    if (wasGetBackupsTaskCancelled) {
                        return;
                    }
                    // Each poll asks the service for the task's state by the returned task id.
                    BackupInfoWrapper fetchingResult = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().getBackupsFromFolder(currentProduct, credentials, guid);
                    BackupDownloadTaskStatus currentStatus = fetchingResult.getTaskStatus();
                    // FINISHED stores the backups and ends; FAILED and CANCELLED become an
                    // exception; any other status keeps polling.
                    switch (currentStatus) {
                        case FINISHED:
                            fetchedBackupsInfo = fetchingResult.getDownloadedBackups();
                            return;
                        case FAILED:
                        case CANCELLED:
                            throw new ServiceException("Fetch Task didn't complete with the following error: " + fetchingResult.getErrorMessage());
                    }
                    // Polls every 2000 ms, so a cancel is noticed at most about two seconds later.
                    Thread.currentThread().sleep(2000);
                }
            } catch (ServiceException e) {
                // Only service exceptions are recorded for fetchBackupsForInstance to show; the
                // callback still marks the task as completed.
                exceptionsDuringFetchBackupsInfo.add(e);
            }
        }
    }
}
