/*
 * Drives a ZK MVVM preferences dialog with tabs for basic logging, the repository connection, the
 * agent deployment account, backup defaults, the policy data location and cloud storage settings.
 * afterCompose wires the zul components and then loads each tab's state from the administration
 * service obtained through ServiceFactoryProducer. The save commands push one tab's model back
 * through that same service and report the outcome in WebUtil or Messagebox dialogs. Model objects
 * such as basicPreferencesModel, repositoryPreferences, agentPreferences, backupPreferencesModel,
 * cloudSettings and azureCloudSettings are shared between the zul bindings, the load methods and
 * the save commands. Validation throws WrongValueException against a wired component so ZK marks
 * that field, which means wiring must be done before any save command runs.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.admin.Computer;
import com.ixleria.sqlsafe.data.admin.GeneralAgentPreferences;
import com.ixleria.sqlsafe.data.admin.GeneralBasicPreferences;
import com.ixleria.sqlsafe.data.admin.GeneralRepositoryPreferences;
import com.ixleria.sqlsafe.enumerations.SectorType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.dialog.BackupAgentCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.StorageClassType;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Contains logic for general preferences dialog
 */

public class GeneralPreferencesViewModel implements BrowseForFolderDialogViewModel.DialogListener {

    /**
     * Zul page opened as a modal window by changeComputer; the computer and repository preference
     * objects are handed to it as creation arguments.
     */
    private static final String CHANGE_COMPUTER_ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/changeComputerDialog.zul";

    private static final int NO = 0;
    private static final String AUTO_REFRESH_STATUS = "autoRefreshStatus";
    private static final String INTERVAL_REFRESH = "autoRefreshStatusInterval";
    private static final String TCO_PER_GIGABYTE = "tcoPerGigabyte";
    private static final String ENABLED_DEBUG_LOGGING = "enableDebugging";
    private static final String DEBUG_FLAG = "debugFlag";
    private static final String LOG_FILE_NUMBER = "logFileNumber";
    private static final String LOG_FILE_SIZE_LIMIT = "logFileSizeLimit";
    private static final String DISABLE_ICMP_PING = "disableIcmpPing";
    /**
     * Passed to the debug-option setters in parseDebugFlag whenever the matching bit of the stored
     * flag is found set.
     */
    private static final boolean SET_BIT = true;
    /**
     * Attribute keys under which changeComputer hands its current objects to the change-computer
     * dialog.
     */
    private static final String COMPUTER = "computer";
    private static final String REPOSITORY_PREFERENCES = "repositoryPreferences";
    /**
     * Keys of the request map built by getRepositoryParamsMap and sent to
     * updateGeneralRepositoryPreferences; they must match what the service expects.
     */
    private static final String DATABASE_NAME = "Database";
    private static final String SERVER_NAME = "Server";
    private static final String SECURITY_MODEL = "SecurityModel";
    private static final String USER_NAME = "UserName";
    private static final String PASSWORD = "Password";
    private static final String REPOSITORY_GROOMING_FULL = "RepositoryGroomingFull";
    private static final String REPOSITORY_GROOMING_DIFF = "RepositoryGroomingDiff";
    private static final String REPOSITORY_GROOMING_LOG = "RepositoryGroomingTLog";
    private static final String REPOSITORY_GROOMING_FILE = "RepositoryGroomingFile";
    private static final String REPOSITORY_GROOMING_RESTORE = "RepositoryGroomingRestore";
    /**
     * Values handed to setDisableGrooming by testConnection: a failed connection disables grooming
     * (true) and a successful one enables it (false).
     */
    private static final boolean DISABLE_GROOMING = true;
    private static final boolean ENABLE_GROOMING = false;
    private static final boolean ADVANCED_LOGGING_VISIBLE = true;
    private static final boolean BACKUP_ENABLE_RETRY = true;
    /**
     * Container names must start and end with a lowercase letter or digit, with single hyphens
     * allowed only between them. For example "my-backups" matches, while "my--backups", "-abc" and
     * "Backups" do not; isValidAzureSettings applies the 3 to 63 length limit separately.
     */
    private static final String AZURE_CONTAINER_NAME_REGEX = "^[0-9a-z](-?[0-9a-z])*$";
    protected static final Logger logger = Logger.getLogger(GeneralPreferencesViewModel.class);
    private String help;
    /**
     * Panel visibility flags read by the zul; they are view state only and are not themselves sent
     * to the server.
     */
    private boolean advancedLogging = false;
    private boolean backupEnableRetry = false;
    /**
     * False hides the log size list; it follows the log file count, so a count of 0 hides it both
     * on load and in setRollLogFiles.
     */
    private boolean sizeListArea = true;

    private GeneralBasicPreferences basicPreferencesModel = new GeneralBasicPreferences();

    /**
     * One boolean per debug-logging checkbox; parseDebugFlag fills them from the stored bit mask
     * and setDebugFlag folds them back into it before saving.
     */
    private boolean moreDetailedMessages;
    private boolean backupServiceEngine;
    private boolean backupServiceIO;
    private boolean mapGeneration;
    private boolean filterServiceEngine;
    private boolean filterServiceDriver;

    /**
     * Choices for the number of rolled log files, backed by the RollLog map whose values are the
     * counts; selectedRLItem is the chosen map entry.
     */
    private ListModel rollLog;
    private Map.Entry selectedRLItem;
    private ListModel sizeList;
    private Integer selectedSizeItem;

    private Computer computer = new Computer();

    private GeneralRepositoryPreferences repositoryPreferences = new GeneralRepositoryPreferences();

    /**
     * True when the repository security model is "1", which is the case where user name and
     * password are required; updated by afterCompose and changeAuthType.
     */
    private boolean needUserAndPassword = false;

    /**
     * Bound to the grooming controls; only testConnection changes it, from the outcome of the
     * connection test.
     */
    private boolean disableGrooming = false;

    private GeneralAgentPreferences agentPreferences = new GeneralAgentPreferences();
    private ListModelList<LocalAccount> localAccountsModel;
    private LocalAccount localAccount;
    private String confirmPassword;
    private String deployPassword;
    /**
     * Written into both deployPassword and confirmPassword on load when another account with a
     * stored deploy account is in use, so the two fields compare equal in validateCredentials
     * unless the user edits one of them.
     */
    private static final String MOCK_PASSWORD = "     ";
    /**
     * Stays false until setChangePassword runs; while false, setDeployPassword keeps the password
     * sent to the server null.
     */
    private boolean isPasswordChanged = false;
    @Wire
    private Tabbox tabbox;

    @Wire
    public Textbox userNameTextbox;

    @Wire
    public Textbox passwordTextbox;

    @Wire
    public Textbox confirmPasswordTextbox;

    /**
     * Policy data location path, bound to pathTextbox, loaded from the service and also set by the
     * folder browser callback.
     */
    private String path;

