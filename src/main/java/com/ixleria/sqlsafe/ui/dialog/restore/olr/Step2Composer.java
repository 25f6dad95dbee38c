/*
 * Drives the backup-source step of an object-level restore wizard: the user picks backups from the
 * repository, a local file system path, a path on the target server or Tivoli storage settings.
 * initialize() loads the default restore model and the restorable databases, grouping them per
 * instance for the instance combobox. Path entry and the file browsers go through
 * initializeBackupFilesInfo, which checks folder access, may open a credentials dialog, and fills
 * tempBackupLocation and the file list. validate() rechecks the selected tab and access through
 * the shared credsOkToProceed flag. save() then publishes a BackupSourceInfo and the restore model
 * as execution attributes for the next step.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseCore;
import com.ixleria.sqlsafe.data.dialogs.restore.InstanceCore;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreSourceOriginEnum;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Div;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class Step2Composer extends SelectorComposer<Div>
        implements IWizardStep, BrowseForFileDialogViewModel.DialogListener {
    
    /**
     * Inclusive bounds for the Tivoli server port that validate() accepts; 999 and 32768 are
     * rejected.
     */
    public static final int MIN_SERVER_PORT = 1000;
    public static final int MAX_SERVER_PORT = 32767;
    
    /**
     * Ten years of 365 days in milliseconds: 1000*60*60*24*365*10 = 315,360,000,000. The long
     * literals keep the product from overflowing int.
     */
    public static final long LAST_TEN_YEARS = 1000L * 60L * 60L * 24L * 365L * 10L;
    
    /**
     * Longest path addFileSystemPathButton accepts before it reports an invalid location.
     */
    private static final int MAX_PATH_LENGTH = 255;

    @Wire private Combobox browseInstanceFromCombobox;
    @Wire private Tabbox backupsLocationTabbox;
    @Wire private Tab repositoryTab, fileSystemTab, targetServerTab, tivoliStorageTab;
    @Wire private Label fileSystemAgentNameLabel, targetServerAgentNameLabel, tivoliStorageAgentNameLabel;

    @Wire private Combobox repositorySqlServerCombobox;

    @Wire private Listbox restorableDbListbox;

    @Wire private Textbox fileSysPathTextbox;
    @Wire private Textbox targetServerPathTextbox;

    @Wire private Textbox tivoliClientOptionFileTextbox, tivoliNodeNameTextbox, tivoliNodePasswordTextbox,
            tivoliServerAddressTextbox;
    @Wire private Intbox tivoliServerPortIntbox;
    @Wire private Textbox tivoliStoragePathTextbox;

    @Wire private Button browseFileSystemPathButton;
    @Wire private Button addTargetServerPathButton;
    @Wire private Row filesSysPathRow;
    @Wire private Row filesServerPathRow;

    @Wire
    private Listbox filesSysPathListbox;

    @Wire
    private Listbox filesServerPathListbox;

    @Wire
    private Listheader filesSysPathListHeader;

    @Wire
    private Listheader filesServerPathListHeader;

    @Wire
    private Button browseFileSystemPathForTargetButton;

    private Restore restoreModel;
    private ManagedInstance selectedInstance;
    private ManagedInstance localInstance;

    private AnnotateDataBinder binder;

    /**
     * Databases shown in the restorable list for the instance chosen in the combobox;
     * doAfterCompose makes it multi-select.
     */
    private ListModelList<DatabaseCore> restorableDbModel = new BindingListModelList<DatabaseCore>(
            new ArrayList<DatabaseCore>(), false);
    /**
     * Restorable databases grouped by their instance, built in initialize(). Lookups rely on
     * InstanceCore equality, because each database creates a new key object.
     */
    private Map<InstanceCore, List<DatabaseCore>> instanceBackupsMap = new HashMap<InstanceCore, List<DatabaseCore>>();

    /**
     * File names listed under the file system tab, replaced on each successful load by
     * initializeBackupFilesInfo.
     */
    private ListModelList<String> filesSysPathListModel = new BindingListModelList<String>(new ArrayList<String>(),
            false);

    /**
     * Same as the file system list, but for the target server tab.
     */
    private ListModelList<String> filesServerPathListModel = new BindingListModelList<String>(new ArrayList<String>(),
            false);


    FileLocationCredentials credentials = new FileLocationCredentials();
    /**
     * Result of the last access check, shared by checkAccess, checkAccessAndOpenDialog, the
     * credentials dialog listener and initializeBackupFilesInfo. validate() and the browse handler
     * read it right after a check and fail when it is false.
     */
    private boolean credsOkToProceed = true;
    private Button browseForTargetButton;

    /**
     * Joins several browsed paths into one textbox value and splits them again in
     * initializeBackupFilesInfo.
     */
    public static final String FILE_SEPARATOR = ";";
    
    /**
     * One entry per loaded backup path, holding the path and its child paths. validate() checks
     * access to these master paths, and save() passes the list as the files to restore from.
     */
    private List<BackupLocation> tempBackupLocation = new ArrayList<BackupLocation>();
    /**
     * When true, checkAccess and checkAccessAndOpenDialog test access to the directory itself
     * using the default backup preferences' impersonation account, instead of testing its
     * children. Only browseFileSystemPathForTargetButton sets it, and only around one checkAccess
     * call.
     */
    private boolean checkAccessForDirectory = false;
    private BackupPreferences defaultBackupPreferences;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // The binder must exist before initialize() binds beans to it, so this runs at compose
        // time.
        binder = new AnnotateDataBinder(comp);
        restorableDbModel.setMultiple(true);
    }

    @Override
    public void initialize() {
        // Both instances are handed over by the wizard as execution attributes. The selected one
        // is the restore target; the local one is used for paths typed or browsed on the file
        // system tab.
        selectedInstance = (ManagedInstance) Executions.getCurrent().
                getAttribute("managedInstance");
        localInstance = (ManagedInstance) Executions.getCurrent().getAttribute(
                "localInstance");
        int instanceId = selectedInstance.getInstanceId();

        String instanceName = selectedInstance.getName();
        List<DatabaseCore> allrestorableDb = new ArrayList<DatabaseCore>();

        // Agent labels show only the host part of a named instance, e.g. "HOST\INST" becomes
        // "HOST"; a default instance name is shown whole.
        if (instanceName.contains("\\")) {
            String[] parts = instanceName.split("\\\\");
            fileSystemAgentNameLabel.setValue(parts[0]);
            targetServerAgentNameLabel.setValue(parts[0]);
            tivoliStorageAgentNameLabel.setValue(parts[0]);

        } else {
            fileSystemAgentNameLabel.setValue(instanceName);
            targetServerAgentNameLabel.setValue(instanceName);
            tivoliStorageAgentNameLabel.setValue(instanceName);

        }

        try {
            restorableDbModel.clear();
            // Starts from the service's default model for this instance but keeps the thread count
            // and disconnect-users choice from the wizard's model. If the service fails, the trace
            // is printed and the list of databases stays empty.
            Restore chosen = (Restore) Executions.getCurrent().getAttribute(RestoreOLRWizardComposer.RESTORE_MODEL_NAME);
            restoreModel = ServiceFactoryProducer.getServiceFactory().getRestoreService().
                    getDefaultRestoreModel(instanceId);
            restoreModel.setThreadCount(chosen.getThreadCount());
            restoreModel.setDisconnectUsers(chosen.isDisconnectUsers());
            allrestorableDb = ServiceFactoryProducer.getServiceFactory().getRestoreService()
                    .getRestorableDatabasesForOLR();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        
        try {
            defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().
                    getAdministrationService().getBackupPreferences();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-default-backup-options");
        }
        
        binder.bindBean("restoreModel", restoreModel);

        // Groups databases by instance: the first database of an instance creates its list, and
        // later ones are appended to it.
        if(allrestorableDb!=null&& !allrestorableDb.isEmpty()) {
            instanceBackupsMap.clear();

            for (DatabaseCore db : allrestorableDb) {
                InstanceCore instance = new InstanceCore(db.getInstanceId(), db.getInstanceName());
                List<DatabaseCore> instanceDatabases = instanceBackupsMap.get(instance);
                if (instanceDatabases == null || instanceDatabases.isEmpty()) {
                    ArrayList<DatabaseCore> databases = new ArrayList<DatabaseCore>();
                    databases.add(db);
                    instanceBackupsMap.put(instance, databases);
                } else {
                    instanceDatabases.add(db);
                }
            }
            binder.bindBean("instanceBackupsMap", instanceBackupsMap);
        }
        binder.bindBean("filesSysPathListModel", filesSysPathListModel);
        binder.bindBean("filesServerPathListModel", filesServerPathListModel);

        binder.loadAll();
    }

    /**
     * Fires when the combobox renders. If nothing is selected it picks the first instance, then
     * refills the database list from instanceBackupsMap for the selected instance. An empty
     * combobox leaves the list as it is.
     */
    @Listen("onInitRenderLater = #browseInstanceFromCombobox")
    public void onInitRenderBrowseInstanceFromCombobox(Event evt) {
        if (browseInstanceFromCombobox.getItemCount() > 0) {
            Comboitem selectedItem = browseInstanceFromCombobox.getSelectedItem();
            if (selectedItem == null) {
                browseInstanceFromCombobox.setSelectedIndex(0);
            }
            InstanceCore selectedInstance = ((InstanceCore) browseInstanceFromCombobox.getSelectedItem().getValue());
            restorableDbModel.clear();
            restorableDbModel.addAll(instanceBackupsMap.get(selectedInstance));
            restorableDbListbox.setModel(restorableDbModel);
        }
    }

    /**
     * Changing the instance reuses the render handler, so the database list is replaced rather
     * than merged.
     */
    @Listen("onChange = #browseInstanceFromCombobox")
    public void onChangeBrowseInstanceFromCombobox(Event evt) {
        onInitRenderBrowseInstanceFromCombobox(evt);

    }

    /**
     * Checks run in a fixed order, and only the first failing one is reported, as a
     * WrongValueException on the field to focus. Repository needs at least one selected database.
     * The file tabs need a path and a loaded file list. Tivoli needs each field filled in turn,
     * with a port between 1000 and 32767.
     */
    @Override
    public void validate() {
        Component componentForFocus = null;
        String errorMessage = null;
        Component accessErrorComponent = null;

        Tab currentTab = backupsLocationTabbox.getSelectedTab();

        if (currentTab.equals(repositoryTab) && restorableDbListbox.getSelectedCount() == 0) {
            componentForFocus = restorableDbListbox;
            errorMessage = "Labels.sql-safe-restore.select-databases";
        } else {
            if (currentTab.equals(fileSystemTab)) {
                accessErrorComponent = fileSysPathTextbox;
                if (fileSysPathTextbox.getValue().equals("")) {
                    componentForFocus = fileSysPathTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-path";
                } else if (filesSysPathListModel.isEmpty()) {
                    componentForFocus = fileSysPathTextbox;
                    errorMessage = "Labels.sql-safe-restore.backups-were-not-loaded";

                }
            } else if (currentTab.equals(targetServerTab)) {
                accessErrorComponent = targetServerPathTextbox;
                if (targetServerPathTextbox.getValue().equals("")) {
                    componentForFocus = targetServerPathTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-path";
                } else if (filesServerPathListModel.isEmpty()) {
                    componentForFocus = targetServerPathTextbox;
                    errorMessage = "Labels.sql-safe-restore.backups-were-not-loaded";
                }
            } else if (currentTab.equals(tivoliStorageTab)) {
                if (isEmpty(tivoliClientOptionFileTextbox)) {
                    componentForFocus = tivoliClientOptionFileTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
                } else if (isEmpty(tivoliNodeNameTextbox)) {
                    componentForFocus = tivoliNodeNameTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-node-name";
                } else if (isEmpty(tivoliNodePasswordTextbox)) {
                    componentForFocus = tivoliNodePasswordTextbox;
                    errorMessage = "Labels.UI.password-can-not-be-empty";
                } else if (isEmpty(tivoliServerAddressTextbox)) {
                    componentForFocus = tivoliServerAddressTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-server-address";
                } else if (tivoliServerPortIntbox.getValue() == null || tivoliServerPortIntbox.getValue().equals("")) {
                    componentForFocus = tivoliServerPortIntbox;
                    errorMessage = "Labels.sql-safe-restore.specify-server-port";
                } else if (tivoliServerPortIntbox.getValue() < MIN_SERVER_PORT
                        || tivoliServerPortIntbox.getValue() > MAX_SERVER_PORT) {
                    componentForFocus = tivoliServerPortIntbox;
                    errorMessage = "Labels.sql-safe-backup.invalid-min-max-value-for-ports";
                } else if (isEmpty(tivoliStoragePathTextbox)) {
                    componentForFocus = tivoliStoragePathTextbox;
                    errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
                }
            }
        }
        if (componentForFocus != null) {
            throw new WrongValueException(componentForFocus,
                    ELFunctions.getMessage(errorMessage));
        }


        // After the field checks, the file tabs recheck access to every loaded master path. A
        // failed check that opens the credentials dialog leaves credsOkToProceed false, so the
        // step is blocked with the need-authorization message.
        if (currentTab.equals(fileSystemTab) || currentTab.equals(targetServerTab)) {
            List<String> files = new ArrayList<String>();
            for(BackupLocation bLoc : tempBackupLocation)
            {
                files.add(bLoc.getMasterPath());
            }
            checkAccess(files);
            if (!credsOkToProceed) {
                throw new WrongValueException(accessErrorComponent,
                        ELFunctions.getMessage(
                                "Messages.sql-safe.error-message.need-authorization"));
            }
        }
    }

    /**
     * The instance list always holds the selected instance, so only an empty file list skips the
     * check and leaves credsOkToProceed unchanged. In normal mode, accessible children set the
     * flag true. Otherwise the restore model's impersonation account is tried through
     * checkAccessAndOpenDialog. In directory mode, the default backup preferences' account is
     * tried against the directory.
     */
    private void checkAccess(List<String> files) {
        List<Long> instanceId = new ArrayList<Long>();
        instanceId.add((long) selectedInstance.getInstanceId());
        if (files != null && !files.isEmpty() && instanceId != null && !instanceId.isEmpty()) {

            FileLocationCredentials credentials = new FileLocationCredentials();
            credentials.setFileName(files);
            credentials.setInstanceId(instanceId);

            if (checkAccessForDirectory
                    || !FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
                if (checkAccessForDirectory) {
                    
                    credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                    credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                    if (!FileAccess.isDirectoryAccessPossible(credentials)) {
                        checkAccessAndOpenDialog(credentials, null);
                    } else {
                        credsOkToProceed = true;
                    }
                } else {
                    credentials.setUserName(restoreModel.getImpersonationUserName());
                    credentials.setPassword(restoreModel.getImpersonationPassword());
                    checkAccessAndOpenDialog(credentials, null);
                }
            } else {
                credsOkToProceed = true;
            }
        }
    }

    /**
     * Null and "" both count as empty; whitespace does not.
     */
    private boolean isEmpty(Textbox textbox) {
        return textbox.getValue() == null || textbox.getValue().equals("");
    }

    /**
     * Builds the source description for the next step. It always searches from ten years before
     * now, marks the request as OLR and targets the selected instance. Repository sends the
     * selected database ids comma-joined, e.g. ids 3 and 7 give "3,7". The file tabs send
     * tempBackupLocation, plus the impersonation account only when both name and password are set.
     */
    @Override
    public void save() {
        BackupSourceInfo backupSourceInfo = new BackupSourceInfo();

        backupSourceInfo.setFrom(new Date(System.currentTimeMillis() - LAST_TEN_YEARS));
        backupSourceInfo.setOlr(true);
        backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());
        if (repositoryTab.isSelected()) {
            backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Repository);
            List<Integer> selectedDbsIds = new ArrayList<Integer>();
            for (Listitem selectedItem : restorableDbListbox.getSelectedItems()) {
                selectedDbsIds.add(((DatabaseCore) selectedItem.getValue()).getDatabaseId());
            }
            backupSourceInfo.setDatabaseIds(StringUtils.join(selectedDbsIds, ","));
        } else {
            if (fileSystemTab.isSelected()) {
                if (restoreModel.getImpersonationUserName() != null && restoreModel.getImpersonationPassword() != null) {
                    backupSourceInfo.setFileSystemUser(restoreModel.getImpersonationUserName());
                    backupSourceInfo.setFileSystemPassword(restoreModel.getImpersonationPassword());
                }
                backupSourceInfo.setFiles(tempBackupLocation);
                backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.LocalFilesystem);
            } else {
                if (targetServerTab.isSelected()) {
                    if (restoreModel.getImpersonationUserName() != null && restoreModel.getImpersonationPassword() != null) {
                        backupSourceInfo.setFileSystemUser(restoreModel.getImpersonationUserName());
                        backupSourceInfo.setFileSystemPassword(restoreModel.getImpersonationPassword());
                    }
                    backupSourceInfo.setFiles(tempBackupLocation);
                    backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.RemoteFilesystem);
                }
            }
        }
        // The next wizard step reads these three attributes; the attribute names must match what
        // it looks up.
        Executions.getCurrent().setAttribute("restoreModel",
                restoreModel);
        Executions.getCurrent().setAttribute("backupSourceInfo",
                backupSourceInfo);
        Executions.getCurrent().setAttribute("managedInstance",
                selectedInstance);
    }

    /**
     * Window x is null when called from code, and the credentials dialog when called from its OK
     * button. On failure the flag is cleared, and a dialog is opened only if none is showing. On
     * success the credentials are copied into the restore model for later service calls, and an
     * open dialog is detached.
     */
    public void checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {
        if (!checkAccessForDirectory
                && !FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
            credsOkToProceed = false;
            if (x == null) {
                FileLocationCredentialsViewModel
                        .showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
        } else {
            if (checkAccessForDirectory
                    && !FileAccess.isDirectoryAccessPossible(credentials)) {
                credsOkToProceed = false;
                if (x == null) {
                    FileLocationCredentialsViewModel
                            .showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
                }
            } else {
                credsOkToProceed = true;
                restoreModel.setImpersonationUserName(credentials.getUserName());
                restoreModel.setImpersonationPassword(credentials.getPassword());
                if (x != null) {
                    x.detach();
                }
            }
        }
    }

    /**
     * onOk first puts a could-not-connect message in the dialog, then retries with the entered
     * credentials. On success the dialog is detached, so the message is only seen when the retry
     * fails and the dialog stays open. onCancel blocks the step and shows an access-denied box.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
        @Override
        public void onOk(FileLocationCredentials _credentials, Window x) {
            ((Label) x.getFellow("displayMessageText")).setValue(
                    ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
            ((Label) x.getFellow("displayMessageText")).applyProperties();
            checkAccessAndOpenDialog(_credentials, x);
        }

        @Override
        public void onCancel(FileLocationCredentials credentials) {
            credsOkToProceed = false;
            WebUtil.showErrorBoxWithAccessDeniedMessage("",
                    ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
        }
    };

    /**
     * Shared by the add buttons of both file tabs. The target server tab reads its own textbox and
     * uses the selected instance; any other tab uses the file system textbox and the local
     * instance. Paths over 255 characters or failing Utils.isAbsolutePathValid are rejected before
     * any service call.
     */
    @Listen("onClick = #addTargetServerPathButton, #addFileServerPathButton")
    public void addFileSystemPathButton(Event event) {
        boolean isRemoteInstance = targetServerTab.isSelected();
        Component pathComponent;
        int instanceId;
        String path;
        fileSysPathTextbox.clearErrorMessage();

        if (isRemoteInstance) {
            pathComponent = targetServerPathTextbox;
            path = targetServerPathTextbox.getValue();
            instanceId = selectedInstance.getInstanceId();
        } else {
            pathComponent = fileSysPathTextbox;
            path = fileSysPathTextbox.getValue();
            instanceId = localInstance.getInstanceId();
        }
        if (path.length() > MAX_PATH_LENGTH || !Utils.isAbsolutePathValid(path)) {
            throw new WrongValueException(pathComponent,
                    ELFunctions.getLabelWithParams(
                            "Labels.sql-safe.location-is-not-a-valid-path", path));
        } else {
            initializeBackupFilesInfo(instanceId, path, isRemoteInstance, pathComponent);
        }
    }



    @Listen("onClick = #browseFileSystemPathButton")
    public void browseFileSystemPathButton(Event event) {
        BrowseForFileDialogViewModel.show(this, true);
    }

    /**
     * Browsed paths are joined in reverse order and the trailing separator is dropped: ["a","b"]
     * builds "a;", then "b;a;", then "b;a". The joined value goes into the textbox and is loaded
     * for the local instance.
     */
    @Override
    public void onBrowseOk(List<String> paths) {
        String allPaths = "";
        for (String path : paths) {
            allPaths = path + FILE_SEPARATOR + allPaths;
        }       
        
        allPaths = allPaths.substring(0, allPaths.length() - 1);
       
        initializePathForLocalServer(paths.get(0));
        
        fileSysPathTextbox.setValue(allPaths);
        initializeBackupFilesInfo(localInstance.getInstanceId(), allPaths, false, fileSysPathTextbox);
    }

    /**
     * Turns a drive path into an administrative share on the local server, e.g. "D:\bak" becomes
     * "\\SERVER\D$\bak".
     */
    private String initializePathForLocalServer(String path) {

            path = path.replace(":", "$");
            path = "\\\\" + localInstance.getServerName() + "\\" + path;
        return path;
    }

    /**
     * Order matters: access is checked on all paths before any file listing. If access fails, the
     * credentials dialog opens and the method throws need-authorization on pathComponent, leaving
     * tempBackupLocation empty. Blank impersonation values become null so the later null checks
     * choose the no-credentials service call.
     */
    private void initializeBackupFilesInfo(
            int instanceId,
            String allpaths,
            boolean isRemoteInstance,
            Component pathComponent) {

        List<String> model = new ArrayList<String>();
        tempBackupLocation.clear();
        String masterPathPart = "";
        String extension = "";
        String[] paths = allpaths.split(FILE_SEPARATOR);
        String path = null;
        if (paths.length > 0) {
            path = paths[0];
        }

        FileLocationCredentials credentials = new FileLocationCredentials();
        credentials.setFileName(Arrays.asList(paths));
        credentials.setInstanceId(Arrays.asList(new Long[] { (long) instanceId }));
        if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
            credentials.setUserName(restoreModel.getImpersonationUserName());
            credentials.setPassword(restoreModel.getImpersonationPassword());
            checkAccessAndOpenDialog(credentials, null);
        } else {
            // blank impersonation credentials are treated as none
            if (restoreModel.getImpersonationUserName() != null
                    && restoreModel.getImpersonationUserName().trim().isEmpty()) {
                restoreModel.setImpersonationUserName(null);
            }
            if (restoreModel.getImpersonationPassword() != null
                    && restoreModel.getImpersonationPassword().trim().isEmpty()) {
                restoreModel.setImpersonationPassword(null);
            }
            credsOkToProceed = true;
        }
        if (!credsOkToProceed) {
            throw new WrongValueException(pathComponent,
                    ELFunctions.getMessage(
                            "Messages.sql-safe.error-message.need-authorization"));
        }
        try {

            // Anything thrown below, such as a path without a '.' making substring fail or a
            // service error, ends in the generic not-loaded error box instead of propagating.
            int index = path.lastIndexOf('\\');
            if (index > 0) {
                masterPathPart = path.substring(0, index + 1);

                extension = path.substring(path.lastIndexOf('.'), path.length());
            }

            // For "C:\B\db.safe": the folder part is "C:\B\", the extension ".safe" and the listed
            // name "db.safe". The service result is then appended with the extension added, e.g.
            // ["db","db_2"] adds "db.safe" and "db_2.safe".
            for (String p : paths) {
                int i = p.lastIndexOf('\\');
                masterPathPart = p.substring(0, i + 1);

                extension = p.substring(p.lastIndexOf('.'), p.length());

                String element = p.substring(i + 1, p.length());
                model.add(element);

                BackupLocation backupLocation = new BackupLocation();
                backupLocation.setMasterPath(p);
                String userName = restoreModel.getImpersonationUserName();
                String password = restoreModel.getImpersonationPassword();

                List<String> result = null;
                if (userName != null && password != null) {
                    // The path is URL-encoded for the service call, and the password goes through
                    // EncryptionHelper.quickEncrypt. Without a complete account, empty strings are
                    // sent instead.
                    result = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackupFilesInfo
                        (instanceId, URLEncoder.encode(p, "UTF-8"), isRemoteInstance, userName,
                                EncryptionHelper.quickEncrypt(password));
                } else {
                    result = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackupFilesInfo
                        (instanceId, URLEncoder.encode(p, "UTF-8"), isRemoteInstance, "", "");
                }

                // Result entries from index 1 on become child path settings numbered from 1; entry
                // 0 is only listed in the model.
                List<CustomSetting> childPaths = new ArrayList<CustomSetting>();
                for (int j = 1; j < result.size(); j++) {
                    childPaths.add(new CustomSetting(j, result.get(j)));
                }
                backupLocation.setChildPathsSettings(childPaths);

                for (String ele : result) {
                    model.add(ele + extension);
                }
                tempBackupLocation.add(backupLocation);
            }

            // Only the active tab's list and header are replaced. The header shows the folder of
            // the last path processed, and the row is made visible after the first successful
            // load.
            if (isRemoteInstance) {
                filesServerPathListModel.clear();
                filesServerPathListModel.addAll(model);
                filesServerPathListHeader.setLabel(masterPathPart);
                binder.loadComponent(filesServerPathListHeader);
                binder.loadComponent(filesServerPathListbox);
                filesServerPathRow.setVisible(true);
            } else {
                filesSysPathListModel.clear();
                filesSysPathListModel.addAll(model);
                filesSysPathListHeader.setLabel(masterPathPart);
                binder.loadComponent(filesSysPathListHeader);
                binder.loadComponent(filesSysPathListbox);
                filesSysPathRow.setVisible(true);
            }

        } catch (Exception e) {
            WebUtil.showErrorBox("Labels.sql-safe-restore.backups-were-not-loaded-from-file");
        }
    }
    
    
    /**
     * With an empty target path, the browser opens with no starting folder. Otherwise access to
     * the typed directory is first checked with the default backup preferences' account, with the
     * directory flag set only for that call. A failed check throws need-authorization. The remote
     * browser then opens at the typed path on the selected instance, with the restore model's
     * account when one is set.
     */
    @Listen("onClick = #browseFileSystemPathForTargetButton")
    public void browseFileSystemPathForTargetButton(Event event) {
        
        this.browseForTargetButton = (Button) event.getTarget();
        TargetServerFilePathDialogListener targetServerFilePathDialogListener = new 
                TargetServerFilePathDialogListener();
        if (targetServerFilePathDialogListener.isFilePathEmpty()) {
            BrowseForFileDialogViewModel.show(targetServerFilePathDialogListener, true);
        } else {
            checkAccessForDirectory = true;
            
            List<String> files = new ArrayList<String>(); 
            files.add(targetServerFilePathDialogListener.getPath());
            checkAccess(files);
            checkAccessForDirectory = false;
            
            String userName = restoreModel.getImpersonationUserName();
            String password = restoreModel.getImpersonationPassword();
            if (!credsOkToProceed) {
                throw new WrongValueException(targetServerPathTextbox,
                        com.ixleria.sqlsafe.server.web.ELFunctions.getMessage(
                                "Messages.sql-safe.error-message.need-authorization"));
            }
            if (userName == null && password == null) {
                BrowseForFileDialogViewModel.showForRemoteInstance(
                        targetServerFilePathDialogListener, true,
                        selectedInstance.getInstanceId(), targetServerFilePathDialogListener.getPath());
            } else {
                try {
                    BrowseForFileDialogViewModel.showForRemoteInstance(
                            targetServerFilePathDialogListener, true,
                            selectedInstance.getInstanceId(), targetServerFilePathDialogListener.getPath(),
                            userName, EncryptionHelper.quickEncrypt(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Reads and fills the target server textbox instead of the file system one, and loads browsed
     * paths as remote paths for the selected instance.
     */
    private class TargetServerFilePathDialogListener implements BrowseForFileDialogViewModel.DialogListener {
        @Override
        public void onBrowseOk(List<String> paths) {
            
            // Same reverse join as the outer onBrowseOk: ["a","b"] becomes "b;a".
            String allPaths = "";
            for (String path : paths) {
                allPaths = path + FILE_SEPARATOR + allPaths;
            }       
            
            allPaths = allPaths.substring(0, allPaths.length() - 1);
           
            initializePathForLocalServer(paths.get(0));
            
            targetServerPathTextbox.setValue(allPaths);
            initializeBackupFilesInfo(selectedInstance.getInstanceId(), allPaths, true, targetServerPathTextbox);
        }
        
        /**
         * A null text counts as not empty, so a null value goes to the directory-check branch of
         * the browse handler.
         */
        public boolean isFilePathEmpty() {
            return targetServerPathTextbox.getText() != null ? targetServerPathTextbox.getText().isEmpty() : false;
        }
        
        public String getPath() {
            return targetServerPathTextbox.getText();
        }
    }
}
