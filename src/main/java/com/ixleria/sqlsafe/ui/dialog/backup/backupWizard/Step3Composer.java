/*
 * Drives the backup-destination step of a backup wizard. It reads the shared wizard data from the
 * current execution and lets the user pick a location type: SINGLE, DATA_DOMAIN, STRIPED, TAPE,
 * TAPE_STRIPED, AMAZON_S3_CLOUD or MICROSOFT_AZURE_CLOUD. Each type shows its own panel, and the
 * chosen destinations are validated and written back into the Backup model. initialize needs the
 * binder that doAfterCompose builds, loads defaults from the services and then calls
 * updateUIForLocationType, which resets destinations and panel visibility. validate may open a
 * credentials dialog, and save copies field values into the model and stores the wizard data back
 * for later steps.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.SectorType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFolderDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer.LocationTypeBackupWizard;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer.ParameterType;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer.WizardData;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.StorageClassType;
import com.ixleria.sqlsafe.ui.dialog.backup.StripedFile;
import com.ixleria.sqlsafe.ui.dialog.backup.TapeStripedFile;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.VersionComparator;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * Acts as its own folder-dialog listener: every browse button passes this to
 * BrowseForFolderDialogViewModel.show, so onBrowseOk decides from the current location type and
 * the stored browseButton or row which field receives the chosen folder.
 */
public class Step3Composer extends SelectorComposer<Div> implements IWizardStep, BrowseForFolderDialogViewModel.DialogListener {

    /**
     * Container names must be lowercase letters and digits, with hyphens only singly between them;
     * "logs-2" matches, while "-logs", "logs-" and "a--b" do not. The 3 to 63 length limit is
     * checked separately in validateAzureCloudSettings.
     */
    private static final String AZURE_CONTAINER_NAME_REGEX = "^[0-9a-z](-?[0-9a-z])*$";

    /**
     * Row-id prefix for tape striped rows; getDefaultTapeStripedFiles appends 1..n, giving
     * "tapeRowStripedFiles1". initializeFilenamesForTapeStripedFiles finds the model entry by
     * comparing this id with the clicked grid row's id, so the rendered rows must carry the same
     * ids.
     */
    private static final String TAPE_ROW_STRIPED_FILES = "tapeRowStripedFiles";
    /**
     * Display label prefix for tape striped rows, numbered from 1, giving "Low Level #2" for the
     * second row.
     */
    private static final String TAPE_FILENAME = "Low Level #";

    /**
     * Display label prefix for disk striped rows, giving "Filename #3" for the third stripe.
     */
    private static final String FILENAME = "Filename #";
    /**
     * Row-id prefix for disk striped rows; ids such as "rowStripedFiles1" are compared with
     * Row.getId() when a browse result arrives.
     */
    private static final String ROW_STRIPED_FILES = "rowStripedFiles";
    /**
     * Lower bound for the S3 file size in validateCloudSettings: 999999 is rejected and 1000000
     * passes.
     */
    private static final int MIN_FILE_SIZE = 1000000;
    /**
     * Fallback stripe count, used when spinner text is empty or too small, and when the model has
     * two or fewer destinations.
     */
    private static final int STRIPED_FILES_DEFAULT_COUNT = 2;
    /**
     * Upper clamp applied by the disk striped spinner handler; typing 70 yields 64 rows.
     */
    private static final int STRIPED_FILES_MAX_COUNT = 64;
    /**
     * Both extension strings are read from the message bundle once, when the class loads;
     * changeFileExtention swaps one for the other depending on whether the backup file type is
     * BAK.
     */
    private static final String FILE_TYPE_EXTENTION_SAFE = ELFunctions.getMessage("Labels.sql-safe-backup.file-type-safe");
    private static final String FILE_TYPE_EXTENTION_BAK = ELFunctions.getMessage("Labels.sql-safe-backup.file-type-bak");

    /**
     * updateUIForNativeBackup compares selectedInstance's SQL Server version with this value to
     * decide whether Azure stays offered for BAK backups.
     */
    private static final String BASE_SQL_SERVER_2012_VERSION = "11.00.1103";

    // stores step 2 stuff
    @Wire
    private Combobox locationType;
    @Wire
    private Checkbox enableNetworkResiliency;
    @Wire
    private Button configureResiliency;
    @Wire
    private Label ifArchiveExistLabel;
    @Wire
    private Combobox ifArchiveExist;

    // stores different vlayout which are made visible depending on stripped options
    @Wire
    private Vlayout singlePart;
    @Wire
    private Vlayout stripedPart;
    @Wire
    private Vlayout tivoliPart;
    @Wire
    private Vlayout backupAgentTsmStripedUnsupported;
    @Wire
    private Label backupAgentTsmStripedUnsupportedLabel;
    @Wire
    private Vlayout tivoliStripedPart;
    // Components for Tivoli
    @Wire
    private Spinner tapeStripesSpinner;
    @Wire
    private Grid tapeStripedFilesGrid;
    @Wire
    private Textbox tapeStripedHighLevel;
    @Wire
    private Textbox tapeStripedManagementClass;
    @Wire
    private Textbox tapeStripedOptionFile;
    @Wire
    private Label tapeStripedNodeName;
    @Wire
    private Label tapeStripedServerAddress;
    @Wire
    private Label tapeStripedServerPort;
    @Wire
    private Button tapeStripedConnectionSettingsButton;
    /**
     * Last clicked single-file browse button; initializeFilenamesForSingleFile switches on its id
     * to fill the main or a mirror filename box. While it is null, a browse result for SINGLE or
     * DATA_DOMAIN changes nothing.
     */
    private Button browseButton;
    // used to store row object for tape and striped part, code flow:
    // when user clicks on browse button for file name, it stores an instance of shared row object
    // and when user gets path, it iterated over striped file modal and check for id in model if ids match it sets file name
    // with path. second part is that striped file model is binded to xml component and it refreshes if request send from there rows.
    private Row row;
    // Components for Single
    @Wire
    private Textbox archiveFilename;
    @Wire
    private Checkbox enableMirrorArchives;
    @Wire
    private Textbox archiveFilename1;
    @Wire
    private Button btnBrowseForSingleFile1;
    @Wire
    private Textbox archiveFilename2;
    @Wire
    private Button btnBrowseForSingleFile2;
    @Wire
    private Checkbox abortIfMirrorFailure;
    // Components for striped
    @Wire
    private Spinner stripesSpinner;
    @Wire
    private Tree databaseFilesTree;
    @Wire
    private Grid stripedFilesGrid;
    // Components for Tivoli
    @Wire
    private Textbox highLevel;
    @Wire
    private Textbox lowLevel;
    @Wire
    private Textbox managementClass;
    @Wire
    private Textbox optionFile;
    @Wire
    private Label nodeName;
    @Wire
    private Label serverAddress;
    @Wire
    private Label serverPort;
    @Wire
    private Button connectionSettingsButton;
    //Cloud settings part
    @Wire
    private Vlayout cloudPart;
    @Wire
    private Textbox tbFileName;
    @Wire
    private Textbox tbAccessKey;
    @Wire
    private Textbox tbSecretKey;
    @Wire
    private Combobox cbRegion;
    @Wire
    private Textbox tbBucketName;
    @Wire
    private Combobox cbStorageClass;
    @Wire
    private Textbox tbSubFolder;
    @Wire
    private Intbox ibFileSize;
    @Wire
    private Groupbox gbCloudSettings;

    //azure Cloud Settings
    @Wire
    private Vlayout azureCloudPart;
    @Wire
    private Vlayout backupAgentAzureUnsupported;
    @Wire
    private Label backupAgentAzureUnsupportedLabel;

    @Wire
    private Textbox tbAzureFileName;
    @Wire
    private Textbox tbAzureContainerName;
    @Wire
    private Textbox tbAzureAccountName;
    @Wire
    private Textbox tbAzureAccessKey;
    @Wire
    private Textbox tbAzureSubFolder;
    @Wire
    private Groupbox gbAzureCloudSettings;
    @Wire
    private Radiogroup sectorTypesRG;
    @Wire
    private Radio publicCloudRadio;
    @Wire
    private Radio govCloudRadio;