    @Wire
    public Textbox pathTextbox;

    /**
     * Azure blob settings, loaded by loadAzureSettings and validated by isValidAzureSettings
     * before saving.
     */
    private AzureCloudSettings azureCloudSettings;

    //Azure
    @Wire
    public Textbox tbAzureContainerName;

    @Wire
    public Textbox tbAzureAccountName;

    @Wire
    public Textbox tbAzureAccessKey;

    @Wire
    public Textbox tbAzureSubFolder;

    /**
     * Settings of the other cloud provider tab (access key, secret key, region, bucket), validated
     * by isValidCloudSettings.
     */
    private CloudSettings cloudSettings;

    private ListModelList<String> cloudRegionsModelList;
    /**
     * This initial list is replaced by an empty list in afterCompose and then refilled by
     * loadStorageClass.
     */
    private ListModelList<StorageClassType> storageClassTypesModelList =
            new ListModelList<StorageClassType>(StorageClassType.values());

    @Wire
    public Textbox tbAccessKey;

    @Wire
    public Textbox tbSecretKey;

    @Wire
    public Combobox cbRegion;

    @Wire
    public Textbox tbBucketName;

    @Wire
    public Textbox tbSubFolder;

    @Wire
    private Combobox cbStorageClass;

    @Wire
    public Intbox ibFileSize;

    /**
     * Smallest file size accepted on the cloud tab; for example 999999 is rejected by
     * isValidCloudSettings while 1000000 passes.
     */
    private static final int MIN_FILE_SIZE = 1000000;

    @Wire
    private Textbox fileSysLocationTextbox;

    /**
     * Loaded by loadModelsForBackupPreferences and saved whole by saveBackupPreferences; it also
     * holds the impersonation credentials set through the credentials dialog.
     */
    private BackupPreferences backupPreferencesModel;

    //backup preferences combobox ListModelList`s

    private ListModelList<IfArchiveExistActionType> ifArchiveExistActionTypeModel;
    private ListModelList<ThreadNumberEnum> threadNumbersModel;
    private ListModelList<CompressionType> compressionTypesModel;
    private ListModelList<EncryptionType> encryptionTypesModel;

    private Map<String, String> replacables; //<regex,value> of %timestamp%, etc.

    @Wire
    Textbox templateTextbox;
    @Wire
    Textbox templatePreviewTextbox;
    @Wire
    org.zkoss.zul.Textbox user;
    @Wire
    org.zkoss.zul.Textbox password;

    /**
     * Link handed in through the execution arguments; closePreferences re-enables it when the
     * dialog closes, if one was passed.
     */
    private A generalPreferencesLink;

    /**
     * This variable contains file path, for checking valid.
     */
    private static final String FILE_ENDING = "\\hardcodedFileName.txt";

    /**
     * Initializes view model and sets default values
     *
     * @param view the parent component of the view frame
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam("general_preferences_link") A generalPreferencesLink) {
        // Must run first: the @Wire textboxes are null until this call, and the validation and
        // template code writes to them.
        Selectors.wireComponents(view, this, false);
        this.help = "https://help.vendor.example/x/MvgVBwI";

        // Both lists are created before loadCloudRegions and loadStorageClass add to them, and
        // cloudRegionsModelList must exist before its selection is set at the end.
        cloudRegionsModelList = new ListModelList<String>();
        storageClassTypesModelList = new ListModelList<StorageClassType>();
        this.generalPreferencesLink = generalPreferencesLink;

        // loadBasicPreferencesModels also loads repositoryPreferences, so it has to run before the
        // password decryption and security model checks below.
        loadBasicPreferencesModels();
        loadModelsForBackupPreferences();
        try {
            // The stored repository password is decrypted for display here; saveRepoPreferences
            // and getTestConnectionResult encrypt the textbox value again before sending it. Any
            // decryption failure aborts the whole dialog setup.
            repositoryPreferences.setPassword(EncryptionHelper.quickDecrypt(repositoryPreferences.getPassword()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A security model of "1" means SQL-style login with user and password; any other value
        // hides those fields.
        needUserAndPassword = repositoryPreferences.getSecurityModel().equalsIgnoreCase("1") ? true : false;
        loadLocalAccountsModel();
        loadPolicyDataLocation();
        loadCloudRegions();
        loadStorageClass();
        // cloudSettings must be loaded before the region selection below reads its region, so the
        // combobox shows the saved region.
        loadCloudSettings();
        loadAzureSettings();
        cloudRegionsModelList.setSelection(Arrays.asList(cloudSettings.getRegion()));
    }

    /**
     * Builds the roll-log and size lists, loads the basic preferences, picks the matching list
     * entries, expands the debug flag into checkboxes and loads the computer name and repository
     * preferences.
     */
    private void loadBasicPreferencesModels() {
        setRollLog(new ListModelMap(RollLog.getRollLogMap()));
        setSizeList(new ListModelList(SizeList.getSizeList()));

        basicPreferencesModel = getGeneralBasicPreferences();

        // A log file count of 0 means logs are not rolled, so the size list is hidden.
        if (basicPreferencesModel.getLogFileNumber() == 0) {
            sizeListArea = false;
        }

        // Selects the roll-log entry whose count equals the stored log file number; if several
        // match, the last one wins, and if none matches nothing is selected.
        for (Map.Entry entry : RollLog.getRollLogMap().entrySet()) {
            if (((Integer) entry.getValue()).intValue() == basicPreferencesModel.getLogFileNumber()) {
                setSelectedRLItem(entry);
            }
        }

        setSelectedSizeItem(basicPreferencesModel.getLogFileSizeLimit());

        parseDebugFlag();

        computer = getManagementServiceComputerName();
        repositoryPreferences = getGeneralRepositoryPreferences();
    }

    /**
     * Toggles advanced logging panel visibility
     */
    @Command
    @NotifyChange("advancedLogging")
    public void showAdvancedLogging() {
        if (advancedLogging)
            advancedLogging = false;
        else
            advancedLogging = true;
    }

    /**
     * Changes advanced logging panel visibility to off
     */
    @Command
    @NotifyChange("advancedLogging")
    public void hideAdvancedLogging() {
        // The panel is only closed when debug logging is off, so it stays open while debugging is
        // enabled.
        if (!basicPreferencesModel.isEnableDebugging() && advancedLogging) {
            advancedLogging = false;
        }
    }

    /**
     * Opens backup agent credentials dialog where user can enter the impersonation credentials for the backup location.
     */
    @Command("addCredentials")
    public void addCredentials() {
        // Prefills the dialog with the current impersonation credentials; the dialog listener
        // writes any accepted values back into backupPreferencesModel.
        FileLocationCredentials credentials = new FileLocationCredentials();
        credentials.setUserName(backupPreferencesModel.getImpersonationUserName());
        credentials.setPassword(backupPreferencesModel.getImpersonationPassword());
        BackupAgentCredentialsViewModel.showBackupLocationCredentialsDialog(credentials, backupAgentCredentialsDialogListener);
    }

