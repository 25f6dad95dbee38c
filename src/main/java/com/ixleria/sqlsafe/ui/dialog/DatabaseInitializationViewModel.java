/*
 * Backs a modal dialog where the user picks how a database is initialized: not at all, the
 * recommended way, or from a chosen set of backups. showDatabaseInitializationDialog builds the
 * window and passes in the starting settings and a listener. afterCompose wires the components,
 * copies the mode index and any preselected backups, and clones the settings, so all edits go to
 * the copy until save hands it to the listener's onOk. In backup mode the user gathers file paths,
 * and addBackups asks the policies service for matching backups, which replace the listed ones.
 * The boolean getters derive control states from initializationIndex and the two lists, and
 * commands name them in NotifyChange so the binder reads them again.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.ccl.IxleriaCustomConstraint;
import com.ixleria.sqlsafe.data.BackupsFromFileSystemRequest;
import com.ixleria.sqlsafe.data.BackupsFromRepository;
import com.ixleria.sqlsafe.data.BackupsRequest;
import com.ixleria.sqlsafe.data.DatabaseInitialization;
import com.ixleria.sqlsafe.data.ShortBackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.HashSet;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class DatabaseInitializationViewModel {
    public static final String ZUL_URL = "parts/dialogs/databaseInitializationDialog.zul";
    private static final String DIALOG_LISTENER_ARG = "database-initialization-dialog-listener-arg";
    private static final String DB_INITIALIZATION_ARG = "db-initialization-arg";
    /**
     * Accepts a drive letter with a colon or a leading backslash, then one or more
     * backslash-separated segments, ending in a dot and a letters-only extension; for example
     * "C:\Backups\db1.bak" and "\\srv\share\f.bak" match, while "C:\db1" fails for lack of an
     * extension.
     */
    private static final String FILE_PATH_REGEX = "^(?:[\\w]\\:|\\\\)(\\\\[a-zA-Z()_\\-\\s0-9\\.\\$]+)+\\.[a-zA-Z]+$";
    /**
     * Filled by Selectors.wireComponents in afterCompose, not by the binder, so these fields are
     * null until afterCompose runs.
     */
    @Wire
    Listbox lbBackups;
    @Wire
    Listbox lbBackupsFiles;
    @Wire
    Textbox tbFilePath;
    private boolean createCopyOnlyBackupEnabled;

    public static void showDatabaseInitializationDialog(DatabaseInitializationDialogListener listener,
                                                        DatabaseInitialization databaseInitialization) {
        Map<String, Object> args = new HashMap<>();
        args.put(DB_INITIALIZATION_ARG, databaseInitialization);
        args.put(DIALOG_LISTENER_ARG, listener);
        // Passing null as parent makes the window top level; doHighlighted then shows it as a
        // highlighted popup over the page.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    /**
     * Index 1 is RECOMMENDED, so the copy-only option is enabled only in that mode.
     */
    public boolean isCreateCopyOnlyBackupEnabled() {
        return initializationIndex == 1;
    }

    /**
     * Ids are the values stored in initializationIndex, and the view binds to them: 0 skips
     * initialization, 1 is recommended, 2 restores from the listed backups.
     */
    public enum InitializationType {
        DO_NOT_INITIALIZE(0, "Labels.sql-safe.db-initialization-d.no-initialize"),
        RECOMMENDED(1, "Labels.sql-safe.secondary-db-dialog.initialization.placeholder"),
        INITIALIZE_WITH_BACKUP(2, "Labels.sql-safe.db-initialization-d.initialize-with-these-backups");

        private int id;
        private String placeHolder;

        InitializationType(int id, String placeHolder) {
            this.id = id;
            this.placeHolder = placeHolder;
        }

        public int getId() {
            return id;
        }

        public String getPlaceHolder() {
            return ELFunctions.getLabel(placeHolder);
        }

        /**
         * Returns null for an id that matches no constant.
         */
        public static InitializationType getById(int id) {
            for (InitializationType e : values()) {
                if (e.id == id)
                    return e;
            }
            return null;
        }

        /**
         * Keeps the label text before its last period, so a label "A. B" yields "A".
         */
        public static String getRecommendedWithoutCopyOnly() {
            final String initialization = RECOMMENDED.getPlaceHolder();
            return initialization.substring(0, initialization.lastIndexOf("."));
        }
    }
    public interface DatabaseInitializationDialogListener {
        void onOk(DatabaseInitialization databaseInitialization);

        void onCancel();
    }

    private ListModelList<ShortBackupInfo> backupInfoListModelList = new ListModelList<>();
    private ListModelSet<String> backupFileListModelSet = new ListModelSet<>();
    private DatabaseInitialization dbInitializationInfo;
    private DatabaseInitializationDialogListener listener;
    /**
     * Current mode id; every Disable getter and save derive their result from it.
     */
    private int initializationIndex;
    private String filePath;
    private boolean addFromRepository;
    private String encryptionPassword;
    /**
     * Taken from isStandbyDb in afterCompose.
     */
    private boolean enableNoInitialize;

    /**
     * Stores the password entered in the encryption dialog on the cloned settings; cancelling
     * keeps any earlier password.
     */
    private EncryptionSettingsViewModel.EncryptionSettingsDialogListener encryptionSettingsDialogListener = new EncryptionSettingsViewModel.EncryptionSettingsDialogListener() {
        @Override
        public void onOk(String password) {
            dbInitializationInfo.setEncryptionPassword(password);
        }

        @Override
        public void onCancel() {

        }
    };

    public int getInitializationIndex() {
        return initializationIndex;
    }

    public void setInitializationIndex(int initializationIndex) {
        this.initializationIndex = initializationIndex;
    }

    public boolean isEnableNoInitialize() {
        return enableNoInitialize;
    }

    /**
     * Enabled only when all three hold: backup mode (2), a non-empty list, and at least one backup
     * using AES 128 or AES 256; any unencrypted-only list keeps the button disabled.
     */
    public boolean isDisableEncryptionSettings() {
        boolean atLeastOneHasEncryptedPassword = false;

        for (ShortBackupInfo backupInfo : backupInfoListModelList) {
            if (backupInfo.getEncryptionType() == EncryptionType.AES_128.getId()
                    || backupInfo.getEncryptionType() == EncryptionType.AES_256.getId()) {
                atLeastOneHasEncryptedPassword = true;
                break;
            }
        }

        return initializationIndex != InitializationType.INITIALIZE_WITH_BACKUP.getId()
                || backupInfoListModelList.isEmpty()
                || !atLeastOneHasEncryptedPassword;

    }

    public boolean isDisableDbFileLocation() {
        return initializationIndex == 0;
    }

    /**
     * Remove needs backup mode and a selected row in the backups list.
     */
    public boolean isDisableRemoveButton() {
        return initializationIndex != 2 || backupInfoListModelList.getSelection().isEmpty();
    }

    public boolean isDisableAddButtons() {
        return initializationIndex != 2;
    }

    public ListModelList<ShortBackupInfo> getBackupInfoListModelList() {
        return backupInfoListModelList;
    }

    public DatabaseInitialization getDbInitializationInfo() {
        return dbInitializationInfo;
    }

    public void setDbInitializationInfo(DatabaseInitialization dbInitializationInfo) {
        this.dbInitializationInfo = dbInitializationInfo;
    }

    public ListModelSet<String> getBackupFileListModelSet() {
        return backupFileListModelSet;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @DependsOn({"addFromRepository","disableAddButtons", "backupFileListModelSet"})
    public boolean isDisableLoadBackups() {
        return isDisableAddButtons() || (backupFileListModelSet.isEmpty() && !addFromRepository);
    }

    public boolean isAddFromRepository() {
        return addFromRepository;
    }

    public void setAddFromRepository(boolean addFromRepository) {
        this.addFromRepository = addFromRepository;
    }

    /**
     * Adding a path needs backup mode and non-empty text in the path box.
     */
    @DependsOn({"disableAddButtons", "filePath"})
    public boolean isDisableAddFile() {
        return isDisableAddButtons() || (filePath == null || filePath.isEmpty());
    }

    public String getHelpUrl() {
        return "http://wiki.example/x/SYQOAw";
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(DB_INITIALIZATION_ARG) DatabaseInitialization databaseInitialization,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) DatabaseInitializationDialogListener listener) {
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // The mode index comes from the original settings; the clone below carries the same type
        // until save overwrites it.
        initializationIndex = databaseInitialization.getInitializationType().getId();
        enableNoInitialize = databaseInitialization.isStandbyDb();
        if (databaseInitialization.getSelectedBackups() != null) {
            backupInfoListModelList.addAll(databaseInitialization.getSelectedBackups());
        }
        try {
            // Edits go to this clone, so cancelling leaves the caller's object untouched.
            dbInitializationInfo = databaseInitialization.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body: it exists so that changing the mode makes the binder reread the listed state
     * properties.
     */
    @Command
    @NotifyChange({"disableDbFileLocation", "disableEncryptionSettings", "disableAddButtons", "createCopyOnlyBackupEnabled", "disableRemoveButton"})
    public void checkInitializationOptions() {

    }

    @Command
    @NotifyChange({"backupInfoListModelList", "disableEncryptionSettings"})
    public void addBackups() {
        try {
            BackupsFromFileSystemRequest backupsFromFileSystemRequest = new BackupsFromFileSystemRequest();
            backupsFromFileSystemRequest.setDatabaseName(dbInitializationInfo.getPrimaryDatabaseName());
            // The remote flag and the database id both follow addFromRepository: the primary
            // database id is sent when loading from the repository, 0 otherwise.
            backupsFromFileSystemRequest.setRemoteServer(addFromRepository);
            backupsFromFileSystemRequest.setBackupLocations(backupFileListModelSet);

            BackupsRequest request = new BackupsRequest();
            request.setFileSystemBackupsRequest(backupsFromFileSystemRequest);

            if (addFromRepository) {
                request.setDatabaseId(dbInitializationInfo.getPrimaryDatabaseId());
            } else {
                request.setDatabaseId(0L);
            }

            // Collects the indexes of the backups now listed and sends them with the request.
            Set<Integer> selectedIndexes = new HashSet<>();
            if (!backupInfoListModelList.isEmpty()) {
                for (ShortBackupInfo backupInfo : backupInfoListModelList) {
                    selectedIndexes.add(backupInfo.getIndex());
                }
            }

            request.setSelectedIndexes(selectedIndexes);

            // The request is kept on the cloned settings, so the caller receives it through onOk.
            dbInitializationInfo.setBackupsRequest(request);

            // The service is called before clear, so a ServiceException leaves the current list as
            // it was.
            BackupsFromRepository backupsFromRepository = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getBackups(request);
            backupInfoListModelList.clear();

            // Backups returned alongside an error message are still shown; the message then
            // appears in an error box.
            backupInfoListModelList.addAll(backupsFromRepository.getBackups());
            if (backupsFromRepository.getErrorMessage() != null && !backupsFromRepository.getErrorMessage().isEmpty()) {
                WebUtil.showErrorBox(new ServiceException(backupsFromRepository.getErrorMessage()), null);
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-backups-from-repository");
        }
    }

    @Command
    @NotifyChange({"backupInfoListModelList", "disableEncryptionSettings", "disableRemoveButton"})
    public void remove() {
        // Removes the item that Utils.getSingleSelectedItem returns for the list's selection; the
        // NotifyChange refreshes the remove button, which stays disabled until a new row is
        // selected.
        backupInfoListModelList.remove(Utils.getSingleSelectedItem(backupInfoListModelList));
    }

    @Command
    public void showEncryptionSettings() {
        EncryptionSettingsViewModel.showEncryptionSettingsDialog(encryptionSettingsDialogListener, dbInitializationInfo.getEncryptionPassword());
    }

    @Command
    public void showDatabaseFileLocations() {
        // Passes the previously edited rows, so reopening the dialog shows the user's last
        // changes.
        DatabaseFileLocationsViewModel.showDatabaseFileLocationsDialog(dbInitializationInfo.getSecondaryServerId(),
                dbInitializationInfo.getPrimaryDatabase(),
                databaseFileLocationsDialogListener,
                dbInitializationInfo.getTemporaryModifiedFilesLocations());
    }

    /**
     * Turns the chosen files into a map from logical name to file name and stores it with the
     * edited rows on the clone. Rows are then matched by comparing their logical name with the
     * localized labels: the log-files default row sets both the undo and the alternate log
     * locations, and the data-files default row sets the alternate data location.
     */
    private DatabaseFileLocationsViewModel.DatabaseFileLocationsDialogListener databaseFileLocationsDialogListener = new DatabaseFileLocationsViewModel.DatabaseFileLocationsDialogListener() {
        @Override
        public void onOk(List<RestDatabaseFile> dbFileLocations, ListModelList<DatabaseFileLocationsViewModel.RowWrapper> temporaryModifiedFiles) {
            Map<String, String> fileNameMap = new HashMap<>(dbFileLocations.size());
            for (RestDatabaseFile databaseFile : dbFileLocations) {
                fileNameMap.put(databaseFile.getName(), databaseFile.getFileName());
            }
            dbInitializationInfo.setDatabaseFileLocations(fileNameMap);
            dbInitializationInfo.setTemporaryModifiedFilesLocations(temporaryModifiedFiles);
            for (DatabaseFileLocationsViewModel.RowWrapper wrappedFile : temporaryModifiedFiles) {
                if (wrappedFile.getData().getLogicalName().equals(ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-log-files-default-location"))) {
                    dbInitializationInfo.setUndoFileLocation(wrappedFile.getData().getDirectory());
                    dbInitializationInfo.setRestoreAlternateLogFileLocation(wrappedFile.getData().getDirectory());
                } else if (wrappedFile.getData().getLogicalName().equals(ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-data-files-default-location"))) {
                    dbInitializationInfo.setRestoreAlternateDataFileLocation(wrappedFile.getData().getDirectory());
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Command
    @NotifyChange("backupFileListModelSet")
    public void removeBackupFile(@BindingParam("fileName")String fileName) {
        // Removing a path that is not in the set changes nothing.
        backupFileListModelSet.remove(fileName);
    }

    @Command
    @NotifyChange({"backupFileListModelSet", "filePath"})
    public void addFilePath() {
        // A valid path joins the set, where a duplicate is ignored, and filePath is cleared so the
        // bound textbox empties; an invalid path throws WrongValueException tied to tbFilePath,
        // leaving both the set and the text as they were.
        if (SQLsafeUtility.isMatchingRegex(filePath, FILE_PATH_REGEX)) {
            backupFileListModelSet.add(filePath);
            filePath = null;
        } else {
            throw new WrongValueException(tbFilePath, ELFunctions.getMessage("Messages.sql-safe.file-path-placeholder"));
        }
    }

    /**
     * In backup mode two checks can stop the save and keep the dialog open. An empty list shows an
     * error on the backups listbox. An encrypted backup with no stored password opens the
     * encryption dialog instead, so the user must press save again afterwards.
     */
    @Command
    public void save(@BindingParam("comp") Window x) {
        final InitializationType initializationType = InitializationType.getById(initializationIndex);
        if (initializationType.equals(InitializationType.INITIALIZE_WITH_BACKUP)) {
            if (backupInfoListModelList.isEmpty()) {
                ((IxleriaCustomConstraint) tbFilePath.getConstraint()).showCustomError(lbBackups,
                new WrongValueException(ELFunctions.getMessage("Labels.sql-safe.error-message.select-at-least-one-backup-archive")));
                return;
            }

            boolean atLeastOneHasEncryptedPassword = false;
            for (ShortBackupInfo backupInfo : backupInfoListModelList) {
                if (backupInfo.getEncryptionType() == EncryptionType.AES_128.getId()
                        || backupInfo.getEncryptionType() == EncryptionType.AES_256.getId()) {
                    atLeastOneHasEncryptedPassword = true;
                    break;
                }
            }

            if (atLeastOneHasEncryptedPassword && (dbInitializationInfo.getEncryptionPassword() == null || dbInitializationInfo.getEncryptionPassword().isEmpty())) {
                showEncryptionSettings();
                return;
            }

        }

        // The type and backups are copied onto the clone only here, after validation, and onOk
        // runs before the window is detached.
        dbInitializationInfo.setInitializationType(initializationType);
        dbInitializationInfo.setSelectedBackups(backupInfoListModelList);
        listener.onOk(dbInitializationInfo);
        x.detach();
    }

    /**
     * Detaches the window without calling the listener, so edits made on the clone are dropped.
     */
    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        x.detach();
    }
}