    // binder
    private AnnotateDataBinder binder;
    // wizardData
    private BackupComposer.WizardData wizardData;
    // backup object
    private Backup backupModel;
    // instance object
    private ManagedInstance selectedInstance;
    // data input for combo boxes models
    private ListModelList<String> cloudRegionsModelList;
    /**
     * Full StorageClassType list for the storage class combobox; updateUIForLocationType empties
     * it and refills it only for AMAZON_S3_CLOUD.
     */
    private ListModelList<StorageClassType> storageClassTypesModelList = new ListModelList<>(StorageClassType.values());
    /**
     * Created in updateUIForNativeBackup, then cleared and refilled on every location switch: the
     * tape types, and Azure with BAK, get only OVERWRITE.
     */
    private ListModelList<IfArchiveExistActionType> ifArchiveExistActionTypeModel;
    /**
     * Rows of the tape striped grid, rebuilt from the spinner count by getDefaultTapeStripedFiles;
     * a browse result changes the filename of one entry.
     */
    private ListModelList<TapeStripedFile> tapeStripedFilesModel = new BindingListModelList<>(new ArrayList<TapeStripedFile>(), false);
    /**
     * Rows of the disk striped grid, rebuilt from the spinner count by getDefaultStripedFiles and
     * updated one entry at a time by browse results.
     */
    private ListModelList<StripedFile> stripedFilesModel = new BindingListModelList<>(new ArrayList<StripedFile>(), false);
    /**
     * Location choices, built in updateUIForNativeBackup, which removes AMAZON_S3_CLOUD, TAPE and
     * TAPE_STRIPED for BAK backups, and also Azure when the SQL Server version check fails.
     */
    private ListModelList<BackupComposer.LocationTypeBackupWizard> locationTypesModel;
    // step3 model to request default backup model.
    private BackupPreferences defaultBackupPreferences;
    /**
     * Default destinations and tape levels for the instance, loaded first in initialize;
     * updateUIForLocationType copies them into backupModel whenever isDifferentBackup is false.
     */
    private Backup defaultBackupModel;
    // azure cloud settings
    private AzureCloudSettings azureCloudSettings;
    // cloud settings
    private CloudSettings cloudSettings;

    /**
     * Both values are captured from backupModel in initialize and restored on every location
     * switch except DATA_DOMAIN, which forces NONE. Switching to DATA_DOMAIN and back to SINGLE
     * therefore brings back the original choice.
     */
    private CompressionType defaultCompressionType = CompressionType.NONE;
    private EncryptionType defaultEncryptionType = EncryptionType.NONE;
    // backup type
    private boolean nativeBackupFileType;

    /**
     * Used for the "8.3" backup agent checks and the SQL Server version check; callers read its
     * boolean result as "current is at least the required version".
     */
    private VersionComparator versionComparator = new VersionComparator(true);

    // Only if credentials are needed, an additional window is created on top of the wizard.
    private boolean credsOkToProceed = true;
    /**
     * Set from the wizard args when parameterType is WithDifferentOptions. While true,
     * updateUIForLocationType keeps the destinations already in backupModel instead of the
     * defaults; the tape branches reset it after splitting the first destination.
     */
    private boolean isDifferentBackup = false;

    FileLocationCredentials credentials = new FileLocationCredentials();

    private Object mutex = new Object();