    /**
     * Toggles Retry behavior for Backups option panel visibility
     */
    @Command
    @NotifyChange("backupEnableRetry")
    public void showBackupEnableRetry() {
        // Flips based on the model's flag rather than on the field, then stores the new value back
        // into the model so both agree.
        if (backupPreferencesModel.isBackupEnableRetry())
            backupEnableRetry = false;
        else
            backupEnableRetry = true;
        backupPreferencesModel.setBackupEnableRetry(backupEnableRetry);
    }

    /**
     * Sets selected size of the log for zul combobox attribute
     */
    @Command
    public void setRollLogSize() {
        // Copies the size picked in the combobox into the model; nothing is saved until
        // saveBasicPreferences runs.
        basicPreferencesModel.setLogFileSizeLimit(selectedSizeItem);
    }

    /**
     * Expands the stored debug bit mask into the checkbox booleans. Each option is tested with 1L
     * shifted left by its bit index, so an option with bit index 3 tests the mask 8 and is checked
     * for a stored value of 12. Only bits that are set change a checkbox; unset bits leave the
     * current value in place.
     */
    public void parseDebugFlag() {
        long debugFlagValue = basicPreferencesModel.getDebugFlag();
        if ((debugFlagValue & (1L << DebugFlag.MORE_DETAILED_MESSAGES.getBit())) != 0)
            setMoreDetailedMessages(SET_BIT);
        if ((debugFlagValue & (1L << DebugFlag.BACKUP_SERVICE_ENGINE.getBit())) != 0)
            setBackupServiceEngine(SET_BIT);
        if ((debugFlagValue & (1L << DebugFlag.BACKUP_SERVICE_IO.getBit())) != 0)
            setBackupServiceIO(SET_BIT);
        if ((debugFlagValue & (1L << DebugFlag.MAP_GENERATION.getBit())) != 0)
            setMapGeneration(SET_BIT);
        // The filter service engine checkbox reads a different bit depending on whether more
        // detailed messages are enabled, mirroring the choice made in setDebugFlag, so
        // MORE_DETAILED_MESSAGES must be parsed before this test.
        if (isMoreDetailedMessages()) {
            if ((debugFlagValue & (1L << DebugFlag.FILTER_SERVICE_ENGINE_XBLADE3.getBit())) != 0)
                setFilterServiceEngine(SET_BIT);
        } else {
            if ((debugFlagValue & (1L << DebugFlag.FILTER_SERVICE_ENGINE_XBLADE2.getBit())) != 0)
                setFilterServiceEngine(SET_BIT);
        }
        if ((debugFlagValue & (1L << DebugFlag.FILTER_SERVICE_DRIVER.getBit())) != 0)
            setFilterServiceDriver(SET_BIT);
    }

    /**
     * Rebuilds the debug bit mask from scratch out of the checkboxes by adding each enabled
     * option's value, then stores it in the basic preferences model. It must run before the model
     * is sent to the server, which saveBasicPreferences does.
     */
    public void setDebugFlag() {
        long debugFlagValue = 0;
        // As in parseDebugFlag, the filter service engine option maps to the XBLADE3 value when
        // detailed messages are on and to the XBLADE2 value otherwise, so exactly one of the two
        // can be added.
        if (isMoreDetailedMessages()) {
            debugFlagValue += DebugFlag.MORE_DETAILED_MESSAGES.getValue();
            if (isFilterServiceEngine())
                debugFlagValue += DebugFlag.FILTER_SERVICE_ENGINE_XBLADE3.getValue();
        } else {
            if (isFilterServiceEngine())
                debugFlagValue += DebugFlag.FILTER_SERVICE_ENGINE_XBLADE2.getValue();
        }
        if (isBackupServiceEngine())
            debugFlagValue += DebugFlag.BACKUP_SERVICE_ENGINE.getValue();
        if (isBackupServiceIO())
            debugFlagValue += DebugFlag.BACKUP_SERVICE_IO.getValue();
        if (isMapGeneration())
            debugFlagValue += DebugFlag.MAP_GENERATION.getValue();
        if (isFilterServiceDriver())
            debugFlagValue += DebugFlag.FILTER_SERVICE_DRIVER.getValue();
        basicPreferencesModel.setDebugFlag(debugFlagValue);
    }

    public boolean isAdvancedLogging() {
        return advancedLogging;
    }

    public void setAdvancedLogging(boolean advancedLogging) {
        this.advancedLogging = advancedLogging;
    }

    public boolean isBackupEnableRetry() {
        return backupEnableRetry;
    }

    public void setBackupEnableRetry(boolean backupEnableRetry) {
        this.backupEnableRetry = backupEnableRetry;
    }

    public GeneralBasicPreferences getBasicPreferencesModel() {
        return basicPreferencesModel;
    }

    public void setBasicPreferencesModel(GeneralBasicPreferences basicPreferencesModel) {
        this.basicPreferencesModel = basicPreferencesModel;
    }

    public String getHelp() {
        return help;
    }

    public Map.Entry getSelectedRLItem() {
        return selectedRLItem;
    }

    public void setSelectedRLItem(Map.Entry selectedRLItem) {
        this.selectedRLItem = selectedRLItem;
    }

    public ListModel getRollLog() {
        return rollLog;
    }

    public void setRollLog(ListModel rollLog) {
        this.rollLog = rollLog;
    }

    public ListModel getSizeList() {
        return sizeList;
    }

    public void setSizeList(ListModel sizeList) {
        this.sizeList = sizeList;
    }

    public Integer getSelectedSizeItem() {
        return selectedSizeItem;
    }

    public void setSelectedSizeItem(Integer selectedSizeItem) {
        this.selectedSizeItem = selectedSizeItem;
    }

    public boolean isSizeListArea() {
        return sizeListArea;
    }

    public void setSizeListArea(boolean sizeListArea) {
        this.sizeListArea = sizeListArea;
    }

    /**
     * Falls back to an empty GeneralBasicPreferences object when the service call throws, so
     * callers always get a non-null object to bind to.
     */
    public GeneralBasicPreferences getGeneralBasicPreferences() {
        GeneralBasicPreferences entity = new GeneralBasicPreferences();
        try {
            entity = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getGeneralBasicPreferences();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Command
    public void saveBasicPreferences() {
        // The debug flag has to be folded into the model before the update call, or the checkbox
        // changes would not be saved.
        try {
            setDebugFlag();
            updateGeneralBasicPreferences(basicPreferencesModel);
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe-admin.general-basic-pref.failed-to-update");
        }
    }

    /**
     * Sends the basic preferences to the server and shows a success box; a ServiceException is
     * rethrown wrapped with the same message, which saveBasicPreferences turns into an error box.
     */
    public void updateGeneralBasicPreferences(final GeneralBasicPreferences preferences) throws ServiceException {
        try {
            ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateGeneralBasicPreferences(preferences);
            WebUtil.showSuccessBox("Labels.sql-safe-admin.general-basic-pref.updated");
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Collects the basic preference values into a map keyed by the constants declared above; the
     * debug flag itself is not among them.
     */
    public Map<String, Object> getBasicPreferencesParamsMap() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put(AUTO_REFRESH_STATUS, basicPreferencesModel.isAutoRefreshStatus());
        requestParams.put(INTERVAL_REFRESH, basicPreferencesModel.getAutoRefreshStatusInterval());
        requestParams.put(TCO_PER_GIGABYTE, basicPreferencesModel.getTcoPerGigabyte());
        requestParams.put(ENABLED_DEBUG_LOGGING, basicPreferencesModel.isEnableDebugging());
        requestParams.put(LOG_FILE_NUMBER, basicPreferencesModel.getLogFileNumber());
        requestParams.put(LOG_FILE_SIZE_LIMIT, basicPreferencesModel.getLogFileSizeLimit());
        requestParams.put(DISABLE_ICMP_PING, basicPreferencesModel.isDisableIcmpPing());
        return requestParams;
    }

    public boolean isMoreDetailedMessages() {
        return moreDetailedMessages;
    }

    public void setMoreDetailedMessages(boolean moreDetailedMessages) {
        this.moreDetailedMessages = moreDetailedMessages;
    }

    public boolean isBackupServiceEngine() {
        return backupServiceEngine;
    }

    public void setBackupServiceEngine(boolean backupServiceEngine) {
        this.backupServiceEngine = backupServiceEngine;
    }

    public boolean isBackupServiceIO() {
        return backupServiceIO;
    }

    public void setBackupServiceIO(boolean backupServiceIO) {
        this.backupServiceIO = backupServiceIO;
    }

    public boolean isMapGeneration() {
        return mapGeneration;
    }

    public void setMapGeneration(boolean mapGeneration) {
        this.mapGeneration = mapGeneration;
    }

    public boolean isFilterServiceEngine() {
        return filterServiceEngine;
    }

    public void setFilterServiceEngine(boolean filterServiceEngine) {
        this.filterServiceEngine = filterServiceEngine;
    }

    public boolean isFilterServiceDriver() {
        return filterServiceDriver;
    }

    public void setFilterServiceDriver(boolean filterServiceDriver) {
        this.filterServiceDriver = filterServiceDriver;
    }

    /**
     * On Repository Preferences Tab changes type of authentication attribute which is needed for customer webservice
     *
     * @param radiogroup - contains two types of authentications - SQL / Windows Auth
     */
    @Command
    @NotifyChange("needUserAndPassword")
    public void changeAuthType(@BindingParam("comp") Radiogroup radiogroup) {
        // The radio value is turned into a string and compared with "1" ignoring case, matching
        // the same check made on load in afterCompose.
        needUserAndPassword = String.valueOf((Object) radiogroup.getSelectedItem().getValue()).equalsIgnoreCase("1") ? true : false;
    }

    /**
     * Opens Change Computer dialog where Server Name can be selected
     */
    @Command
    @NotifyChange({"computer", "repositoryPreferences"})
    public void changeComputer() {
        // Passes the current computer and repository preference objects as arguments to the
        // change-computer window.
        Map<String, Object> attributes = new HashMap<String, Object>() {{
            put(COMPUTER, computer);
            put(REPOSITORY_PREFERENCES, repositoryPreferences);
        }};
        Window window = (Window) Executions.getCurrent().createComponents(CHANGE_COMPUTER_ZUL_FILE, null, attributes);
        window.doModal();
    }

    /**
     * Test connection for Repository
     * Displays message box
     * If success, enables Grooming otherwise shows error message box and disables Grooming
     */
    @Command
    @NotifyChange("disableGrooming")
    public void testConnection() {
        // Throws WrongValueException when credentials are required but missing, so the connection
        // is not tried without them.
        checkCredentialsNotEmpty();
        // A failed test disables grooming and shows the login failure along with the user name
        // that was tried.
        if (getTestConnectionResult(repositoryPreferences)) {
            setDisableGrooming(ENABLE_GROOMING);
            WebUtil.showSuccessBox("Labels.sql-safe-admin.general-pref-repo-test-succeeded");
        } else {
            setDisableGrooming(DISABLE_GROOMING);
            WebUtil.showErrorBox(ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-repo-dialog-title"), ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-repo-login-failed") + " " + repositoryPreferences.getUserName());
        }
    }

    @Command
    public void saveRepoPreferences() {
        // The empty-credential check runs before the password is encrypted, so it looks at the
        // password currently held in repositoryPreferences rather than the textbox.
        checkCredentialsNotEmpty();
        try {
            try {
                // The password textbox value is encrypted into repositoryPreferences before the
                // request map is built, because getRepositoryParamsMap reads the password from
                // there.
                repositoryPreferences.setPassword(EncryptionHelper.quickEncrypt(password.getValue()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            updateGeneralRepositoryPreferences(getRepositoryParamsMap());
        } catch (Exception e) {
            // Any failure, including an encryption error wrapped as RuntimeException, ends up here
            // and is shown as a login failure for the current user name.
            Messagebox.show(ELFunctions.getLabel("Labels.sql-safe-admin.general-pref-repo-login-failed") + repositoryPreferences.getUserName(), ELFunctions.getLabel("Labels.sql-safe-admin.general-pref-repo-dialog-title"), Messagebox.OK, null);
        }
    }

    /**
     * Windows authentication (model "0") needs no credentials; otherwise the user name and then
     * the password must be non-empty, and the first one missing is reported on its textbox.
     */
    private void checkCredentialsNotEmpty() {
        if (repositoryPreferences.getSecurityModel().equalsIgnoreCase("0")) {
            return;
        } else if (repositoryPreferences.getUserName() == null || repositoryPreferences.getUserName().isEmpty()) {
            throw new WrongValueException(user, ELFunctions.getMessage("Labels.user-name-can-not-be-empty"));
        } else if (repositoryPreferences.getPassword() == null || repositoryPreferences.getPassword().isEmpty()) {
            throw new WrongValueException(password, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty"));
        }
    }

    /**
     * Returns an empty Computer when the service call throws, so binding never sees null from this
     * path.
     */
    public Computer getManagementServiceComputerName() {
        Computer entity = new Computer();
        try {
            entity = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getManagementServiceComputerName();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns empty repository preferences if loading fails, so later reads of the security model
     * depend on what that empty object holds.
     */
    public GeneralRepositoryPreferences getGeneralRepositoryPreferences() {
        GeneralRepositoryPreferences entity = new GeneralRepositoryPreferences();
        try {
            entity = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getGeneralRepositoryPreferences();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * The service returns a Boolean; true shows the updated message and false the not-updated
     * message, while a ServiceException shows the failed-to-update message.
     */
    public void updateGeneralRepositoryPreferences(final Map<String, Object> preferences) {
        try {
            Boolean response = ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateGeneralRepositoryPreferences(preferences);
            if (response) {
                WebUtil.showSuccessBox("Labels.sql-safe-admin.general-repo-pref.updated");
            } else {
                WebUtil.showErrorBox("Labels.sql-safe-admin.general-repo-pref.not.updated");
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe-admin.general-repo-pref.failed-to-update");
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false, so a ServiceException during the test counts as a failed connection. The
     * password in the passed preferences is overwritten with the encrypted textbox value, which
     * also changes the shared repositoryPreferences when called from testConnection.
     */
    public Boolean getTestConnectionResult(final GeneralRepositoryPreferences preferences) {
        Boolean response = new Boolean(false);
        try {
            preferences.setPassword(EncryptionHelper.quickEncrypt(password.getValue()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            response = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getTestConnectionResult(preferences);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return response;
    }

    public boolean isDisableGrooming() {
        return disableGrooming;
    }

    public void setDisableGrooming(boolean disableGrooming) {
        this.disableGrooming = disableGrooming;
    }

    /**
     * Builds the repository update request; null user names and passwords are sent as empty
     * strings so every key is present.
     */
    public Map<String, Object> getRepositoryParamsMap() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put(SERVER_NAME, repositoryPreferences.getServer());
        requestParams.put(DATABASE_NAME, repositoryPreferences.getDatabase());
        requestParams.put(SECURITY_MODEL, repositoryPreferences.getSecurityModel());

        requestParams.put(USER_NAME, repositoryPreferences.getUserName() == null ? "" : repositoryPreferences.getUserName());
        requestParams.put(PASSWORD, repositoryPreferences.getPassword() == null ? "" : repositoryPreferences.getPassword());
        requestParams.put(REPOSITORY_GROOMING_FULL, repositoryPreferences.getRepositoryGroomingFull());
        requestParams.put(REPOSITORY_GROOMING_DIFF, repositoryPreferences.getRepositoryGroomingDiff());
        requestParams.put(REPOSITORY_GROOMING_LOG, repositoryPreferences.getRepositoryGroomingTLog());
        requestParams.put(REPOSITORY_GROOMING_FILE, repositoryPreferences.getRepositoryGroomingFile());
        requestParams.put(REPOSITORY_GROOMING_RESTORE, repositoryPreferences.getRepositoryGroomingRestore());
        return requestParams;
    }

    public Computer getComputer() {
        return computer;
    }

    public void setComputer(Computer computer) {
        this.computer = computer;
    }

    public boolean isNeedUserAndPassword() {
        return needUserAndPassword;
    }

    public void setNeedUserAndPassword(boolean needUserAndPassword) {
        this.needUserAndPassword = needUserAndPassword;
    }

    public GeneralRepositoryPreferences getRepositoryPreferences() {
        return repositoryPreferences;
    }

    public void setRepositoryPreferences(GeneralRepositoryPreferences repositoryPreferences) {
        this.repositoryPreferences = repositoryPreferences;
    }

    public BackupPreferences getBackupPreferencesModel() {
        return backupPreferencesModel;
    }

    public void setBackupPreferencesModel(BackupPreferences backupPreferencesModel) {
        this.backupPreferencesModel = backupPreferencesModel;
    }

    public ListModelList<IfArchiveExistActionType> getIfArchiveExistActionTypeModel() {
        return ifArchiveExistActionTypeModel;
    }

    public void setIfArchiveExistActionTypeModel(ListModelList<IfArchiveExistActionType> ifArchiveExistActionTypeModel) {
        this.ifArchiveExistActionTypeModel = ifArchiveExistActionTypeModel;
    }

    public ListModelList<ThreadNumberEnum> getThreadNumbersModel() {
        return threadNumbersModel;
    }

    public void setThreadNumbersModel(ListModelList<ThreadNumberEnum> threadNumbersModel) {
        this.threadNumbersModel = threadNumbersModel;
    }

    public ListModelList<CompressionType> getCompressionTypesModel() {
        return compressionTypesModel;
    }

    public void setCompressionTypesModel(ListModelList<CompressionType> compressionTypesModel) {
        this.compressionTypesModel = compressionTypesModel;
    }

    public ListModelList<EncryptionType> getEncryptionTypesModel() {
        return encryptionTypesModel;
    }

    public void setEncryptionTypesModel(ListModelList<EncryptionType> encryptionTypesModel) {
        this.encryptionTypesModel = encryptionTypesModel;
    }

    private void loadModelsForBackupPreferences() {
        // Fills the backup preference comboboxes from the enums, then loads the stored backup
        // preferences; if loading fails the model keeps its previous value.
        ifArchiveExistActionTypeModel = new BindingListModelList(IfArchiveExistActionType.valuesAsList(), false);
        threadNumbersModel = new BindingListModelList(ThreadNumberEnum.getThreadNumbers(), false);
        compressionTypesModel = new BindingListModelList(Arrays.asList(CompressionType.values()), false);
        encryptionTypesModel = new BindingListModelList(EncryptionType.getEncryptionTypesForPreferences(), false);
        try {
            backupPreferencesModel = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deployment account choices for the agent tab. The disabled flag marks the built-in local
     * system account, which needs no user name or password; the other choice needs them.
     */
    public static enum LocalAccount {

        /**
         * Labels are resolved once, when the enum class is first used.
         */
        ADMIN_USE_LOCALSYSTEM_BUILT_IN_ACCOUNT(com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.admin.agent-deployment-tab.use-localSystem-built-in-account"), true),
        ADMIN_USE_ANOTHER_ACCOUNT(com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.admin.agent-deployment-tab.use-another-account"), false);

        private String label;
        private boolean disabled;

        LocalAccount(final String label, boolean disabled) {
            this.label = label;
            this.disabled = disabled;
        }

        public String getLabel() {
            return this.label;
        }

        public String getName() {
            return this.name();
        }

        public boolean isDisabled() {
            return disabled;
        }

        /**
         * Returns the first constant whose disabled flag matches. With the two constants here,
         * true gives the local system account and false the other account.
         */
        public static LocalAccount getByDisabled(boolean disabled) {
            for (LocalAccount e : LocalAccount.values()) {
                if (e.disabled == disabled) {
                    return e;
                }
            }
            return null;
        }
    }

    public ListModelList<LocalAccount> getLocalAccountsModel() {
        return localAccountsModel;
    }

    /**
     * Fills the account choices, selects the one matching the stored useLocalAccount flag and
     * copies that flag, the deploy account and the automatic upgrade flag into agentPreferences.
     */
    private void loadLocalAccountsModel() {
        try {
            localAccountsModel = new ListModelList<LocalAccount>();
            localAccountsModel.addAll(Arrays.asList(LocalAccount.values()));
            GeneralAgentPreferences generalAgentPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getAgentPreferences();
            localAccountsModel.setSelection(Arrays.asList(LocalAccount.getByDisabled(generalAgentPreferences.getUseLocalAccount())));
            agentPreferences.setUseLocalAccount(generalAgentPreferences.getUseLocalAccount());
            agentPreferences.setDeployAccount(generalAgentPreferences.getDeployAccount());
            agentPreferences.setAutomaticUpgrade(generalAgentPreferences.getAutomaticUpgrade());
            // This call also sets the localAccount field from the selection, which
            // saveAgentPreferences relies on later.
            if (!isLocalAccountDisabled()) {
                if (agentPreferences.getDeployAccount() != null) {
                    // Both password fields get the same constant so an unchanged form passes the
                    // confirmation check; the real password is not sent unless setChangePassword
                    // runs.
                    deployPassword = MOCK_PASSWORD;
                    confirmPassword = MOCK_PASSWORD;
                }
            } 
        } catch (ServiceException e) {
            // On failure the selection and agent preferences stay as they were, and the
            // localAccount field is not set.
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.general-agent-pref.failed-to-receive");

        }
    }

    /**
     * Reads the first selected account and stores it in localAccount as a side effect; the
     * selection must not be empty.
     */
    public boolean isLocalAccountDisabled() {
        Set<LocalAccount> localAccounts = localAccountsModel.getSelection();
        localAccount = localAccounts.iterator().next();
        return localAccount.isDisabled();
    }

    @Command
    @NotifyChange("localAccountDisabled")
    public void useLocalAccount() {
        // Records the newly selected account and stores its disabled flag as the use-local-account
        // setting.
        Set<LocalAccount> localAccounts = localAccountsModel.getSelection();
        localAccount = localAccounts.iterator().next();
        agentPreferences.setUseLocalAccount(localAccount.isDisabled());
    }

    @Command
    public void saveAgentPreferences() {
        try {
            // For the local system account the deploy account and password are cleared before
            // saving. For another account, missing values are taken from the textboxes and then
            // checked; validation errors are WrongValueException, which is not caught here.
            if (localAccount.isDisabled()) {
                agentPreferences.setDeployAccount(null);
                agentPreferences.setDeployPassword(null);
            } else {
                validateNotNullFieldsCredentials();
                validateCredentials();
            }
            updateGeneralAgentPreferences();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.general-agent-pref.failed-to-update");
        }
    }
    /**
     * Only fills values that are still null, so anything already bound or prefilled on load is
     * kept.
     */
    private void validateNotNullFieldsCredentials(){
        if(userNameTextbox.getText() != null && agentPreferences.getDeployAccount() == null){
            agentPreferences.setDeployAccount(userNameTextbox.getText());
        }
        if(passwordTextbox.getText() != null && deployPassword == null){
            deployPassword = passwordTextbox.getText();
        }
        if (confirmPasswordTextbox.getText() != null && confirmPassword == null){
            confirmPassword = confirmPasswordTextbox.getText();
        }
    }
    /**
     * The user name must not be null, empty or a single space. Passwords pass when both are null
     * or both are equal; one null or two different values, such as "abc" against "abd", are
     * reported on the confirmation textbox.
     */
    private void validateCredentials() {
        if(agentPreferences.getDeployAccount() == null || agentPreferences.getDeployAccount().equals("") || agentPreferences.getDeployAccount().equals(" ")){
            throw new WrongValueException(userNameTextbox, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Messages.sql-safe-admin.general-agent-pref.user-name-must-be-specified"));
        }
        if(deployPassword == null && confirmPassword == null){
            return;
        }else if(deployPassword == null && confirmPassword != null || deployPassword != null && confirmPassword == null || !confirmPassword.equals(deployPassword)){
            throw new WrongValueException(confirmPasswordTextbox, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Messages.sql-safe-admin.general-agent-pref.confirmation-password"));
        }
    }
    /**
     * Sends agentPreferences to the server; a ServiceException is rethrown with the same message
     * so saveAgentPreferences shows the error box.
     */
    private void updateGeneralAgentPreferences() throws ServiceException {
        try {
            ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateAgentPreferences(agentPreferences);
            WebUtil.showSuccessBox("Messages.sql-safe-admin.general-agent-pref.updated");
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    public GeneralAgentPreferences getAgentPreferences() {
        return agentPreferences;
    }

    public void setAgentPreferences(GeneralAgentPreferences agentPreferences) {
        this.agentPreferences = agentPreferences;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /**
     * Marks the password as edited and runs setDeployPassword again, so the current deployPassword
     * is copied into agentPreferences.
     */
    @Command
    public void setChangePassword() {
        isPasswordChanged = true;
        setDeployPassword(deployPassword);
    }

    /**
     * Keeps the password typed into the form, but only copies it into agentPreferences once
     * isPasswordChanged is set; before that the password sent is null.
     */
    public void setDeployPassword(String deployPassword) {
        this.deployPassword = deployPassword;
        if (isPasswordChanged) {
            agentPreferences.setDeployPassword(deployPassword);
        } else {
            agentPreferences.setDeployPassword(null);
        }
    }

    public String getDeployPassword() {
        return deployPassword;
    }

    @Command
    public void saveBackupPreferences() {
        try {
            updateGeneralBackupPreferences(backupPreferencesModel);
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe-admin.general-backup-pref.failed-to-update");
        }
    }

    /**
     * Receives the result of the credentials dialog opened by addCredentials: OK copies the user
     * name and password into the backup preferences, Cancel leaves them unchanged.
     */
    private BackupAgentCredentialsViewModel.BackupLocationCredentialsDialogListener backupAgentCredentialsDialogListener = new BackupAgentCredentialsViewModel.BackupLocationCredentialsDialogListener() {

        @Override
        public void onOk(FileLocationCredentials _credentials) {
            backupPreferencesModel.setImpersonationUserName(_credentials.getUserName());
            backupPreferencesModel.setImpersonationPassword(_credentials.getPassword());
        }

        @Override
        public void onCancel(FileLocationCredentials credentials) {
            // nothing to do here
        }
    };

    /**
     * Sends the backup preferences and shows a success box; a ServiceException is rethrown with
     * the same message so saveBackupPreferences shows the error box.
     */
    public void updateGeneralBackupPreferences(final BackupPreferences preferences) throws ServiceException {
        try {
            ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateBackupPreferences(preferences);
            WebUtil.showSuccessBox("Labels.sql-safe-admin.general-backup-pref.updated");
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Command
    @NotifyChange("backupEnableRetry")
    public void hideBackupEnableRetry() {
        // In every case the field ends equal to the model's retry flag, which is then written
        // back, so the panel follows the saved setting.
        if (!backupPreferencesModel.isBackupEnableRetry() && backupEnableRetry)
            backupEnableRetry = false;
        else
            backupEnableRetry = backupPreferencesModel.isBackupEnableRetry();
        backupPreferencesModel.setBackupEnableRetry(backupEnableRetry);
    }

    /**
     * This command is for show/hide size list box area
     */
    @Command("setRollLogFiles")
    @NotifyChange("sizeListArea")
    public void setRollLogFiles() {
        // Stores the chosen roll-log count in the model; a count of 0 hides the size list and any
        // other count shows it.
        basicPreferencesModel.setLogFileNumber((Integer) selectedRLItem.getValue());
        if ((Integer) selectedRLItem.getValue() == 0)
            sizeListArea = false;
        else
            sizeListArea = true;
    }

    /**
     * Appends the element to the template and refreshes the preview
     */
    @Command("addToTemplate")
    public void addToTemplate(@BindingParam("element") String element) {
        // The template textbox may be absent from the page, so it is checked for null; the preview
        // is refreshed in either case.
        if (templateTextbox != null) {
            templateTextbox.setText(templateTextbox.getText() + element);
        }
        applyTemplate();
    }

    /*
     * generate text from template
     */
    @Command("applyTemplate")
    public void applyTemplate() {
        // The preview is only written when the preview textbox is present; the backup location is
        // passed along but generateFromTemplate does not use it.
        if (templatePreviewTextbox != null) {
            templatePreviewTextbox.setText(generateFromTemplate(templateTextbox.getText(), backupPreferencesModel.getBackupLocation()));
        }
    }

    /*
     * clean template textboxes
     */
    @Command("cleanTemplate")
    public void cleanTemplate() {
        if (templateTextbox != null) {
            templateTextbox.setText("");
        }
        if (templatePreviewTextbox != null) {
            templatePreviewTextbox.setText("");
        }
    }

    /*
     * converts the given template into filename by replacing the template elements other text
     */
    public String generateFromTemplate(String templateString, String backupLocation) {
        // The replacement table is built once and reused, so both timestamps keep the time of the
        // first call until the view model is discarded.
        if (replacables == null || replacables.isEmpty()) {
            final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddhhmm");
            final SimpleDateFormat utcTimestampFormat = new SimpleDateFormat("yyyyMMddhhmm");
            utcTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            replacables = new HashMap<String, String>() {
                {
                    //for now use current timestamp
                    put("%timestamp%", timestampFormat.format(new Date()));
                    put("%utctimestamp%", utcTimestampFormat.format(new Date()));
                    put("%instance%", "ServerName\\InstanceName");
                    put("%database%", "DatabaseName");
                    put("%ordinal%", "1"); //e.g. backup file 1 out of 5 backup files
                    put("%total%", "5"); //so: ordinal 1 of 5
                    put("%backuptype%", "Diff"); //full,diff,tlog,file,image
                }
            };
        }
        // Each key is used as a regular expression in replaceAll; "%" is not special in regex, so
        // keys match literally. quoteReplacement stops the backslash in the instance value from
        // being read as an escape.
        for (String template : replacables.keySet()) {
            templateString = templateString.replaceAll(template, Matcher.quoteReplacement(replacables.get(template)));
        }
        //now clean string from unwanted characters, involving template elements replaced by invalid characters and at least also possible invalid characters in the original template string, so we do not have to check
        //the original template string.  many filesystems have certain invalid characters in their filenames.
        //TODO: do proper fielsystem dependent character substitution
        //for now: allow only [a-zA-Z0-9_-.] replace the rest with underscore

        templateString = templateString.replaceAll("[^a-zA-Z0-9.-]", "_");

        return templateString;
    }

    @Command
    public void closePreferences(@BindingParam("comp") Window x) {
        // Detaches the dialog window passed from the zul and then re-enables the link that was
        // handed in on creation, if there is one.
        x.detach();
        if (generalPreferencesLink != null)
            generalPreferencesLink.setDisabled(false);
    }

    @Command
    public void savePolicyDataPreferences() {
        // A valid path is saved directly. Otherwise the user is asked to confirm; declining
        // returns without the success box, and accepting asks the server to create the directory.
        // isValidPath also returns false when the check itself fails, which leads to the same
        // confirmation.
        if (isValidPath()) {
            savePolicyDataLocation();
        } else {
            if (!WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabelWithParams("Messages.sql-safe-admin.location-check", path), ELFunctions.getLabel("Label.sql-safe-admin.title-location-check"))) {
                return;
            }
            createDirectory();
        }
        WebUtil.showSuccessBox("Messages.sql-safe-admin.general-pref.saved");
    }

    private void createDirectory() {
        try {
            ServiceFactoryProducer.getServiceFactory().getAdministrationService().createPolicyDataLocation(path);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-create-directory");
        }
    }

    private void savePolicyDataLocation() {
        try {
            ServiceFactoryProducer.getServiceFactory().getAdministrationService().savePolicyDataLocation(path);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-save-location");
        }
    }

    /**
     * First requires a non-blank path, then asks the server to check it; any returned message
     * means the location is not usable as it stands. A ServiceException is shown and counts as
     * invalid.
     */
    private boolean isValidPath() {
        try {
            validatePath();
            List<String> response = ServiceFactoryProducer.getServiceFactory().getAdministrationService().checkPolicyDataLocation(path);
            if (!response.isEmpty()) {
                return false;
            }
            return true;
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-check-location");
            return false;
        }
    }

    /**
     * Rejects null, empty and single-space paths by marking pathTextbox.
     */
    private void validatePath() {
        if (path == null || path.equals("") || path.equals(" "))
            throw new WrongValueException(pathTextbox, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Messages.sql-safe-admin.general-pref.local-path-must-be-specified"));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private void loadPolicyDataLocation() {
        try {
            // The local variable shadows the field; setPath stores it in the field.
            String path = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getPolicyDataLocation();
            setPath(path);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-receive-local-path");
        }
    }

    @Command
    public void browse() {
        // Opens the folder browser with this view model as listener, so onBrowseOk receives the
        // chosen folders.
        BrowseForFolderDialogViewModel.show(this, false, "");
    }

    @Override
    public void onBrowseOk(List<String> paths) {
        // Only the first chosen folder is used. The explicit notify is needed because this
        // callback does not come from a bound command, so ZK would not refresh the path textbox on
        // its own.
        path = paths.get(0);
        BindUtils.postNotifyChange(null, null, this, "path");
    }

    @Command
    public void saveCloudSettings() {
        try {
            // isValidCloudSettings throws on the first invalid field instead of returning false,
            // so the update is only reached when every check passed.
            if (isValidCloudSettings()) {
                ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateCloudSettings(cloudSettings);
                WebUtil.showSuccessBox("Messages.sql-safe-admin.general-pref-tab.cloud-settings.saved");
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-save-cloud-settings");
        }
    }

    @Command
    public void saveAzureSettings() {
        try {
            // Unlike the other cloud tab, this check can also return false, when the server
            // reports a problem and the user declines to go on, or when the check call fails.
            if (isValidAzureSettings()) {
                ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateCloudSettings(azureCloudSettings);
                WebUtil.showSuccessBox("Messages.sql-safe-admin.general-pref-tab.azure-settings.saved");
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-save-cloud-settings");
        }
    }

    private void loadCloudSettings() {
        try {
            cloudSettings = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getCloudSettings();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-settings");
        }
    }

    /**
     * This method loads the azure settings, defaulting to the public sector type when none or an invalid one is set
     */
    private void loadAzureSettings() {
        try {
            azureCloudSettings = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getAzureCloudSettings();
            // A missing, blank or invalid sector type is replaced by the public sector type, so
            // the sector selector always has a value to show.
            if (azureCloudSettings.getSectorType() == null || azureCloudSettings.getSectorType().trim().isEmpty() || SectorType.isInvalidSectorType(azureCloudSettings.getSectorType())) {
                azureCloudSettings.setSectorType(SectorType.PUBLIC.getName());
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-settings");
        }
    }

    private void loadCloudRegions() {
        try {
            // Regions come from the server and are appended to the list created in afterCompose.
            cloudRegionsModelList.addAll(ServiceFactoryProducer.getServiceFactory().getAdministrationService().getCloudRegions());
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-regions");
        }
    }

    private void loadStorageClass() {
        try {
            storageClassTypesModelList.addAll(StorageClassType.valuesAsList());
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-regions");
        }
    }

    /**
     * Checks fields in a fixed order and throws WrongValueException on the first failure, marking
     * that field; it never returns false. Each clearWrongValue call removes a previous error mark
     * from a field before it is checked again.
     */
    public boolean isValidCloudSettings() {
        boolean isValid = true;

        Clients.clearWrongValue(tbAccessKey);
        if (cloudSettings.getAccessKey() == null || cloudSettings.getAccessKey().isEmpty()) {
            throw new WrongValueException(tbAccessKey,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-access-key"));
        }

        Clients.clearWrongValue(tbSubFolder);
        if (cloudSettings.getSubFolder() == null || cloudSettings.getSubFolder().isEmpty()) {
            throw new WrongValueException(tbSubFolder,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-sub-folder"));
        }

        Clients.clearWrongValue(tbSecretKey);
        if (cloudSettings.getSecretKey() == null || cloudSettings.getSecretKey().isEmpty()) {
            throw new WrongValueException(tbSecretKey,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-secret-key"));
        }

        Clients.clearWrongValue(cbRegion);
        if (cloudSettings.getRegion() == null || cloudSettings.getRegion().isEmpty()) {
            throw new WrongValueException(cbRegion,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-region"));
        }

        Clients.clearWrongValue(tbBucketName);
        if (cloudSettings.getBucketName() == null || cloudSettings.getBucketName().isEmpty()) {
            throw new WrongValueException(tbBucketName,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-bucket-name"));
        }

        Clients.clearWrongValue(ibFileSize);
        // The file size must be present and at least MIN_FILE_SIZE.
        if (cloudSettings.getFileSize() == null) {
            throw new WrongValueException(ibFileSize,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-file-size"));
        } else if (cloudSettings.getFileSize() < MIN_FILE_SIZE) {
            throw new WrongValueException(ibFileSize,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.min-file-size"));
        }

        Clients.clearWrongValue(cbStorageClass);
        if (cloudSettings.getStorageClass() == null || cloudSettings.getStorageClass().isEmpty()) {
            throw new WrongValueException(cbStorageClass,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-storage-class"));
        }

        return isValid;
    }

    /**
     * Runs the local field checks in order, throwing on the first failure, then asks the server to
     * check the settings. A non-empty answer asks the user to confirm, and the answer becomes the
     * result; a failed call shows a generic error and returns false.
     */
    public boolean isValidAzureSettings () {
        boolean isValid = true;

        Clients.clearWrongValue(tbAzureContainerName);
        String containerName = azureCloudSettings.getContainerName();
        if (containerName == null || containerName.trim().isEmpty()) {
            throw new WrongValueException(tbAzureContainerName,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-container-name"));
        } else if (containerName.length() < 3 || containerName.length() > 63 || !containerName.matches(AZURE_CONTAINER_NAME_REGEX)){
            throw new WrongValueException(tbAzureContainerName,
                    ELFunctions.getMessage("Labels.sql-safe.invalid-azure-container-name"));
        }

        Clients.clearWrongValue(tbAzureAccountName);
        if (azureCloudSettings.getAzureAccountName() == null || azureCloudSettings.getAzureAccountName().isEmpty()) {
            throw new WrongValueException(tbAzureAccountName,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-account-name"));
        }

        Clients.clearWrongValue(tbAzureAccessKey);
        if (azureCloudSettings.getAzureAccessKey() == null || azureCloudSettings.getAzureAccessKey().isEmpty()) {
            throw new WrongValueException(tbAzureAccessKey,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-access-key"));
        }

        Clients.clearWrongValue(tbAzureSubFolder);
        if (azureCloudSettings.getAzureSubFolder() == null || azureCloudSettings.getAzureSubFolder().isEmpty()) {
            throw new WrongValueException(tbAzureSubFolder,
                    ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-sub-folder"));
        }

        try {
            // A null or blank result means the server found no problem, and the settings count as
            // valid without asking.
            String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService().checkCloudSettings("", azureCloudSettings);
            if (result != null && !result.trim().isEmpty()) {
                isValid = WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.azure-alert-warning"), ELFunctions.getLabel("Messages.azure-settings-alert"));
            }
        }
        catch (ServiceException e) {
            e.printStackTrace();
            WebUtil.showErrorBox(new ServiceException ("Oops. Something went wrong. Please try again later") , "");
            isValid = false;
        }

        return isValid;
    }


    public CloudSettings getCloudSettings() {
        return cloudSettings;
    }

    public void setCloudSettings(CloudSettings cloudSettings) {
        this.cloudSettings = cloudSettings;
    }

    public AzureCloudSettings getAzureCloudSettings() {
        return azureCloudSettings;
    }

    public void setAzureCloudSettings(AzureCloudSettings azureCloudSettings) {
        this.azureCloudSettings = azureCloudSettings;
    }

    public ListModelList<String> getCloudRegionsModelList() {
        return cloudRegionsModelList;
    }

    public void setCloudRegionsModelList(ListModelList<String> cloudRegionsModelList) {
        this.cloudRegionsModelList = cloudRegionsModelList;
    }

    public ListModelList<StorageClassType> getStorageClassTypesModelList() {
        return storageClassTypesModelList;
    }

    public void setStorageClassTypesModelList(ListModelList<StorageClassType> storageClassTypesModelList) {
        this.storageClassTypesModelList = storageClassTypesModelList;
    }
}