    /**
     * The binder is created here because initialize binds beans and loads components through it.
     */
    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
    }

    /**
     * Order matters: the default backup model is loaded before updateUIForLocationType copies from
     * it, and preferences are loaded before the impersonation and filename values are read.
     * updateUIForNativeBackup must build locationTypesModel and ifArchiveExistActionTypeModel
     * before they are bound and before updateUIForLocationType clears the latter.
     */
    @Override
    public void initialize() {
        wizardData = (WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        backupModel = wizardData.getBackup();

        loadDefaultBackupModel(backupModel.getInstanceId());

        Map<String, Object> agrs = null;
        // When the args are missing or empty, isDifferentBackup stays false and the defaults are
        // applied.
        if (MapUtils.isNotEmpty(wizardData.getAgrs())) {
            agrs = wizardData.getAgrs();
            if (agrs.containsKey("parameterType")) {
                isDifferentBackup = ((ParameterType) agrs.get("parameterType")) == ParameterType.WithDifferentOptions;
            }
        }
        selectedInstance = wizardData.getSelectedInstance();

        loadDefaultBackupPreferences();
        // Impersonation credentials start from the saved preferences; validate clears them again
        // when the destination folders are reachable without them.
        backupModel.setImpersonationUserName(defaultBackupPreferences.getImpersonationUserName());
        backupModel.setImpersonationPassword(defaultBackupPreferences.getImpersonationPassword());

        // True for BAK backups, which hide the second mirror, narrow the location list and flip
        // file extensions to the bak one.
        nativeBackupFileType = backupModel.getBackupFileType() == BackupFileType.BAK;

        // An Azure location carried in from earlier needs its settings loaded now, because the
        // combobox listener only loads them on a change; Azure settings already on the model are
        // kept.
        if (backupModel.getLocationType() == LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD) {
            initializeAzureCloudSettings();
            binder.bindBean("fileName", defaultBackupPreferences.getBackupFilenameTemplate());

            if (backupModel.getAzureSettings() == null) {
                backupModel.setAzureSettings(azureCloudSettings);
            }
        }

        defaultCompressionType = backupModel.getCompressionType();
        defaultEncryptionType = backupModel.getEncryption();

        // Every "X" in each localized message is replaced by the backup agent's current version.
        backupAgentAzureUnsupportedLabel.setValue(ELFunctions.getMessage("Labels.sql-safe-backup.backup-agent-microsoft-azure-unsupported").replace("X",selectedInstance.getBackupAgentCurrentVersion()));
        backupAgentTsmStripedUnsupportedLabel.setValue(ELFunctions.getMessage("Labels.sql-safe-backup.backup-agent-tsm-striped-unsupported").replace("X",selectedInstance.getBackupAgentCurrentVersion()));
        // Must precede the bindBean calls below, because it creates the location and if-exists
        // lists that they bind.
        updateUIForNativeBackup();

        binder.bindBean("backupModel", backupModel);
        binder.bindBean("locationTypesModel", locationTypesModel);

        binder.bindBean("stripedFilesModel", stripedFilesModel);
        binder.bindBean("tapeStripedFilesModel", tapeStripedFilesModel);
        binder.bindBean("ifArchiveExistActionTypeModel", ifArchiveExistActionTypeModel);
        binder.bindBean("storageClassTypesModelList", storageClassTypesModelList);
        // Pushes all bound beans to the components before updateUIForLocationType applies defaults
        // and panel visibility.
        binder.loadAll();

        updateUIForLocationType(backupModel.getLocationType());
    }

    /**
     * Requires at least one backup destination, because the main filename and every default stripe
     * come from the first one. Both spinners take the destination count when it exceeds two, so 4
     * destinations give 4 rows and 1 gives 2. Both grids are then rebuilt with default rows.
     */
    private void setSingleFileAndStripedModels() {
        // code which sets data to models
        archiveFilename.setValue(backupModel.getBackupDestinations().get(0));
        archiveFilename1.setDisabled(!backupModel.isMirror());

        if (backupModel.getBackupDestinations().size() > 2) {
            stripesSpinner.setValue(backupModel.getBackupDestinations().size());
            tapeStripesSpinner.setValue(backupModel.getBackupDestinations().size());
        } else {
            stripesSpinner.setValue(STRIPED_FILES_DEFAULT_COUNT);
            tapeStripesSpinner.setValue(STRIPED_FILES_DEFAULT_COUNT);
        }
        stripedFilesModel.setMultiple(true);
        stripedFilesModel.clear();
        stripedFilesModel.addAll(getDefaultStripedFiles(stripesSpinner.getValue()));
        tapeStripedFilesModel.setMultiple(true);
        tapeStripedFilesModel.clear();
        tapeStripedFilesModel.addAll(getDefaultTapeStripedFiles(tapeStripesSpinner.getValue()));
    }

    @Override
    public void validate() {
        // validation for step 2 fields
        LocationTypeBackupWizard selectedlocationType = backupModel.getLocationType();
        // Throws WrongValueException for the first failing field of the selected location type.
        // The folder-access check that follows adds files only for SINGLE, DATA_DOMAIN and
        // STRIPED; for other types it is skipped and credsOkToProceed keeps its last value.
        if (selectedlocationType.equals(LocationTypeBackupWizard.SINGLE) || selectedlocationType.equals(LocationTypeBackupWizard.DATA_DOMAIN)) {
            if (isEmpty(archiveFilename)) {
                throw new WrongValueException(archiveFilename, ELFunctions.getMessage("Labels.sql-safe-restore.specify-file-path-and-name"));
            }
            // Mirror 1 is always required. Mirror 2 is required only for non-BAK backups, where
            // the two mirrors must differ and neither may equal the main archive; a main archive
            // "a" with mirror 1 "a" fails.
            if (enableMirrorArchives.isChecked()) {
                if (isEmpty(archiveFilename1)) {
                    throw new WrongValueException(archiveFilename1, ELFunctions.getMessage("Labels.sql-safe-restore.specify-file-path-and-name"));
                }
                if (!nativeBackupFileType && isEmpty(archiveFilename2)) {
                    throw new WrongValueException(archiveFilename2, ELFunctions.getMessage("Labels.sql-safe-restore.specify-file-path-and-name"));
                }

                if (!nativeBackupFileType && archiveFilename1.getValue().equals(archiveFilename2.getValue())) {
                    throw new WrongValueException(archiveFilename1, ELFunctions.getMessage("Labels.sql-safe-backup.equals-mirror-paths"));
                }

                if (archiveFilename.getValue().equals(archiveFilename1.getValue()) || (!nativeBackupFileType && archiveFilename.getValue().equals(archiveFilename2.getValue()))) {
                    throw new WrongValueException(archiveFilename, ELFunctions.getMessage("Labels.sql-safe-backup.archive-equals-mirror-path"));
                }
            }
        } else if (selectedlocationType.equals(LocationTypeBackupWizard.TAPE)) {
            if (isEmpty(highLevel)) {
                throw new WrongValueException(highLevel, ELFunctions.getMessage("Labels.sql-safe-backup.invalid-path"));
            }
            if (isEmpty(lowLevel)) {
                throw new WrongValueException(lowLevel, ELFunctions.getMessage("Labels.sql-safe-backup.invalid-path"));
            }
            if (isEmpty(optionFile)) {
                throw new WrongValueException(optionFile, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
            }
        } else if (selectedlocationType.equals(LocationTypeBackupWizard.STRIPED)) {
            validateStripes(stripedFilesGrid);
        } else if (selectedlocationType.equals(LocationTypeBackupWizard.TAPE_STRIPED)) {
            // When the agent fails the "8.3" check, TAPE_STRIPED is refused with a generic error
            // shown on the high-level box.
            if (!isVersionGreaterOrEqual(this.selectedInstance.getBackupAgentCurrentVersion(), "8.3")) { throw new WrongValueException(tapeStripedHighLevel, ELFunctions.getMessage("Labels.sql-safe.error"));}
            else {
                if (isEmpty(tapeStripedHighLevel)) {
                    throw new WrongValueException(tapeStripedHighLevel, ELFunctions.getMessage("Labels.sql-safe-backup.invalid-path"));
                }
                if (isEmpty(tapeStripedOptionFile)) {
                    throw new WrongValueException(tapeStripedOptionFile, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
                }
                validateStripes(tapeStripedFilesGrid);
            }
        } else if (selectedlocationType.equals(LocationTypeBackupWizard.AMAZON_S3_CLOUD)) {
            validateCloudSettings();
        } else if (selectedlocationType == LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD) {
            if (!isVersionGreaterOrEqual(this.selectedInstance.getBackupAgentCurrentVersion(), "8.3")) {
                throw new WrongValueException(tbAzureFileName, ELFunctions.getMessage("Labels.sql-safe.error"));
            }
            else {
                // The textbox filename is copied into the Azure settings before validation,
                // because the service check receives those settings.
                azureCloudSettings.setFileName(tbAzureFileName.getValue());
                validateAzureCloudSettings();
            }
        }

        // validates files for credentials
        LocationTypeBackupWizard selectedLocationType = backupModel.getLocationType();
        List<String> files = new ArrayList();


        // For STRIPED, the grid is fully rendered first so every row's filename box exists; that
        // box is the child just before each row's last child.
        switch (selectedLocationType) {
            case SINGLE:
            case DATA_DOMAIN:
                files.add(archiveFilename.getValue());
                break;
            case STRIPED:
                Rows rows = stripedFilesGrid.getRows();
                stripedFilesGrid.renderAll();
                for (Component component : rows.getChildren()) {
                    String strippedFileName = ((Textbox)component.getLastChild().getPreviousSibling()).getValue();
                    files.add(strippedFileName);
                }
        }


        List<Long> instanceId = new ArrayList<Long>();
        instanceId.add(Long.valueOf(backupModel.getInstanceId()));

        // The files are first checked with no user name set. Only when that fails are the model's
        // impersonation credentials tried through checkAccessAndOpenDialog, which can open the
        // credentials dialog.
        if (files!=null &&!files.isEmpty() && instanceId != null && !instanceId.isEmpty()) {
            FileLocationCredentials credentials = new FileLocationCredentials();
            credentials.setFileName(files);
            credentials.setInstanceId(instanceId);

            if(!FileAccess.isDirectoryChildrenAccessPossible(credentials)){
                credentials.setUserName(backupModel.getImpersonationUserName());
                credentials.setPassword(backupModel.getImpersonationPassword());
                checkAccessAndOpenDialog(credentials, null);
            } else {
                // The folders are reachable without impersonation, so the stored values are
                // cleared and later steps see null.
                backupModel.setImpersonationUserName(null);
                backupModel.setImpersonationPassword(null);
                credsOkToProceed = true;
            }
        }

        // After the dialog has been opened the flag is false, so the step is blocked. Once the
        // dialog succeeds the flag becomes true, and the next validate call can pass.
        if(!credsOkToProceed) {
            throw new WrongValueException(archiveFilename, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
        }
    }

    /**
     * x is the credentials window when called from its OK handler, and null when called from
     * validate. On failure the flag is cleared and a dialog opens only when x is null, so a retry
     * reuses the open window. On success the flag is set, any window is closed, and the working
     * user name and password are stored on backupModel.
     */
    public void checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {

        if(!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
            credsOkToProceed = false;
            // opens the credentials dialog only when it is not already shown
            if (x == null) {
                FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
            return;
        } else {
            credsOkToProceed = true;
            if (x != null) {
                x.detach();
            }
            backupModel.setImpersonationUserName(credentials.getUserName());
            backupModel.setImpersonationPassword(credentials.getPassword());
        }

    }

    /**
     * onOk changes the window's message to the could-not-connect text before retrying, so the
     * reused window shows it if the retry fails. onCancel keeps the step blocked and shows an
     * access-denied box.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
        @Override
        public void onOk(FileLocationCredentials _credentials, Window x) {
            //below will change the label if 1st try fails, because we are using the same window for all chunks
            ((Label)x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
            ((Label)x.getFellow("displayMessageText")).applyProperties();
            checkAccessAndOpenDialog(_credentials, x);
        }

        @Override
        public void onCancel(FileLocationCredentials credentials) {
            credsOkToProceed = false;
            WebUtil.showErrorBoxWithAccessDeniedMessage("",ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
        }
    };

    /**
     * Converts the visible fields into backupDestinations for the selected type, then writes the
     * wizard data back to the execution for the later steps.
     */
    @Override
    public void save() {
        // sets data to backupModel
        LocationTypeBackupWizard selectedLocationType = backupModel.getLocationType();
        switch (selectedLocationType) {
            case SINGLE:
            case DATA_DOMAIN:
                backupModel.setBackupDestinations(new ArrayList<String>(Collections.singletonList(archiveFilename.getValue())));
                break;
            case STRIPED:
                updateStripedFilesInBackupModel();
                break;
            case TAPE:
                // TAPE produces one path joined with a backslash; a high level of "NodeA" and a
                // low level of "db1" give "NodeA\db1".
                String tivoliDestination = backupModel.getHightLevel() +"\\"+backupModel.getLowLevel();
                backupModel.setBackupDestinations(new ArrayList<String>(Collections.singletonList(tivoliDestination)));
                break;
            case TAPE_STRIPED:
                updateTapeStripedFilesInBackupModel();
                break;
            case AMAZON_S3_CLOUD:
                // The cloud types join subfolder and filename with "/" when a subfolder is set,
                // giving "daily/db1"; otherwise the filename is used alone.
                if ((cloudSettings.getSubFolder()!=null) && !cloudSettings.getSubFolder().isEmpty()) {
                    String amazonFile = tbSubFolder.getValue() + "/" + tbFileName.getValue();
                    backupModel.setBackupDestinations(Collections.singletonList(amazonFile));
                }
                else {
                    backupModel.setBackupDestinations(Collections.singletonList(tbFileName.getValue()));
                }
                break;

            case MICROSOFT_AZURE_CLOUD:
                if (azureCloudSettings.getAzureSubFolder() != null && !azureCloudSettings.getAzureSubFolder().isEmpty()) {
                    String azureFile = tbAzureSubFolder.getValue() + "/" + tbAzureFileName.getValue();
                    backupModel.setBackupDestinations(Collections.singletonList(azureFile));
                } else {
                    backupModel.setBackupDestinations(Collections.singletonList(tbAzureFileName.getValue()));
                }
                break;
        }

        // sets modified data to necessary model and sends them to wizard
        wizardData.setBackup(backupModel);
        wizardData.setSelectedInstance(selectedInstance);
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }

    // handles location types changes
    @Listen("onChange = #locationType")
    public void onChangeLocationTypeCombobox(InputEvent evt) {
        // Records the new type, recomputes the browse-button binding and reloads what the type
        // needs from the services. It then rebinds backupModel before updateUIForLocationType
        // resets destinations and visibility. S3 reloads regions and settings on every switch, and
        // the fallback branch drops the S3 settings and binds an empty fileName.
        Combobox locationTargetCombobox = (Combobox) evt.getTarget();
        if (locationTargetCombobox.getSelectedItem() == null) {
            return; // a second onChange of the same choice, after loadAll re-rendered the items
        }

        LocationTypeBackupWizard selectedType = locationTargetCombobox.getSelectedItem().getValue();
        backupModel.setLocationType(selectedType);
        binder.bindBean("browseButtonDisabled", isBrowseButtonDisabled());

        if (selectedType.equals(LocationTypeBackupWizard.AMAZON_S3_CLOUD)) {
            loadCloudRegions();
            loadCloudSettings();
            backupModel.setCloudSettings(cloudSettings);
            binder.bindBean("backupModel", backupModel);
            binder.bindBean("cloudRegionsModelList", cloudRegionsModelList);
            binder.bindBean("storageClassTypesModelList", storageClassTypesModelList);
            binder.bindBean("fileName", defaultBackupPreferences.getBackupFilenameTemplate());
            binder.loadAll();
        } else if (selectedType.equals(LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD)) {
            initializeAzureCloudSettings();
            backupModel.setAzureSettings(azureCloudSettings);
            binder.bindBean("backupModel", backupModel);
            binder.bindBean("fileName", defaultBackupPreferences.getBackupFilenameTemplate());
            binder.loadAll();
        } else if (selectedType.equals(LocationTypeBackupWizard.TAPE) || selectedType.equals(LocationTypeBackupWizard.TAPE_STRIPED)) {
            loadTSMServerDetails(backupModel.getInstanceId());
            binder.bindBean("backupModel", backupModel);
            binder.loadAll();
        } else {
            cloudSettings = null;
            backupModel.setCloudSettings(cloudSettings);
            binder.bindBean("backupModel", backupModel);
            binder.bindBean("fileName", "");
            binder.loadAll();
        }
        updateUIForLocationType(selectedType);
    }

    /**
     * Reloads the Azure settings from the service, then aligns a non-blank saved filename's
     * extension with the file type: the safe extension becomes bak for BAK backups, and the
     * reverse otherwise.
     */
    public void initializeAzureCloudSettings() {
        loadAzureCloudSettings();
        if (azureCloudSettings.getFileName() != null && !azureCloudSettings.getFileName().trim().isEmpty()) {
            if (nativeBackupFileType) {
                azureCloudSettings.setFileName(changeFileExtention(azureCloudSettings.getFileName(), FILE_TYPE_EXTENTION_SAFE, FILE_TYPE_EXTENTION_BAK));
            } else {
                azureCloudSettings.setFileName(changeFileExtention(azureCloudSettings.getFileName(), FILE_TYPE_EXTENTION_BAK, FILE_TYPE_EXTENTION_SAFE));
            }
        }
    }

    // on Ok btn clik Folder dialog sends path/
    @Override
    public void onBrowseOk(List<String> paths) {
        // Only the first selected path is used, so the list must hold one non-empty path. A
        // trailing backslash is added when missing, so "D:\Bk" becomes "D:\Bk\". The filename
        // template is appended for single and striped files, the tape types get the options file
        // placed in that folder, and TAPE_STRIPED also sets the clicked row to the bare template.
        String path = paths.get(0);
        if (path.charAt(path.length() - 1) != '\\') {
            path += "\\";
        }
        LocationTypeBackupWizard selectedLocationType = backupModel.getLocationType();
        if (selectedLocationType.equals(LocationTypeBackupWizard.SINGLE) || selectedLocationType.equals(LocationTypeBackupWizard.DATA_DOMAIN)) {
            initializeFilenamesForSingleFile(path + defaultBackupPreferences.getBackupFilenameTemplate());
        }
        if (selectedLocationType.equals(LocationTypeBackupWizard.STRIPED)) {
            initializeFilenamesForStripedFiles(path + defaultBackupPreferences.getBackupFilenameTemplate());
        }
        if (selectedLocationType.equals(LocationTypeBackupWizard.TAPE)) {
            initializeClientOptionsFile(path);
        }
        if (selectedLocationType.equals(LocationTypeBackupWizard.TAPE_STRIPED)) {
            initializeClientOptionsFile(path);
            initializeFilenamesForTapeStripedFiles(defaultBackupPreferences.getBackupFilenameTemplate());
        }
    }

    // listener which enables or disables the mirror archive controls
    @Listen("onClick = #enableMirrorArchives")
    public void onClickEnableMirrorArchives(Event event) {
        // The mirror browse buttons stay disabled for non-local instances. The second mirror stays
        // disabled for BAK backups, for which validate requires only one mirror.
        if (enableMirrorArchives.isChecked()) {
            // enable Mirror archives part
            archiveFilename1.setDisabled(false);
            btnBrowseForSingleFile1.setDisabled(isBrowseButtonDisabled());
            archiveFilename2.setDisabled(nativeBackupFileType);
            btnBrowseForSingleFile2.setDisabled(isBrowseButtonDisabled() || nativeBackupFileType);
            abortIfMirrorFailure.setDisabled(false);
        } else {
            archiveFilename1.setDisabled(true);
            btnBrowseForSingleFile1.setDisabled(true);
            archiveFilename2.setDisabled(true);
            btnBrowseForSingleFile2.setDisabled(true);
            abortIfMirrorFailure.setDisabled(true);
        }
    }

    // listener of enable network resiliency checkbox
    @Listen("onClick = #enableNetworkResiliency")
    public void onClickEnableNetworkResiliency(Event event) {
        configureResiliency.setDisabled(!enableNetworkResiliency.isChecked());
    }

    // listener for connect settings btn
    @Listen("onClick = #connectionSettingsButton")
    public void onClickConnectionSettingsButton(Event event) {
        // Hands backupModel to the connection dialog. When the window's backupModel attribute then
        // holds a Backup, that object becomes the model and the tape node, address and port labels
        // are refreshed; the tape striped handler below does the same for its own labels.
        Map<String, Object> valueMap = new HashMap<String, Object>();
        valueMap.put("backupModel", backupModel);
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/connectionSettingsDialog.zul", null, valueMap);
        window.doModal();
        if (window.getAttribute("backupModel") != null && window.getAttribute("backupModel") instanceof Backup) {
            backupModel = (Backup) window.getAttribute("backupModel");
            nodeName.setValue(backupModel.getTsmClientOwnerName());
            serverAddress.setValue(backupModel.getTsmTcpServerAddress());
            serverPort.setValue(String.valueOf(backupModel.getTsmTcpPort()));
        }
    }

    @Listen("onClick = #tapeStripedConnectionSettingsButton")
    public void onClickTapeStripedConnectionSettingsButton(Event event) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        valueMap.put("backupModel", backupModel);
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/connectionSettingsDialog.zul", null, valueMap);
        window.doModal();
        if (window.getAttribute("backupModel") != null && window.getAttribute("backupModel") instanceof Backup) {
            backupModel = (Backup) window.getAttribute("backupModel");
            tapeStripedNodeName.setValue(backupModel.getTsmClientOwnerName());
            tapeStripedServerAddress.setValue(backupModel.getTsmTcpServerAddress());
            tapeStripedServerPort.setValue(String.valueOf(backupModel.getTsmTcpPort()));
        }
    }

    // used to store spinner modal for striped files
    @Listen("onChanging = #tapeStripesSpinner")
    public void onChangeTapeStripesSpinner(InputEvent event) {
        // Rebuilds the tape striped rows on every keystroke: empty text gives 2 rows, and
        // non-numeric text makes Integer.valueOf throw. This handler applies no range clamp.
        int count = STRIPED_FILES_DEFAULT_COUNT;
        if (!event.getValue().isEmpty()) {
            count = Integer.valueOf(event.getValue());
        }
        tapeStripedFilesModel.clear();
        tapeStripedFilesModel.addAll(getDefaultTapeStripedFiles(count));
    }

    /**
     * Clamps the typed count to the range 2..64 and writes it back to the spinner: "" or "1" give
     * 2, "5" gives 5 and "70" gives 64. Rows are rebuilt from scratch, so browsed or edited
     * filenames are replaced by the first destination.
     */
    @Listen("onChanging = #stripesSpinner")
    public void onChangeStripesSpinner(InputEvent event) {
        int count = STRIPED_FILES_DEFAULT_COUNT;
        if (!event.getValue().isEmpty()) {
            count = Integer.valueOf(event.getValue());
            stripesSpinner.setValue(count);
        }

        if (event.getValue().isEmpty() || Integer.valueOf(event.getValue()) < STRIPED_FILES_DEFAULT_COUNT) {
            count = STRIPED_FILES_DEFAULT_COUNT;
            stripesSpinner.setValue(count);
        }

        if (count > STRIPED_FILES_MAX_COUNT) {
            count = STRIPED_FILES_MAX_COUNT;
            stripesSpinner.setValue(count);
        }
        stripedFilesModel.clear();
        stripedFilesModel.addAll(getDefaultStripedFiles(count));
    }

    // OPEN FOLDER BROWSE DIALOG BUTTONS LISTENERS
    @Listen("onClick = #btnBrowseClientOptionsTapeStripedFile")
    public void browseClientOptionsTapeStripedFile(Event event) {
        BrowseForFolderDialogViewModel.show(this, false);
    }

    @Listen("onClick = #btnBrowseClientOptionsFile")
    public void browseClientOptionsFile(Event event) {
        BrowseForFolderDialogViewModel.show(this, false);
    }

    /**
     * Remembers which of the three buttons was clicked, so onBrowseOk fills the matching box.
     */
    @Listen("onClick = #btnBrowseForSingleFile, #btnBrowseForSingleFile1, #btnBrowseForSingleFile2")
    public void browseForSingleFile(Event event) {
        browseButton = (Button) event.getTarget();
        BrowseForFolderDialogViewModel.show(this, false);
    }

    /**
     * Keeps the clicked button's parent row, so the browse result can be matched to that row's
     * model entry by id.
     */
    @Listen("onClick = grid#stripedFilesGrid > rows > row > ixleria-cwf-button")
    public void browseForStripedFiles(Event event) {
        row = (Row) event.getTarget().getParent();
        BrowseForFolderDialogViewModel.show(this, false);
    }

    //OPENS CONFIGURE RESILIENCY SETTINGS DIALOG
    @Listen("onClick = #configureResiliency")
    public void onClickConfigureResiliency(Event event) {
        // The dialog receives backupModel in its argument map; nothing is read back here.
        Map<String, Object> valueMap = new HashMap<String, Object>();
        valueMap.put("backupModel", backupModel);
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/resiliencySettingsDialog.zul", null, valueMap);
        window.doModal();
    }

    @Listen("onInitRenderLater = #ifArchiveExist")
    public void onInitRenderLaterIfArchiveExistActionType(Event evt) {
    }

    // sets file extension depends from file type
    private void setBackupFileExtention() {
        // Runs after the defaults are copied in, so every destination, the tape low level, both
        // mirrors and the preference templates carry the chosen file type's extension.
        if (nativeBackupFileType) {
            changeFileNameExtentions(FILE_TYPE_EXTENTION_SAFE, FILE_TYPE_EXTENTION_BAK);
        } else {
            changeFileNameExtentions(FILE_TYPE_EXTENTION_BAK, FILE_TYPE_EXTENTION_SAFE);
        }
    }

    // invokes extension type change for each type of location
    private void changeFileNameExtentions(String currentFileExtention, String newFileExtention) {
        // Null or blank values are skipped. The destination list is replaced with a converted
        // copy, and the preference template is changed in place, so later default rows and browse
        // results use the new extension.
        if (backupModel.getBackupDestinations() != null) {
            backupModel.setBackupDestinations(changeListFileNamesExtentions(backupModel.getBackupDestinations(), currentFileExtention, newFileExtention));
        }
        if (backupModel.getLowLevel() != null && !backupModel.getLowLevel().trim().isEmpty()) {
            backupModel.setLowLevel(changeFileExtention(backupModel.getLowLevel(), currentFileExtention, newFileExtention));
        }
        if (backupModel.getMirrorDestination1() != null && !backupModel.getMirrorDestination1().trim().isEmpty()) {
            backupModel.setMirrorDestination1(changeFileExtention(backupModel.getMirrorDestination1(), currentFileExtention, newFileExtention));
        }
        if (backupModel.getMirrorDestination2() != null && !backupModel.getMirrorDestination2().trim().isEmpty()) {
            backupModel.setMirrorDestination2(changeFileExtention(backupModel.getMirrorDestination2(), currentFileExtention, newFileExtention));
        }
        if (defaultBackupPreferences.getBackupFilenameTemplate() != null && !defaultBackupPreferences.getBackupFilenameTemplate().trim().isEmpty()) {
            defaultBackupPreferences.setBackupFilenameTemplate(changeFileExtention(defaultBackupPreferences.getBackupFilenameTemplate(), currentFileExtention, newFileExtention));
        }
        if (defaultBackupPreferences.getBackupLowLevel() != null && !defaultBackupPreferences.getBackupLowLevel().trim().isEmpty()) {
            defaultBackupPreferences.setBackupLowLevel(changeFileExtention(defaultBackupPreferences.getBackupLowLevel(), currentFileExtention, newFileExtention));
        }
    }

    // logic for list of the files
    private List<String> changeListFileNamesExtentions(List<String> fileNames, String currentExtention, String newExtention) {
        // Converts each name in order into a new list and leaves the input list as it is.
        List<String> newFileNames = new ArrayList<String>();
        for (String fileName : fileNames) {
            newFileNames.add(changeFileExtention(fileName, currentExtention, newExtention));
        }
        return newFileNames;
    }

    // used from another changeFileNameExtentions basicly excudes copypaste :D
    private String changeFileExtention(String fileName, String currentExtention, String newExtention) {
        // A name is changed only when it ends with the current extension; then String.replace
        // swaps every occurrence of that text in the name. All other names, including those
        // already ending in the new extension, are returned as they are.
        if (fileName.contains(currentExtention) && fileName.endsWith(currentExtention)) {
            fileName = fileName.replace(currentExtention, newExtention);
        }
        return fileName;
    }

    // updates UI on location type change
    private void updateUIForLocationType(LocationTypeBackupWizard selectedType) {

        // Resets the step for a location type. It clears both option lists, reapplies the defaults
        // unless isDifferentBackup is set, shows at most one panel and fills the if-exists
        // choices. When the agent fails the "8.3" check, the tape striped or Azure panel is hidden
        // and the matching unsupported notice is shown.
        ifArchiveExistActionTypeModel.clear();
        ifArchiveExistLabel.setVisible(true);
        ifArchiveExist.setVisible(true);

        storageClassTypesModelList.clear();

        // sets all the data to each location type based on type.
        // code below refresh models data
        if (!isDifferentBackup) {
            // Destinations and tape levels come from defaultBackupModel, then extensions are fixed
            // and the grids rebuilt, so values edited on this step are replaced on every switch.
            backupModel.setBackupDestinations(defaultBackupModel.getBackupDestinations());
            backupModel.setHightLevel(defaultBackupModel.getHightLevel());
            backupModel.setLowLevel(defaultBackupModel.getLowLevel());
            setBackupFileExtention();
            setSingleFileAndStripedModels();
        }

        switch (selectedType) {
            case SINGLE:
                enableNetworkResiliency.setVisible(true);
                configureResiliency.setVisible(true);

                singlePart.setVisible(true);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(false);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(false);
                azureCloudPart.setVisible(false);

                ifArchiveExistActionTypeModel.addAll(IfArchiveExistActionType.valuesAsList());

                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);

                enableNetworkResiliency.setDisabled(false);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);
                break;

            case DATA_DOMAIN:

                enableNetworkResiliency.setVisible(true);
                configureResiliency.setVisible(true);

                singlePart.setVisible(true);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(false);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(false);
                azureCloudPart.setVisible(false);

                ifArchiveExistActionTypeModel.addAll(IfArchiveExistActionType.valuesAsList());

                // DATA_DOMAIN forces no compression and no encryption, while the other types
                // restore the values captured in initialize.
                backupModel.setCompressionType(CompressionType.NONE);
                backupModel.setEncryption(EncryptionType.NONE);

                enableNetworkResiliency.setDisabled(false);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);
                break;

            case STRIPED:
                enableNetworkResiliency.setVisible(true);
                configureResiliency.setVisible(true);

                singlePart.setVisible(false);
                stripedPart.setVisible(true);
                tivoliPart.setVisible(false);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(false);
                azureCloudPart.setVisible(false);

                ifArchiveExistActionTypeModel.addAll(IfArchiveExistActionType.valuesAsList());

                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);
                enableNetworkResiliency.setDisabled(false);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);
                break;

            case TAPE:
                enableNetworkResiliency.setVisible(false);
                configureResiliency.setVisible(false);

                singlePart.setVisible(false);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(true);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(false);
                azureCloudPart.setVisible(false);

                // Only OVERWRITE is offered for tape. When the combobox has no items, a label item
                // is appended, and the first item is selected.
                ifArchiveExistActionTypeModel.add(IfArchiveExistActionType.OVERWRITE);
                if (ifArchiveExist.getItemCount() == 0) {
                    ifArchiveExist.appendItem(ELFunctions.getLabel(IfArchiveExistActionType.OVERWRITE.getI18nKey()));
                }
                ifArchiveExist.setSelectedIndex(0);

                // For a different-options backup, java.io.File splits the first destination with
                // the server's path separator: getName becomes the low level and getParent the
                // high level. The flag is then cleared, so later switches use the defaults.
                if (isDifferentBackup && backupModel.getBackupDestinations() != null && backupModel.getBackupDestinations().size() > 0 ) {
                    String path = backupModel.getBackupDestinations().get(0);
                    File file = new File(path);
                    lowLevel.setValue(file.getName());
                    backupModel.setLowLevel(file.getName());
                    highLevel.setValue(file.getParent());
                    backupModel.setHightLevel(file.getParent());
                    isDifferentBackup = false;
                }
                else {
                    // Otherwise both levels are fetched again from the service. If that call
                    // fails, null is returned and both fields keep their values.
                    Backup defaultBackupModelTape = getDefaultBackupModel(backupModel.getInstanceId());
                    if (defaultBackupModelTape != null) {
                        backupModel.setLowLevel(defaultBackupModelTape.getLowLevel());
                        lowLevel.setValue(defaultBackupModelTape.getLowLevel());
                        backupModel.setHightLevel(defaultBackupModelTape.getHightLevel());
                        highLevel.setValue(defaultBackupModelTape.getHightLevel());
                    }
                }
                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);
                enableNetworkResiliency.setDisabled(false);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);
                break;

            case TAPE_STRIPED:
                enableNetworkResiliency.setVisible(false);
                configureResiliency.setVisible(false);

                singlePart.setVisible(false);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(false);
                cloudPart.setVisible(false);
                azureCloudPart.setVisible(false);

                ifArchiveExistActionTypeModel.add(IfArchiveExistActionType.OVERWRITE);
                if (ifArchiveExist.getItemCount() == 0) {
                    ifArchiveExist.appendItem(ELFunctions.getLabel(IfArchiveExistActionType.OVERWRITE.getI18nKey()));
                }
                ifArchiveExist.setSelectedIndex(0);

                // Tape striped takes only the parent folder of the first destination as its high
                // level; each row supplies its own file name.
                if (isDifferentBackup && backupModel.getBackupDestinations() != null && backupModel.getBackupDestinations().size() > 0 ) {
                    String path = backupModel.getBackupDestinations().get(0);
                    File file = new File(path);
                    tapeStripedHighLevel.setValue(file.getParent());
                    isDifferentBackup=false;
                    backupModel.setHightLevel(file.getParent());
                }
                else {
                    Backup defaultBackupModelTapeStrip = getDefaultBackupModel(backupModel.getInstanceId());
                    if (defaultBackupModelTapeStrip != null) {
                        tapeStripedHighLevel.setValue(defaultBackupModelTapeStrip.getHightLevel());
                        backupModel.setHightLevel(defaultBackupModelTapeStrip.getHightLevel());
                    }
                }
                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);
                enableNetworkResiliency.setDisabled(false);
                backupAgentTsmStripedUnsupported.setVisible(true);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);

                // Below the agent check, the if-exists controls and the striped panel are hidden
                // and only the unsupported notice shows.
                if (isVersionGreaterOrEqual(this.selectedInstance.getBackupAgentCurrentVersion(), "8.3")) {
                    tivoliStripedPart.setVisible(true);
                }
                else {
                    ifArchiveExistLabel.setVisible(false);
                    ifArchiveExist.setVisible(false);
                    tivoliStripedPart.setVisible(false);
                    backupAgentTsmStripedUnsupported.setVisible(true);
                }
                break;

            case AMAZON_S3_CLOUD:
                enableNetworkResiliency.setVisible(true);
                configureResiliency.setVisible(true);

                singlePart.setVisible(false);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(false);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(true);
                azureCloudPart.setVisible(false);

                ifArchiveExistActionTypeModel.addAll(IfArchiveExistActionType.valuesAsList());
                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);

                storageClassTypesModelList.addAll(StorageClassType.valuesAsList());
                break;
            case MICROSOFT_AZURE_CLOUD:
                // Restores the sector radio from the saved settings, comparing names without
                // regard to case; a name matching neither sector leaves both radios as they were.
                // With no saved sector, public is selected and also written to azureCloudSettings.
                if (backupModel.getAzureSettings() != null && backupModel.getAzureSettings().getSectorType() != null) {
                    if (backupModel.getAzureSettings().getSectorType().equalsIgnoreCase(SectorType.PUBLIC.getName())) {
                        publicCloudRadio.setSelected(true);
                    } else if (backupModel.getAzureSettings().getSectorType().equalsIgnoreCase(SectorType.GOVERNMENT.getName())) {
                        govCloudRadio.setSelected(true);
                    }
                }
                else {
                    publicCloudRadio.setSelected(true);
                    azureCloudSettings.setSectorType(SectorType.PUBLIC.getName());
                }
                configureResiliency.setVisible(true);
                enableNetworkResiliency.setVisible(true);
                enableNetworkResiliency.setDisabled(false);
                backupAgentAzureUnsupported.setVisible(false);
                singlePart.setVisible(false);
                stripedPart.setVisible(false);
                tivoliPart.setVisible(false);
                tivoliStripedPart.setVisible(false);
                cloudPart.setVisible(false);
                // BAK backups to Azure are offered only OVERWRITE, and the model is set to it so
                // that no other choice remains selected.
                if (nativeBackupFileType) {
                    ifArchiveExistActionTypeModel.add(IfArchiveExistActionType.OVERWRITE);
                    backupModel.setOverwrite(IfArchiveExistActionType.OVERWRITE);
                } else {
                    ifArchiveExistActionTypeModel.addAll(IfArchiveExistActionType.valuesAsList());
                }
                backupModel.setCompressionType(defaultCompressionType);
                backupModel.setEncryption(defaultEncryptionType);
                backupAgentTsmStripedUnsupported.setVisible(false);
                backupAgentAzureUnsupported.setVisible(false);
                // Below the agent check, the Azure panel and the resiliency and if-exists controls
                // are hidden and the unsupported notice is shown.
                if (isVersionGreaterOrEqual(this.selectedInstance.getBackupAgentCurrentVersion(), "8.3")) {
                    azureCloudPart.setVisible(true);
                    enableNetworkResiliency.setVisible(true);
                } else {
                    ifArchiveExistLabel.setVisible(false);
                    ifArchiveExist.setVisible(false);
                    enableNetworkResiliency.setVisible(false);
                    configureResiliency.setVisible(false);
                    azureCloudPart.setVisible(false);
                    backupAgentAzureUnsupported.setVisible(true);
                }
        }
    }

    /**
     * Builds fresh location and if-exists lists. For BAK backups it removes the location types not
     * offered, moves the model to SINGLE if it held one of them, and blanks the second mirror.
     * Azure stays only when the SQL Server version passes the check, and then, with Azure
     * selected, APPEND is removed and OVERWRITE is set.
     */
    private void updateUIForNativeBackup() {
        locationTypesModel = new BindingListModelList<LocationTypeBackupWizard>(LocationTypeBackupWizard.valuesAsList(), false);
        ifArchiveExistActionTypeModel = new BindingListModelList<IfArchiveExistActionType>(IfArchiveExistActionType.valuesAsList(), false);
        if (nativeBackupFileType) {
            if (backupModel.getLocationType() == LocationTypeBackupWizard.AMAZON_S3_CLOUD ||
                    backupModel.getLocationType() == LocationTypeBackupWizard.TAPE ||
                    backupModel.getLocationType() == LocationTypeBackupWizard.TAPE_STRIPED) {

                backupModel.setLocationType(LocationTypeBackupWizard.SINGLE);
            }

            locationTypesModel.remove(LocationTypeBackupWizard.AMAZON_S3_CLOUD);
            locationTypesModel.remove(LocationTypeBackupWizard.TAPE);
            locationTypesModel.remove(LocationTypeBackupWizard.TAPE_STRIPED);

            if (!versionComparator.compareStringVersions(selectedInstance.getSqlServerVersion(), BASE_SQL_SERVER_2012_VERSION)) {
                locationTypesModel.remove(LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD);

                if (backupModel.getLocationType() == LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD) {
                    backupModel.setLocationType(LocationTypeBackupWizard.SINGLE);
                }
            }
            else {
                if (backupModel.getLocationType() == LocationTypeBackupWizard.MICROSOFT_AZURE_CLOUD) {
                    ifArchiveExistActionTypeModel.remove(IfArchiveExistActionType.APPEND);
                    backupModel.setOverwrite(IfArchiveExistActionType.OVERWRITE);
                }
            }
            backupModel.setMirrorDestination2("");
        }
        // The second mirror and its browse button are enabled only with mirroring on and a non-BAK
        // file type; the button also needs a local instance.
        archiveFilename2.setDisabled(!backupModel.isMirror() || nativeBackupFileType);
        btnBrowseForSingleFile2.setDisabled(!backupModel.isMirror() || (isBrowseButtonDisabled() | nativeBackupFileType));
    }

    /**
     * Checks the S3 fields in a fixed order and reports the first failure on its own control. The
     * administration service then tests the settings, and any non-blank message it returns, or the
     * message of its exception, is shown on the settings group.
     */
    public void validateCloudSettings() {
        if (StringUtils.isEmpty(tbFileName.getValue())) {
            throw new WrongValueException(tbFileName, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
        }
        if (StringUtils.isEmpty(cloudSettings.getBucketName())) {
            throw new WrongValueException(tbBucketName, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-bucket-name"));
        }
        if (StringUtils.isEmpty(cloudSettings.getSecretKey())) {
            throw new WrongValueException(tbSecretKey, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-secret-key"));
        }
        if (StringUtils.isEmpty(cloudSettings.getAccessKey())) {
            throw new WrongValueException(tbAccessKey, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-access-key"));
        }
        // The null check must come before the minimum-size comparison below, which unboxes the
        // value.
        if (cloudSettings.getFileSize() == null) {
            throw new WrongValueException(ibFileSize, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-file-size"));
        }
        if (StringUtils.isEmpty(cloudSettings.getRegion())) {
            throw new WrongValueException(cbRegion, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-region"));
        }
        if (cloudSettings.getFileSize() < MIN_FILE_SIZE) {
            throw new WrongValueException(ibFileSize, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.min-file-size"));
        }
        if (StringUtils.isEmpty(cloudSettings.getStorageClass())) {
            throw new WrongValueException(cbStorageClass, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-storage-class"));
        }
        try {
            String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService().checkCloudSettings("", cloudSettings);
            if (result != null && !result.trim().isEmpty()) {
                throw new WrongValueException(gbCloudSettings, result);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new WrongValueException(gbCloudSettings, e.getMessage());
        }
    }

    /**
     * The filename must be non-blank and at most 1024 characters. The container name needs 3 to 63
     * characters and a regex match, so "ab" fails on length and "Backups" on its uppercase letter.
     * Account name, access key and sector type must be set before the service check; a service
     * exception shows a fixed message instead of its own.
     */
    public void validateAzureCloudSettings() {
        String azureFilename = tbAzureFileName.getValue();
        if (!StringUtils.isEmpty(azureFilename) && !azureFilename.trim().isEmpty()) {
            if (azureFilename.length() > 1024) {
                throw new WrongValueException(tbAzureFileName, ELFunctions.getMessage("Labels.sql-safe.azure-file-name-length"));
            }
        } else {
            throw new WrongValueException(tbAzureFileName, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
        }

        String containerName = azureCloudSettings.getContainerName();

        if (StringUtils.isEmpty(containerName)) {
            throw new WrongValueException(tbAzureContainerName, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-container-name"));
        }
        if (!(containerName.length() >= 3 && containerName.length() <= 63 && containerName.matches(AZURE_CONTAINER_NAME_REGEX))) {
            throw new WrongValueException(tbAzureContainerName, ELFunctions.getMessage("Labels.sql-safe.invalid-azure-container-name"));
        }

        if (StringUtils.isEmpty(azureCloudSettings.getAzureAccountName())) {
            throw new WrongValueException(tbAzureAccountName, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-account-name"));
        }
        if (StringUtils.isEmpty(azureCloudSettings.getAzureAccessKey())) {
            throw new WrongValueException(tbAzureAccessKey, ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-access-key"));
        }

        if (azureCloudSettings.getSectorType() == null || azureCloudSettings.getSectorType().isEmpty()) {
            throw new WrongValueException(gbAzureCloudSettings, ELFunctions.getMessage("Labels.sql-safe.admin.general-pref-tab.cloud-settings.sector-type.error-message"));
        }

        try {
            String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService().checkCloudSettings("", azureCloudSettings);
            if (result != null && !result.trim().isEmpty()) {
                throw new WrongValueException(gbAzureCloudSettings, result);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new WrongValueException(gbAzureCloudSettings, "Oops. Something went wrong. Please try again later");
        }
    }

    /**
     * Creates count rows numbered from 1, each prefilled with the first backup destination; a
     * count of 3 gives ids rowStripedFiles1..3, labelled Filename #1 to #3. The model needs at
     * least one destination.
     */
    private List<StripedFile> getDefaultStripedFiles(int count) {
        List<StripedFile> defaultStripedList = new ArrayList<StripedFile>();
        for (int i = 1; i < count + 1; i++) {
            defaultStripedList.add(new StripedFile(ROW_STRIPED_FILES + i, FILENAME + i, backupModel.getBackupDestinations().get(0)));
        }
        return defaultStripedList;
    }

    /**
     * Like the disk rows, but each tape row is prefilled with the preference filename template
     * rather than a destination.
     */
    private List<TapeStripedFile> getDefaultTapeStripedFiles(int count) {
        List<TapeStripedFile> defaultTapeStripedList = new ArrayList<TapeStripedFile>();
        for (int i = 1; i < count + 1; i++) {
            defaultTapeStripedList.add(new TapeStripedFile(TAPE_ROW_STRIPED_FILES + i, TAPE_FILENAME + i, defaultBackupPreferences.getBackupFilenameTemplate()));
        }
        return defaultTapeStripedList;
    }

    /**
     * renderAll makes sure every row's components exist before they are read. Each row's last
     * child holds the filename, which is joined to the high level, so a high level of "Node" and
     * "db1" give "Node\db1".
     */
    private void updateTapeStripedFilesInBackupModel() {
        Rows rows = tapeStripedFilesGrid.getRows();
        tapeStripedFilesGrid.renderAll();
        List<String> fileNames = new ArrayList<String>();
        for (Component component : rows.getChildren()) {
            String tapeStrippedFileName = ((Textbox) component.getLastChild()).getValue();
            tapeStrippedFileName = backupModel.getHightLevel() + "\\" + tapeStrippedFileName;

            fileNames.add(tapeStrippedFileName);
        }
        backupModel.setBackupDestinations(fileNames);

    }

    /**
     * Takes each row's value from the child just before the last one, unchanged, in row order.
     */
    private void updateStripedFilesInBackupModel() {
        Rows rows = stripedFilesGrid.getRows();
        stripedFilesGrid.renderAll();
        List<String> fileNames = new ArrayList<String>();
        for (Component component : rows.getChildren()) {
            String strippedFileName = ((Textbox) component.getLastChild().getPreviousSibling()).getValue();
            fileNames.add(strippedFileName);
        }
        backupModel.setBackupDestinations(fileNames);
    }

    /**
     * A fresh list is created before the service call, so a failure leaves an empty region list
     * and shows an error box.
     */
    private void loadCloudRegions() {
        try {
            cloudRegionsModelList = new ListModelList();
            cloudRegionsModelList.addAll(ServiceFactoryProducer.getServiceFactory().getAdministrationService().getCloudRegions());
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-regions");
        }
    }

    /**
     * Copies the tape levels, options file and TSM connection fields from the instance's default
     * model into backupModel. On a service exception only the stack trace is printed, and the
     * previous values stay.
     */
    private void loadTSMServerDetails(int instanceId) {
        try {
            Backup defaultBackupModel = ServiceFactoryProducer.getServiceFactory().getBackupService().getDefaultBackupModelByInstanceId(instanceId);
            backupModel.setLowLevel(defaultBackupModel.getLowLevel());
            backupModel.setHightLevel(defaultBackupModel.getHightLevel());
            backupModel.setTsmConfigurationFilename(defaultBackupModel.getTsmConfigurationFilename());
            backupModel.setTsmTcpServerAddress(defaultBackupModel.getTsmTcpServerAddress());
            backupModel.setTsmClientOwnerName(defaultBackupModel.getTsmClientOwnerName());
            backupModel.setTsmTcpPort(defaultBackupModel.getTsmTcpPort());
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the service call fails; both tape branches of updateUIForLocationType
     * check for it.
     */
    private Backup getDefaultBackupModel(int instanceId) {
        try {
            return ServiceFactoryProducer.getServiceFactory().getBackupService().getDefaultBackupModelByInstanceId(instanceId);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On failure an error box is shown and azureCloudSettings keeps its previous value, which is
     * null before the first successful load.
     */
    private void loadAzureCloudSettings() {
        try {
            azureCloudSettings = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getAzureCloudSettings();
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Messages.sql-safe-admin.failed-to-load-cloud-settings");
        }
    }

    /**
     * On failure cloudSettings keeps its previous value; the S3 branch still attaches whatever it
     * holds to backupModel.
     */
    private void loadCloudSettings() {
        try {
            cloudSettings = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getCloudSettings();
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Messages.sql-safe-admin.failed-to-load-cloud-settings");
        }
    }

    /**
     * Supplies the filename template, the TSM options file and the impersonation credentials used
     * throughout the step.
     */
    private void loadDefaultBackupPreferences() {
        try {
            defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Labels.sql-safe.failed-to-load-default-backup-options");
        }
    }

    /**
     * Loaded once, in initialize, so every location switch reapplies the same defaults.
     */
    private void loadDefaultBackupModel(int instanceId) {
        try {
            defaultBackupModel = ServiceFactoryProducer.getServiceFactory().getBackupService().getDefaultBackupModelByInstanceId(instanceId);
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Labels.sql-safe.failed-to-load-default-backup-options");
        }
    }

    /**
     * Every agent check passes "8.3"; a false result hides the tape striped and Azure panels and
     * makes validate refuse those types.
     */
    private boolean isVersionGreaterOrEqual(String currentVersion, String requiredVersion) {
        return versionComparator.compareStringVersions(currentVersion, requiredVersion);
    }

    /**
     * A row whose value is non-empty passes. For any other row, the first Textbox child is
     * flagged. The rows are read as they currently exist in the grid, without calling renderAll.
     */
    public void validateStripes(Grid stripesGrid) {
        Rows rows = stripesGrid.getRows();
        for (Component comp : rows.getChildren()) {
            Row row = (Row) comp;
            if (row.getValue() != null && !row.getValue().equals("")) continue;
            List<Component> listChildren = comp.getChildren();

            for (Component rowChild : listChildren) {
                if (rowChild instanceof Textbox) {
                    throw new WrongValueException(rowChild, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
                }
            }
        }
    }

    /**
     * Keeps only the file name of the preferred TSM options file and places it in the browsed
     * folder, so "C:\tsm\dsm.opt" with the path "D:\cfg\" gives "D:\cfg\dsm.opt"; a preference
     * without a backslash is used whole. Only the options file box is reloaded.
     */
    private void initializeClientOptionsFile(String path) {
        String fullPath = defaultBackupPreferences.getBackupTsmConfigurationFile();
        String fileName = fullPath.substring(fullPath.lastIndexOf("\\") + 1);
        backupModel.setTsmConfigurationFilename(path + fileName);
        binder.bindBean("backupModel", backupModel);
        binder.loadComponent(optionFile);
    }

    /**
     * Puts the browsed path into the model entry whose row id equals the clicked row's id,
     * stopping at the first match, then reloads only that row.
     */
    private void initializeFilenamesForStripedFiles(String path) {
        // row is only set once a row's browse button has been clicked
        if (row != null) {
            for (StripedFile stripedFile : stripedFilesModel) {
                if (stripedFile.getRowId().equals(row.getId())) {
                    stripedFile.setFileName(path);
                    break;
                }
            }
            binder.bindBean("stripedFilesModel", stripedFilesModel);
            binder.loadComponent(row);
        }
    }

    /**
     * Matches on the tape row id and writes the tape filename, then reloads only the clicked row
     * of the tape grid.
     */
    private void initializeFilenamesForTapeStripedFiles(String path) {
        // row is only set once a row's browse button has been clicked
        if (row != null) {
            for (TapeStripedFile tapeStripedFile : tapeStripedFilesModel) {
                if (tapeStripedFile.getTapeRowId().equals(row.getId())) {
                    tapeStripedFile.setTapeFileName(path);
                    break;
                }
            }
            binder.bindBean("tapeStripedFilesModel", tapeStripedFilesModel);
            binder.loadComponent(row);
        }
    }

    /**
     * Routes the path by the id of the last clicked browse button. The mirror boxes also update
     * the model's mirror destinations, while the main box changes only the textbox, which save
     * later copies into backupDestinations.
     */
    private void initializeFilenamesForSingleFile(String path) {
        if (browseButton != null) {
            switch (browseButton.getId()) {
                case "btnBrowseForSingleFile":
                    if (archiveFilename != null) {
                        archiveFilename.setValue(path);
                    }
                    break;
                case "btnBrowseForSingleFile1":
                    if (archiveFilename != null) {
                        archiveFilename1.setValue(path);
                        backupModel.setMirrorDestination1(path);
                    }
                    break;
                case "btnBrowseForSingleFile2":
                    if (archiveFilename != null) {
                        archiveFilename2.setValue(path);
                        backupModel.setMirrorDestination2(path);
                    }
                    break;
            }
        }
    }

    /**
     * Browsing is allowed only for a local instance; when no instance is selected, browsing is
     * disabled too.
     */
    private boolean isBrowseButtonDisabled() {
        return selectedInstance == null || !selectedInstance.isLocal();
    }


    /**
     * Null and "" count as empty; whitespace-only text counts as filled.
     */
    private boolean isEmpty(Textbox textbox) {
        return textbox.getValue() == null || textbox.getValue().equals("");
    }

    /**
     * Writes the chosen sector name into azureCloudSettings, which validateAzureCloudSettings
     * requires to be non-empty.
     */
    @Listen("onCheck = #sectorTypesRG")
    public void onSectorTypesCheck() {
        if (publicCloudRadio.isSelected()) {
            azureCloudSettings.setSectorType(SectorType.PUBLIC.getName());
        } else if (govCloudRadio.isSelected()) {
            azureCloudSettings.setSectorType(SectorType.GOVERNMENT.getName());
        }
    }
}
