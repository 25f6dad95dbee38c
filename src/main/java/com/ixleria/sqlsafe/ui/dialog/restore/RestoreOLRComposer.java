/*
 * Runs a six-step object-level recovery wizard: pick a target instance, choose where the backups
 * come from, choose backup sets for each database, restore them into virtual databases, then pick
 * objects from those databases and start recovery on them. Some step validators do real work as
 * well as checking input. validateStep2 ends by calling loadBackupSets, which fills
 * databaseBackupSetsMap and restoreDbMap. validateStep4 builds restoreModel, starts the virtual
 * restore, polls its status, fills restoreOlrMap and builds the object tree that onDoSave reads.
 * restoreModel, the per-database maps, treeModel and vdbIds are shared across steps, so each step
 * depends on the ones before it having run; closeWindow passes vdbIds to cancelRestore.
 */
package com.ixleria.sqlsafe.ui.dialog.restore;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseCore;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.InstanceCore;
import com.ixleria.sqlsafe.data.dialogs.restore.InstantRestoreEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreSourceOriginEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectInformation;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectTypeModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectsModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.StatusCodeEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.VirtualDbRestoreStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.Abstract6StepWizardComposer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.LocationType;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.zkforge.timeline.Bandinfo;
import org.zkforge.timeline.Timeline;
import org.zkforge.timeline.data.OccurEvent;
import org.zkforge.timeline.event.OccurEventSelectEvent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.Tree;
import org.zkoss.zul.TreeNode;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.Window;

/**
 * Composer for the recovery wizard window; it receives paths back from the file browser through
 * onBrowseOk.
 */
public class RestoreOLRComposer extends Abstract6StepWizardComposer implements BrowseForFileDialogViewModel.DialogListener {

    public static final String ZUL_URL = "parts/dialogs/restore/restoreOLR.zul";
    public static final String RESTORE_MODEL_NAME = "restoreModel";

    private static final int FIRST_ITEM_INDEX = 0;
    public static final String EMPTY_STRING = "";
    /**
     * Pause in milliseconds between status requests in startCheckingVirtualRestoreDbsStatuses.
     */
    public static final int ONE_SECOND = 1000;
    /**
     * Suffix appended both to database names (restoreAsName) and to data file names before the
     * extension in updateRestoreModel, e.g. "Sales" becomes "SalesVirtualDatabaseForRestore".
     */
    public static final String VIRTUAL_DATABASE_FOR_RESTORE = "VirtualDatabaseForRestore";
    public static final int TREE_ROWS_COUNT = 12;
    /**
     * Argument key under which onClickEncryptionButton passes the chosen BackupInfo to the
     * password dialog.
     */
    public static final String SELECTED_BACKUP = "selectedBackup";
    /**
     * 10 * 365 * 24 * 60 * 60 * 1000 = 315,360,000,000 ms, ignoring leap days; the 10L makes the
     * product long, since it is far past the int range. loadBackupSets subtracts it from the
     * current time to get the earliest backup date requested.
     */
    public static final long LAST_TEN_YEARS = 10L * 365 * 24 * 60 * 60 * 1000;
    /**
     * Inclusive bounds checked in validateStep2 for the tivoliServerPortIntbox value, so 1000 and
     * 32767 pass while 999 fails.
     */
    public static final int MIN_SERVER_PORT = 1000;
    public static final int MAX_SERVER_PORT = 32767;

    @Wire
    public A helpLink;
    @Wire
    private Radiogroup restoreTypeRadioGroup;
    @Wire
    private Radio restoreRadio;
    @Wire
    private Checkbox disconnectUsersCheckbox;
    @Wire
    private Radio verifyRadio;
    @Wire
    private Combobox browseInstanceFromCombobox;
    @Wire
    private Combobox browseInstanceToCombobox;
    @Wire
    private Combobox threadsCountCombobox;
    /**
     * Set only by onChangeBrowseInstanceTo and read by initializePath; other methods read the
     * browseInstanceToCombobox selection directly into a local variable of the same name.
     */
    private ManagedInstance selectedInstance;

    // Step 2

    @Wire
    private Tabbox backupsLocationTabbox;
    @Wire
    private Tab repositoryTab;
    @Wire
    private Tab fileSystemTab;
    @Wire
    private Tab targetServerTab;
    @Wire
    private Tab tivoliStorageTab;
    @Wire
    private Label fileSystemAgentNameLabel;
    @Wire
    private Label targetServerAgentNameLabel;
    @Wire
    private Label tivoliStorageAgentNameLabel;
    @Wire
    private Combobox repositorySqlServerCombobox;
    @Wire
    private Listbox restorableDbListbox;
    @Wire
    private Textbox fileSysPathTextbox;
    @Wire
    private Textbox targetServerPathTextbox;
    @Wire
    private Textbox tivoliClientOptionFileTextbox;
    @Wire
    private Textbox tivoliNodeNameTextbox;
    @Wire
    private Textbox tivoliNodePasswordTextbox;
    @Wire
    private Textbox tivoliServerAddressTextbox;
    @Wire
    private Intbox tivoliServerPortIntbox;
    @Wire
    private Textbox tivoliStoragePathTextbox;
    @Wire
    private Button browseFileSystemPathButton;
    @Wire
    private Button addFileServerPathButton;
    @Wire
    private Row filesSysPathRow;
    @Wire
    private Row filesServerPathRow;
    @Wire
    private Listbox filesSysPathListbox;
    @Wire
    private Listbox filesServerPathListbox;
    @Wire
    private Listheader filesSysPathListHeader;
    @Wire
    private Listheader filesServerPathListHeader;

    //Step 3

    @Wire
    private Listbox selectedDbStep3Listbox;
    @Wire
    private Combobox showBackupFilesRangeCombobox;
    @Wire
    private Listbox backupSetsListbox;
    @Wire
    private Datebox pointInTimeDatebox;
    @Wire
    private Timebox pointInTimeTimebox;
    @Wire
    private Button encryptionButton;
    @Wire
    private Button editFilePathButton;
    @Wire
    private Checkbox enableResiliencyCheckbox;
    @Wire
    private Button configureNetworkResiliencyButton;
    @Wire
    private Timeline backupDatesTimeline;
    @Wire
    private Bandinfo bandInfoHour;
    @Wire
    private Bandinfo bandInfoDay;

    //Step 4
    @Wire
    private Textbox temporaryLocationTextbox;
    @Wire
    private Combobox browseInstanceToForVirtualRestoreCombobox;

    //Step 5
    @Wire
    private Listbox selectedDbStep5Listbox;
    @Wire
    private Tree objectsTree;
    @Wire
    private Textbox restoreAsTextbox;
    @Wire
    private Textbox filesLocationTextbox;


    /**
     * Created in doAfterCompose; every bindBean/loadComponent call in this composer goes through
     * it, so it must exist before any listener runs.
     */
    protected AnnotateDataBinder binder = null;
    /**
     * Replaced by the service default whenever the target instance changes, after which it is
     * bound again under RESTORE_MODEL_NAME so the pages show the new object.
     */
    private Restore restoreModel = new Restore();
    /**
     * Null until loadDatabaseObjectsTree runs during step 4, so onDoSave and toggleSubtree depend
     * on that step having succeeded.
     */
    private DefaultTreeModel treeModel;
    /**
     * Once true it stays true, and updateBlockedElements then keeps prevButton disabled and
     * hidden, so the user cannot step back after virtual databases exist.
     */
    private boolean blockDuringOLR = false;

    /**
     * Groups restorable databases by owning instance. A new InstanceCore key object is built for
     * every database row, so grouping and the later lookup by the combobox value depend on
     * InstanceCore equality.
     */
    private Map<InstanceCore, List<DatabaseCore>> instanceBackupsMap = new HashMap<>();

    /**
     * Database name to restore settings, rebuilt from databaseBackupSetsMap by
     * convertDatabaseBackupSetsMapToRestoreDbMap; its first entry becomes the database shown in
     * step 3.
     */
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap = new BindingListModelMap<>(new HashMap<String, RestRestoreDatabase>(), false);
    /**
     * Keyed by the target database name, which load5StepContent builds as the source name plus
     * "OLR".
     */
    private ListModelMap<String, ObjectLevelRecoveryModel> restoreOlrMap = new BindingListModelMap<>(new HashMap<String, ObjectLevelRecoveryModel>(), false);

    private RestRestoreDatabase selectedRestoreDbModel = new RestRestoreDatabase();
    private ObjectLevelRecoveryModel selectedObjectLevelRecoveryModel = new ObjectLevelRecoveryModel();

    /**
     * Backup sets returned by getBackups, grouped by database name in the order the service
     * returned them.
     */
    private ListModelMap<String, List<BackupInfo>> databaseBackupSetsMap = new BindingListModelMap<>(new HashMap<String, List<BackupInfo>>(), false);

    private ListModelList<DatabaseCore> restorableDbModel = new BindingListModelList<>(new ArrayList<DatabaseCore>(), false);
    private ListModelList<BackupInfo> backupSetsModel = new BindingListModelList<>(new ArrayList<BackupInfo>(), false);
    private List<OccurEvent> backupDatesModel = new ListModelList<>();

    /**
     * Each of these two lists makes its own getInstances call during field initialisation; a
     * service failure leaves that list empty.
     */
    private ListModelList<ManagedInstance> instancesToListModel = new BindingListModelList<>(getInstances(), false);
    private ListModelList<ManagedInstance> instancesToForVirtualRestoreListModel = new BindingListModelList<>(getInstances(), false);

    private ListModelList<BackupType> backupTypesModel = new BindingListModelList<>(getAllBackupTypes(), false);
    private ListModelList<LocationType> locationTypesModel = new BindingListModelList<>(getAllLocationTypes(), false);
    private ListModelList<CompressionType> compressionTypesModel = new BindingListModelList<>(getAllCompressionTypes(), false);
    private ListModelList<EncryptionType> encryptionTypesModel = new BindingListModelList<>(getAllEncryptionTypes(), false);
    private ListModelList<IfArchiveExistActionType> ifArchiveExistActionTypeModel = new BindingListModelList<>(getAllIfArchiveExistActionTypes(), false);
    private ListModelList<ThreadNumberEnum> threadNumbersModel = new BindingListModelList<>(getAllThreadNumbers(), false);
    private ListModelList<RestorableDatabaseRecoveryStateEnum> recoveryStatesModel = new BindingListModelList<>(RestorableDatabaseRecoveryStateEnum.getRecovetyStateList(), false);

    private ListModelList<String> filesSysPathListModel = new BindingListModelList<>(new ArrayList<String>(), false);
    private ListModelList<String> filesServerPathListModel = new BindingListModelList<>(new ArrayList<String>(), false);

    /**
     * Ids returned by startVirtualRestoreDatabase; closeWindow and the failure path in
     * validateStep4 hand them to cancelRestore. They stay an empty list until step 4 succeeds.
     */
    private List<String> vdbIds = new ArrayList<>();

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        // The binder must exist before the bindBean calls below and before any listener that
        // reloads components.
        binder = new AnnotateDataBinder(comp);

        step1Link.setDisabled(true);
        step2Link.setDisabled(true);
        step3Link.setDisabled(true);
        step4Link.setDisabled(true);
        step5Link.setDisabled(true);
        step6Link.setDisabled(true);

        // Both boxes start at the current moment; onClickApplyPointInTimeButton takes the day from
        // the datebox and the hours, minutes and seconds from the timebox.
        pointInTimeDatebox.setValue(new Date());
        pointInTimeTimebox.setValue(new Date());

        // Multiple selection lets several databases in step 2 and several backup sets in step 3 be
        // chosen at once.
        restorableDbModel.setMultiple(true);
        backupSetsModel.setMultiple(true);

        helpLink.setHref("http://docs.example/display/SQLSAFE/Restoring+Object+Level+Recovery");

        binder.bindBean(RESTORE_MODEL_NAME, restoreModel);
        binder.bindBean("instancesToListModel", instancesToListModel);
        binder.bindBean("instancesToForVirtualRestoreListModel", instancesToForVirtualRestoreListModel);
        binder.bindBean("locationTypesModel", locationTypesModel);
        binder.bindBean("compressionTypesModel", compressionTypesModel);
        binder.bindBean("encryptionTypesModel", encryptionTypesModel);
        binder.bindBean("ifArchiveExistActionTypeModel", ifArchiveExistActionTypeModel);
        binder.bindBean("threadNumbersModel", threadNumbersModel);
        binder.bindBean("recoveryStatesModel", recoveryStatesModel);
        binder.bindBean("recoveryOperationalModel", RestorableDatabaseRecoveryStateEnum.OPERATIONAL);
        binder.bindBean("recoveryNonOperationalModel", RestorableDatabaseRecoveryStateEnum.NON_OPERATIONAL);
        binder.bindBean("recoveryReadOnlyModel", RestorableDatabaseRecoveryStateEnum.READ_ONLY);
        binder.bindBean("normalRestoreModel", InstantRestoreEnum.NORMAL_RESTORE);
        binder.bindBean("instantRestoreModel", InstantRestoreEnum.INSTANT_RESTORE);

        binder.bindBean("backupTypesModel", backupTypesModel);
        binder.bindBean("restoreModel", restoreModel);
        binder.bindBean("restorableDbModel", restorableDbModel);
        binder.bindBean("backupSetsModel", backupSetsModel);
        binder.bindBean("backupDatesModel", backupDatesModel);
        binder.bindBean("databaseBackupSetsMap", databaseBackupSetsMap);

        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.bindBean("restoreDbMap", restoreDbMap);

        binder.bindBean("restoreOlrMap", restoreOlrMap);

        binder.bindBean("filesSysPathListModel", filesSysPathListModel);
        binder.bindBean("filesServerPathListModel", filesServerPathListModel);

        // One loadAll after all beans are registered fills every bound component with its initial
        // data.
        binder.loadAll();
    }

    /**
     * Selecting the first thread count up front matters because updateRestoreModel reads
     * threadsCountCombobox.getSelectedItem().getValue() without a null check.
     */
    @Listen("onInitRenderLater = #threadsCountCombobox")
    public void onInitRenderLaterThreadsCountCombobox(Event evt) {
        threadsCountCombobox.setSelectedIndex(FIRST_ITEM_INDEX);
    }

    /**
     * updateRestoreModel also reads this combobox's selected item directly, so it needs a default
     * selection before step 4 is validated.
     */
    @Listen("onInitRenderLater = #browseInstanceToForVirtualRestoreCombobox")
    public void onInitRenderLaterbrowseInstanceToForVirtualRestoreCombobox(Event evt) {
        browseInstanceToForVirtualRestoreCombobox.setSelectedIndex(FIRST_ITEM_INDEX);
    }

    @Listen("onCheck = #disconnectUsersCheckbox")
    public void onChangeDisconnectUsersCheckbox(Event evt) {
        // Keeps restoreModel in step with the checkbox as the user clicks; updateRestoreModel
        // copies the checkbox state again before the restore starts.
        restoreModel.setDisconnectUsers(disconnectUsersCheckbox.isChecked());
    }

    @Listen("onCheck = #restoreTypeRadioGroup")
    public void onChangeRestoreTypeRadioGroup(Event evt) {
        // In verify mode the disconnect option is forced off and locked; switching back only
        // unlocks it and leaves it unchecked.
        if (verifyRadio.isChecked()) {
            disconnectUsersCheckbox.setDisabled(true);
            disconnectUsersCheckbox.setChecked(false);
        } else {
            disconnectUsersCheckbox.setDisabled(false);
        }
    }

    /**
     * Reacts to a new target instance by resetting restoreModel to that instance's defaults,
     * regrouping every restorable database by instance, and reloading steps 2 to 5.
     */
    @Listen("onChange = #browseInstanceToCombobox")
    public void onChangeBrowseInstanceTo(Event evt) {
        selectedInstance = browseInstanceToCombobox.getSelectedItem().getValue();
        int instanceId = selectedInstance.getInstanceId();
        String instanceName = selectedInstance.getName();

        // The browse button is only enabled for a local instance, since initializePath turns the
        // browsed path into a share on that instance's host.
        if (browseFileSystemPathButton != null) {
            browseFileSystemPathButton.setDisabled(!selectedInstance.isLocal());
        }

        List<DatabaseCore> allrestorableDb = new ArrayList<>();
        // A named instance such as "SRV01\INST1" shows only the host part "SRV01" as the agent
        // name; a name with no backslash is shown whole. The regex "\\\\" matches one literal
        // backslash.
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
        // If a service call fails, its variable keeps its previous value: restoreModel stays as it
        // was, and allrestorableDb stays an empty list, so the grouping below is skipped.
        try {
            restorableDbModel.clear();
            restoreModel = ServiceFactoryProducer.getServiceFactory().getRestoreService().getDefaultRestoreModel(instanceId);
            // The call takes no instance id; the result spans instances and is grouped by the
            // instance fields on each DatabaseCore.
            allrestorableDb = ServiceFactoryProducer.getServiceFactory().getRestoreService().getRestorableDatabasesForOLR();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        binder.bindBean(RESTORE_MODEL_NAME, restoreModel);
        // The map is cleared only when new data arrived, so an empty or failed result keeps the
        // previous grouping.
        if (allrestorableDb != null && !allrestorableDb.isEmpty()) {
            instanceBackupsMap.clear();
            for (DatabaseCore db : allrestorableDb) {
                InstanceCore instance = new InstanceCore(db.getInstanceId(), db.getInstanceName());
                List<DatabaseCore> instanceDatabases = instanceBackupsMap.get(instance);
                // Every list put into the map starts with one element, so the else branch only
                // runs for an instance key seen for the first time.
                if (instanceDatabases != null && !instanceDatabases.isEmpty()) {
                    instanceDatabases.add(db);
                } else {
                    ArrayList<DatabaseCore> databases = new ArrayList<>();
                    databases.add(db);
                    instanceBackupsMap.put(instance, databases);
                }
            }
            binder.bindBean("instanceBackupsMap", instanceBackupsMap);
        }
        // Steps 2 to 5 are reloaded so their bindings pick up the replaced restoreModel and the
        // rebuilt map.
        binder.loadComponent(step2Content);
        binder.loadComponent(step3Content);
        binder.loadComponent(step4Content);
        binder.loadComponent(step5Content);

    }

    @Listen("onChange = #browseInstanceFromCombobox")
    public void onChangeBrowseInstanceFromCombobox(Event evt) {
        // A change of source instance runs the same refill as the initial render.
        onInitRenderBrowseInstanceFromCombobox(evt);
    }

    @Listen("onInitRenderLater = #browseInstanceFromCombobox")
    public void onInitRenderBrowseInstanceFromCombobox(Event evt) {
        // When nothing is selected yet, the first instance is chosen, and restorableDbModel is
        // refilled with that instance's databases from instanceBackupsMap, which
        // onChangeBrowseInstanceTo builds.
        if (browseInstanceFromCombobox.getItemCount() > 0) {
            Comboitem selectedItem = browseInstanceFromCombobox.getSelectedItem();
            if (selectedItem == null) {
                browseInstanceFromCombobox.setSelectedIndex(0);
            }
            InstanceCore selectedInstance = browseInstanceFromCombobox.getSelectedItem().getValue();
            restorableDbModel.clear();
            restorableDbModel.addAll(instanceBackupsMap.get(selectedInstance));
            binder.loadComponent(restorableDbListbox);
        }
    }

    /**
     * Runs during field initialisation, before doAfterCompose; a ServiceException is printed and
     * an empty list is returned, so the instance comboboxes start empty rather than the composer
     * failing.
     */
    private List<ManagedInstance> getInstances() {
        List<ManagedInstance> instancesList = new ArrayList<>();
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return instancesList;
    }

    /**
     * Copies every constant in declaration order into a fresh mutable list for a
     * BindingListModelList; the five methods below follow the same pattern for their own enums.
     */
    private List<BackupType> getAllBackupTypes() {
        List<BackupType> returnList = new ArrayList<BackupType>();

        for (BackupType type : BackupType.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    private List<LocationType> getAllLocationTypes() {
        List<LocationType> returnList = new ArrayList<LocationType>();

        for (LocationType type : LocationType.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    private List<CompressionType> getAllCompressionTypes() {
        List<CompressionType> returnList = new ArrayList<CompressionType>();

        for (CompressionType type : CompressionType.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    private List<EncryptionType> getAllEncryptionTypes() {
        List<EncryptionType> returnList = new ArrayList<EncryptionType>();

        for (EncryptionType type : EncryptionType.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    private List<IfArchiveExistActionType> getAllIfArchiveExistActionTypes() {
        List<IfArchiveExistActionType> returnList = new ArrayList<IfArchiveExistActionType>();

        for (IfArchiveExistActionType type : IfArchiveExistActionType.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    private List<ThreadNumberEnum> getAllThreadNumbers() {
        List<ThreadNumberEnum> returnList = new ArrayList<ThreadNumberEnum>();

        for (ThreadNumberEnum type : ThreadNumberEnum.values()) {
            returnList.add(type);
        }

        return returnList;
    }

    @Override
    public void validate() {
    }

    /**
     * Cancels whatever virtual restore vdbIds names, even when it is still empty, and then
     * detaches the window; a failed cancel is only printed and the window still closes.
     */
    @Override
    @Listen("onClick = ixleria-cwf-button#closeButton")
    public void closeWindow() {
        try {
            if (restoreModel != null) {
                ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(restoreModel.getTargetInstanceId(), vdbIds);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        getSelf().detach();
    }

    /**
     * Sends the objects checked in the step 5 tree to startRestoreOLR, grouped per recovery model,
     * then closes the window.
     */
    @Override
    @Listen("onDoSave = window")
    public void onDoSave(Event event) {
        // treeModel is built in step 4, so this handler assumes step 4 completed; the selection
        // can mix database, type and object nodes.
        Set<DatabaseObjectTreeNode> selectedObjects = treeModel.getSelection();

        // Each database's chosen objects are grouped under its ObjectLevelRecoveryModel key; only
        // databases with at least one chosen object end up in databasesForRestore.
        Map<ObjectLevelRecoveryModel, List<DatabaseObjectInformation>> dbObjectsMap = new HashMap<>();
        List<ObjectLevelRecoveryModel> databasesForRestore = new ArrayList<>();

        //collect objects by Db
        for (DatabaseObjectTreeNode node : selectedObjects) {
            //filtration only DatabaseObjectInformation
            if (node.getData() instanceof DatabaseObjectInformation) {
                // Only object leaves are used. Selecting a type or database node still counts
                // because toggleSubtree also selects its leaves.
                DatabaseObjectInformation selectedObject = (DatabaseObjectInformation) node.getData();
                // The tree is root, then database, then object type, then object (see
                // loadDatabaseObjectsTree), so the grandparent of a leaf holds its
                // ObjectLevelRecoveryModel.
                ObjectLevelRecoveryModel dbForSelectedObject = (ObjectLevelRecoveryModel) node.getParent().getParent().getData();
                List<DatabaseObjectInformation> dbObjects = dbObjectsMap.get(dbForSelectedObject);
                if (dbObjects == null) {
                    dbObjects = new ArrayList<>();
                    dbObjects.add(selectedObject);
                    dbObjectsMap.put(dbForSelectedObject, dbObjects);
                } else {
                    dbObjects.add(selectedObject);
                }
            }
        }

        // add object for restore in db models
        for (Map.Entry<ObjectLevelRecoveryModel, List<DatabaseObjectInformation>> entry : dbObjectsMap.entrySet()) {
            // The chosen objects replace the model's databaseObjects list before the model is
            // sent.
            ObjectLevelRecoveryModel olrObject = entry.getKey();
            DatabaseObjectsModel dbWithObjects = olrObject.getDatabaseObjectsStepModel();
            dbWithObjects.setDatabaseObjects(entry.getValue());
            databasesForRestore.add(olrObject);
        }

        //call restore service
        try {
            // A failed start is only printed; the busy indicator is cleared and the window
            // detached either way.
            ServiceFactoryProducer.getServiceFactory().getRestoreService().startRestoreOLR(databasesForRestore);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        Clients.clearBusy();
        getSelf().detach();
    }

    @Override
    protected boolean showWarningOnClose() {
        // The wizard closes without a confirmation prompt.
        return false;
    }

    @Override
    protected void updateSummaryValues() {

    }

    @Override
    public void validateStep1() {
        // A null or empty combobox value sends the user back to step 1 with the error attached to
        // the combobox.
        if (browseInstanceToCombobox.getValue() == null || browseInstanceToCombobox.getValue().equals(EMPTY_STRING)) {
            activate(new StepComponents(step1Tips, step1Content, step1Item));
            throw new WrongValueException(browseInstanceToCombobox, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
        }
    }

    /**
     * Checks the input for the selected source tab; the first failing check in each branch decides
     * the message and focus. When all pass, leaving step 2 loads the backup sets through the
     * service.
     */
    @Override
    public void validateStep2() {

        Component componentForFocus = null;
        String erroroMessage = null;

        Tab currentTab = backupsLocationTabbox.getSelectedTab();

        if (currentTab.equals(repositoryTab)) {
            // check restorableDbListbox for selected items
            if (restorableDbListbox.getSelectedCount() == 0) {
                componentForFocus = restorableDbListbox;
                erroroMessage = "Labels.sql-safe-restore.select-databases";
            }
        } else if (currentTab.equals(fileSystemTab)) {
            // For the file-system tabs a typed path is not enough: addFileSystemPathButton must
            // also have filled the file list, because loadBackupSets builds its paths from that
            // list.
            if (fileSysPathTextbox.getValue().equals(EMPTY_STRING)) {
                componentForFocus = fileSysPathTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-path";
            } else if (filesSysPathListModel.isEmpty()) {
                componentForFocus = fileSysPathTextbox;
                erroroMessage = "Labels.sql-safe-restore.backups-were-not-loaded";
            }
        } else if (currentTab.equals(targetServerTab)) {
            if (targetServerPathTextbox.getValue().equals(EMPTY_STRING)) {
                componentForFocus = targetServerPathTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-path";
            } else if (filesServerPathListModel.isEmpty()) {
                componentForFocus = targetServerPathTextbox;
                erroroMessage = "Labels.sql-safe-restore.backups-were-not-loaded";
            }
        } else if (currentTab.equals(tivoliStorageTab)) {
            // Each storage field is checked in on-screen order, so only the first empty one is
            // reported.
            if (isEmpty(tivoliClientOptionFileTextbox)) {
                componentForFocus = tivoliClientOptionFileTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
            } else if (isEmpty(tivoliNodeNameTextbox)) {
                componentForFocus = tivoliNodeNameTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-node-name";
            } else if (isEmpty(tivoliNodePasswordTextbox)) {
                componentForFocus = tivoliNodePasswordTextbox;
                erroroMessage = "Labels.UI.password-can-not-be-empty";
            } else if (isEmpty(tivoliServerAddressTextbox)) {
                componentForFocus = tivoliServerAddressTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-server-address";
            } else if (tivoliServerPortIntbox.getValue() == null || tivoliServerPortIntbox.getValue().equals(EMPTY_STRING)) {
                componentForFocus = tivoliServerPortIntbox;
                erroroMessage = "Labels.sql-safe-restore.specify-server-port";
            } else if (tivoliServerPortIntbox.getValue() < MIN_SERVER_PORT || tivoliServerPortIntbox.getValue() > MAX_SERVER_PORT) {
                componentForFocus = tivoliServerPortIntbox;
                erroroMessage = "Labels.sql-safe-backup.invalid-min-max-value-for-ports";
            } else if (isEmpty(tivoliStoragePathTextbox)) {
                componentForFocus = tivoliStoragePathTextbox;
                erroroMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
            }
        }
        // A non-null component means a check failed: step 2 is reactivated and the exception marks
        // that component.
        if (componentForFocus != null) {
            activate(new StepComponents(step2Tips, step2Content, step2Item));
            throw new WrongValueException(componentForFocus, ELFunctions.getMessage(erroroMessage));
        } else {
            loadBackupSets();
        }
    }

    /**
     * Builds a BackupSourceInfo for the selected tab, asks getBackups for up to ten years of sets,
     * groups them per database and shows the first database in step 3.
     */
    private void loadBackupSets() {
        BackupSourceInfo backupSourceInfo = new BackupSourceInfo();
        List<BackupInfo> backupSetsForDb = null;
        // The window starts LAST_TEN_YEARS before now; the setOlr(true) call marks the request as
        // one for object-level recovery.
        backupSourceInfo.setFrom(new Date(System.currentTimeMillis() - LAST_TEN_YEARS));
        backupSourceInfo.setOlr(true);
        databaseBackupSetsMap.clear();
        //get backup locations
        ManagedInstance selectedInstance = browseInstanceToCombobox.getSelectedItem().getValue();
        // Backups are requested for the target instance chosen in step 1, not for the instance the
        // repository databases came from.
        backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());
        if (repositoryTab.isSelected()) {
            backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Repository);
            // Repository requests name databases by id as a comma-joined string, e.g. ids 5 and 12
            // become "5,12".
            List<Integer> selectedDbsIds = new ArrayList<>();
            for (Listitem selectedItem : restorableDbListbox.getSelectedItems()) {
                selectedDbsIds.add(((DatabaseCore) selectedItem.getValue()).getDatabaseId());
            }
            backupSourceInfo.setDatabaseIds(StringUtils.join(selectedDbsIds, ","));
        } else if (fileSystemTab.isSelected()) {
            if (filesSysPathListModel.size() < 1) {
            }
            // The list header holds the directory that addFileSystemPathButton split off, so each
            // listed name is prefixed with it to rebuild a full path.
            BackupLocation backupLocation = new BackupLocation();
            String path = filesSysPathListHeader.getLabel();
            List<String> files = new ArrayList<>();
            for (String fileName : filesSysPathListModel) {
                files.add(path + fileName);
            }
            // The first file becomes the master path and the rest become indexed child paths. For
            // "a.bak", "b.bak", "c.bak" the master is a.bak and the children are (0, b.bak) and
            // (1, c.bak). validateStep2 ensures the list is not empty, so get(0) has an element.
            backupLocation.setMasterPath(files.get(0));
            if (files.size() > 1) {
                // remove(Object) drops the first equal entry, which is the master at index 0, so
                // child indexes start from 0.
                files.remove(backupLocation.getMasterPath());
                List<CustomSetting> childPaths = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    childPaths.add(new CustomSetting(i, files.get(i)));
                }
                backupLocation.setChildPathsSettings(childPaths);
            }
            backupSourceInfo.setFiles(Arrays.asList(backupLocation));
            backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.LocalFilesystem);
        } else if (targetServerTab.isSelected()) {
            if (filesServerPathListModel.size() < 1) {
            }
            // Same master/child layout as the file-system branch, built from the server path list
            // and marked RemoteFilesystem.
            BackupLocation backupLocation = new BackupLocation();
            String path = filesServerPathListHeader.getLabel();
            List<String> files = new ArrayList<>();
            for (String fileName : filesServerPathListModel) {
                files.add(path + fileName);
            }
            backupLocation.setMasterPath(files.get(0));
            if (files.size() > 1) {
                files.remove(backupLocation.getMasterPath());
                List<CustomSetting> childPaths = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    childPaths.add(new CustomSetting(i, files.get(i)));
                }
                backupLocation.setChildPathsSettings(childPaths);
            }
            backupSourceInfo.setFiles(Arrays.asList(backupLocation));
            backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.RemoteFilesystem);
        } else if (tivoliStorageTab.isSelected()) {

            // The storage source uses the path textbox as master path with no children; connection
            // settings come from restoreModel's getters rather than from the textboxes.
            BackupLocation backupLocation = new BackupLocation();
            backupLocation.setMasterPath(tivoliStoragePathTextbox.getValue());
            backupLocation.setChildPathsSettings(new ArrayList<CustomSetting>());
            backupSourceInfo.setFiles(Arrays.asList(backupLocation));
            backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Tape);
            backupSourceInfo.setConfigFile(restoreModel.getTsmClientConfigFile());
            backupSourceInfo.setClientNode(restoreModel.getTsmClientNodeName());
            backupSourceInfo.setClientOwnerPassword(restoreModel.getTsmClientOwnerPassword());
            backupSourceInfo.setTcpServerAddress(restoreModel.getTsmClientServerAddress());
            backupSourceInfo.setTcpPort(restoreModel.getTsmClientServerPort());
        }

        try {
            // Any service failure reports "backups were not loaded" back on step 2, attached to
            // tivoliStoragePathTextbox whichever tab is active.
            backupSetsForDb = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackups(backupSourceInfo);
        } catch (ServiceException e) {
            activate(new StepComponents(step2Tips, step2Content, step2Item));
            throw new WrongValueException(tivoliStoragePathTextbox, ELFunctions.getMessage("Labels.sql-safe-restore.backups-were-not-loaded"));
        }
        restoreModel.setBackupsSource(backupSourceInfo);


        //set db from response
        if (backupSetsForDb != null && !backupSetsForDb.isEmpty()) {
            // Groups the returned backups by database name, keeping the service's order within
            // each group.
            for (BackupInfo backup : backupSetsForDb) {
                List<BackupInfo> dbBackups = databaseBackupSetsMap.get(backup.getDatabaseName());

                if (dbBackups != null && !dbBackups.isEmpty()) {
                    dbBackups.add(backup);
                } else {
                    dbBackups = new ArrayList<>();
                    dbBackups.add(backup);
                    databaseBackupSetsMap.put(backup.getDatabaseName(), dbBackups);
                }
            }
        }
        // Only the repository branch leaves files unset, so it gets one empty BackupLocation with
        // an empty child list.
        if (backupSourceInfo.getFiles() == null) {
            List<BackupLocation> backupLocations = new ArrayList<>();
            BackupLocation backupLocation = new BackupLocation();
            backupLocation.setChildPathsSettings(new ArrayList<CustomSetting>());
            backupLocations.add(backupLocation);
            backupSourceInfo.setFiles(backupLocations);
        }

        convertDatabaseBackupSetsMapToRestoreDbMap();
        restoreModel.setBackupsSource(backupSourceInfo);
        // Selecting the first database row puts a database in focus when step 3 opens.
        if (selectedDbStep3Listbox.getListModel() != null && selectedDbStep3Listbox.getListModel().getSize() > 0) {
            selectedDbStep3Listbox.setSelectedIndex(FIRST_ITEM_INDEX);
        }

        // With no backups for any database there is nothing to restore, so the user stays on step
        // 2.
        if (restoreDbMap.isEmpty()) {
            activate(new StepComponents(step2Tips, step2Content, step2Item));
            throw new WrongValueException(backupsLocationTabbox, ELFunctions.getMessage("Labels.sql-safe-restore.backups-were-not-loaded"));
        }
        // The first map entry becomes the current database; its backups feed the step 3 list and
        // the timeline.
        Map.Entry<String, RestRestoreDatabase> entry = restoreDbMap.getElementAt(0);
        backupSetsListbox.setModel(entry.getValue().getBackupsModel());
        selectedRestoreDbModel = entry.getValue();

        backupDatesModel.clear();
        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
            OccurEvent occurEvent = new OccurEvent();
            occurEvent.setText(backupInfo.getBackupSetName());
            occurEvent.setStart(backupInfo.getStartDatetime());
            backupDatesModel.add(occurEvent);
        }

        // Sorts the current database's backups by ascending start time in place, oldest first.
        Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
            @Override
            public int compare(BackupInfo b1, BackupInfo b2) {
                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
            }
        });
        // The timeline and both bands are reloaded after the event list has been rebuilt.
        binder.bindBean("backupDatesModel", backupDatesModel);
        binder.loadComponent(backupDatesTimeline);
        binder.loadComponent(bandInfoHour);
        binder.loadComponent(bandInfoDay);
    }

    /**
     * Turns each database's backup list into a RestRestoreDatabase with a multi-select backups
     * model and default restore settings.
     */
    private void convertDatabaseBackupSetsMapToRestoreDbMap() {
        restoreDbMap.clear();
        if (databaseBackupSetsMap != null && !databaseBackupSetsMap.isEmpty()) {
            for (Map.Entry<String, List<BackupInfo>> entry : databaseBackupSetsMap.entrySet()) {
                String dbName = entry.getKey();
                List<BackupInfo> dbBackups = entry.getValue();
                RestRestoreDatabase restoreDb = new RestRestoreDatabase();
                ListModelList<BackupInfo> dbBackupsModel = new BindingListModelList<>(dbBackups, false);
                dbBackupsModel.setMultiple(true);
                restoreDb.setBackupsModel(dbBackupsModel);

                List<CustomSetting> choosedBackups = new ArrayList<>();

                for (BackupInfo dbBackup : dbBackups) {
                    // Every backup is recorded as a choice, pairing its set GUID with its action
                    // id.
                    choosedBackups.add(new CustomSetting(dbBackup.getBackupSetGuid(), dbBackup.getActionId()));
                }

                restoreDb.setChoosedBackupsSettingsModel(new BindingListModelList<>(choosedBackups, false));
                // Lists in databaseBackupSetsMap are only created holding one backup, so get(0)
                // always has an element; login inclusion, name and file list come from that first
                // backup.
                BackupInfo dbBackupInfo = dbBackups.get(0);
                restoreDb.setIncludeLogins(dbBackupInfo.isIncludeLogins());
                restoreDb.setName(dbBackupInfo.getDatabaseName());

                List<Setting> restoreDbFiles = new ArrayList<>();
                for (DatabaseFileInfo info : dbBackupInfo.getDatabaseFiles()) {
                    Setting fileNames = new Setting();
                    // Key and value both start as the original physical file name;
                    // updateRestoreModel later rewrites only the value.
                    fileNames.setKey(info.getPhysicalFilename());
                    fileNames.setValue(info.getPhysicalFilename());
                    restoreDbFiles.add(fileNames);
                }

                restoreDb.setRestoreAsFilesSettingsModel(new BindingListModelList<>(restoreDbFiles, false));
                restoreDb.setRecoveryState(RestorableDatabaseRecoveryStateEnum.OPERATIONAL);
                restoreDbMap.put(dbName, restoreDb);
            }
        }
    }

    /**
     * Selects the backup chain that restores the current database to the chosen moment, using
     * whichever of three cases below matches first; if none matches, the selection stays empty.
     */
    @Listen("onClick = #applyPointInTimeButton")
    public void onClickApplyPointInTimeButton(Event event) {
        // Clearing first means a moment with no usable chain leaves nothing selected instead of a
        // stale chain.
        selectedRestoreDbModel.getBackupsModel().clearSelection();
        Date pointInTime = pointInTimeDatebox.getValue();
        Date time = pointInTimeTimebox.getValue();
        // Copies the time of day onto the datebox's Date object with the deprecated setters, in
        // the default time zone. A day at 00:00 combined with 14:30:05 gives that day at 14:30:05.
        pointInTime.setHours(time.getHours());
        pointInTime.setMinutes(time.getMinutes());
        pointInTime.setSeconds(time.getSeconds());
        selectedRestoreDbModel.setPointInTime(pointInTime);

        // Candidates found in one pass: the newest full and newest differential strictly before
        // the point, the earliest log at or after it, the earliest backup of any type strictly
        // after it, and a backup at the point.
        BackupInfo lastFullBackupBeforePoint = null;
        BackupInfo lastDiffBackupBeforePoint = null;
        BackupInfo firstLogBackupAfterPoint = null;
        BackupInfo firstBackupAfterPoint = null;
        BackupInfo backupOnPoint = null;
        Set<BackupInfo> selectedBackups = new HashSet<>();

        List<BackupInfo> backupsSet = selectedRestoreDbModel.getBackupsModel().getInnerList();
        if (backupsSet != null && !backupsSet.isEmpty()) {
            for (BackupInfo backup : backupsSet) {
                //fill first backup after point in time
                if (backup.getStartDatetime().after(pointInTime)) {
                    // Tracks the earliest backup of any type that starts strictly after the point.
                    if (firstBackupAfterPoint == null) {
                        firstBackupAfterPoint = backup;
                    } else {
                        if (backup.getStartDatetime().before(firstBackupAfterPoint.getStartDatetime())) {
                            firstBackupAfterPoint = backup;
                        }
                    }
                }
                // If several backups fall on the point, the last one in list order wins.
                if (isDateEquals(backup.getStartDatetime(), pointInTime)) {
                    backupOnPoint = backup;
                }
                // Types other than FULL, DIFFERENTIAL and TRANSACTION fall through the switch and
                // only affect the after-point and on-point candidates above.
                switch (backup.getBackupType()) {
                    case FULL:
                        if (backup.getStartDatetime().before(pointInTime)) {
                            if (lastFullBackupBeforePoint == null) {
                                lastFullBackupBeforePoint = backup;
                            } else {
                                if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime())) {
                                    lastFullBackupBeforePoint = backup;
                                }
                            }
                        }
                        break;
                    case DIFFERENTIAL:
                        if (backup.getStartDatetime().before(pointInTime)) {
                            if (lastDiffBackupBeforePoint == null) {
                                lastDiffBackupBeforePoint = backup;
                            } else {
                                if (backup.getStartDatetime().after(lastDiffBackupBeforePoint.getStartDatetime())) {
                                    lastDiffBackupBeforePoint = backup;
                                }
                            }
                        }
                        break;
                    case TRANSACTION:
                        // A log counts when it starts after the point or within the same second,
                        // since its content can reach past its start time.
                        if (backup.getStartDatetime().after(pointInTime) || isDateEquals(backup.getStartDatetime(), pointInTime)) {
                            if (firstLogBackupAfterPoint == null) {
                                firstLogBackupAfterPoint = backup;
                            } else {
                                if (backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime())) {
                                    firstLogBackupAfterPoint = backup;
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Case 1: a full backup exactly at the point is restored alone.
        if (backupOnPoint != null && backupOnPoint.getBackupType().equals(BackupType.FULL)) {
            selectedBackups.add(backupOnPoint);
            selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
        } else if (lastFullBackupBeforePoint != null) {
            // Case 2, full plus logs: used when a log exists at or after the point and no
            // differential is newer than the full. With F 10:00, L 11:00, L 12:00, L 13:00 and
            // point 11:30, it selects F 10:00, L 11:00 and L 12:00.
            if (firstLogBackupAfterPoint != null && (lastDiffBackupBeforePoint == null || lastDiffBackupBeforePoint.getStartDatetime().before(lastFullBackupBeforePoint.getStartDatetime()))) { //FULL + LOGs
                for (BackupInfo backup : backupsSet) {
                    // Only logs strictly between the full and the first log after the point are
                    // added here; the two endpoints are added right after.
                    if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()) && backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime()) && backup.getBackupType().equals(BackupType.TRANSACTION)) {
                        selectedBackups.add(backup);
                    }
                }
                selectedBackups.add(firstLogBackupAfterPoint);
                selectedBackups.add(lastFullBackupBeforePoint);
                selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
            } else if (lastDiffBackupBeforePoint != null && (lastDiffBackupBeforePoint.getStartDatetime().equals(pointInTime) || lastDiffBackupBeforePoint.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()))) { //FULL + DIFFs
                // When the next backup after the point is a full and nothing sits at the point,
                // the backup that follows that full is added too. With F 10:00, D 11:00, point
                // 11:30, F 12:00 and L 13:00, the result is F 10:00, D 11:00 and L 13:00.
                if (firstBackupAfterPoint != null && firstBackupAfterPoint.getBackupType().equals(BackupType.FULL) && backupOnPoint == null) { // next backup after point is FULL: also take the one following it
                    List<BackupInfo> sortedBackups = new ArrayList<>();
                    sortedBackups.addAll(backupsSet);
                    Collections.sort(sortedBackups, new Comparator<BackupInfo>() {
                        @Override
                        public int compare(BackupInfo b1, BackupInfo b2) {
                            return b1.getStartDatetime().compareTo(b2.getStartDatetime());
                        }
                    });
                    int firstBackupAfterPointIndex = sortedBackups.indexOf(firstBackupAfterPoint);
                    // If that full is the last backup, there is no following backup to add.
                    if (firstBackupAfterPointIndex + 1 < sortedBackups.size()) {
                        BackupInfo logBackupAfterFull = sortedBackups.get(firstBackupAfterPointIndex + 1);
                        selectedBackups.add(logBackupAfterFull);
                    }
                }

                // Adds every differential after the full and at or before the point, then the full
                // itself.
                for (BackupInfo backup : backupsSet) {
                    if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()) && (backup.getStartDatetime().before(pointInTime) || isDateEquals(backup.getStartDatetime(), pointInTime)) && backup.getBackupType().equals(BackupType.DIFFERENTIAL)) {
                        selectedBackups.add(backup);
                    }
                }
                selectedBackups.add(lastFullBackupBeforePoint);
                selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
            }

        }
    }

    private boolean isDateEquals(Date date1, Date date2) {
        // Two dates match when they are under 1000 ms apart and their seconds fields agree, so
        // 10:00:05.900 and 10:00:06.100 do not match even though they are 200 ms apart.
        return Math.abs(date1.getTime() - date2.getTime()) < 1000 && date2.getSeconds() == date1.getSeconds(); //compares only to the nearest second
    }

    @Listen("onClick = #encryptionButton")
    public void onClickEncryptionButton(Event event) {

        Map<String, Object> valueMap = new HashMap<>();
        // Only one backup reaches the password dialog; with several selected, which one the set
        // iterator yields first is not defined.
        Set<BackupInfo> selectedBackups = selectedRestoreDbModel.getBackupsModel().getSelection();
        if (selectedBackups != null && !selectedBackups.isEmpty()) {
            BackupInfo selectedBackup = selectedBackups.iterator().next();
            valueMap.put(SELECTED_BACKUP, selectedBackup);
            Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/restore/" + "encryptionPasswordDialog.zul", null, valueMap);

            window.doModal();
        } else {
            // Without a selected backup the error is shown on the backup list and no dialog opens.
            throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup"));
        }
    }


    @Listen("onClick = #browseFileSystemPathButton")
    public void browseFileSystemPathButton(Event event) {
        // The chosen path comes back through onBrowseOk.
        BrowseForFileDialogViewModel.show(this, false);
    }

    @Override
    public void onBrowseOk(List<String> paths) {
        if (paths != null) {
            // Only the first returned path is used; it becomes a share path and is loaded straight
            // away, as if the add button had been clicked.
            fileSysPathTextbox.setValue(initializePath(paths.get(0)));
            addFileSystemPathButton(new Event(EMPTY_STRING));
        }
    }

    /**
     * Convert Absolute path to Extruder path, for example
     * C:\Program Files (x86)\Your Company\Your Product -->  \\SqlServerInstanceName\C$\Program Files (x86)\Your Company\Your Product
     *
     * @param path - absolute path
     * @return the path as a share on the selected instance's host
     */
    private String initializePath(String path) {
        // Every colon becomes "$", so "C:\bk" becomes "C$\bk", and the host part of the step 1
        // instance name is put in front as a share prefix.
        path = path.replace(":", "$");
        path = "\\\\" + selectedInstance.getName().split("\\\\")[0] + "\\" + path;

        return path;
    }

    /**
     * Lists the backup files that belong with the typed file and shows them on the active path
     * tab; it serves the server tab and, through onBrowseOk, the file-system tab.
     */
    @Listen("onClick = #addFileServerPathButton")
    public void addFileSystemPathButton(Event event) {

        //get backup sets from server
        ManagedInstance selectedInstance = browseInstanceToCombobox.getSelectedItem().getValue();
        // The server tab marks the request as remote; any other tab uses the file-system textbox.
        int instanceId = selectedInstance.getInstanceId();
        boolean isRemoteInstance = false;
        Component pathComponent;
        String path;
        if (targetServerTab.isSelected()) {
            isRemoteInstance = true;
            pathComponent = targetServerPathTextbox;
            path = targetServerPathTextbox.getValue();
        } else {
            pathComponent = fileSysPathTextbox;
            path = fileSysPathTextbox.getValue();
        }
        List<String> result;
        List<String> model = new ArrayList<>();
        String extension = "";
        String masterPathPart = "";
        try {
            // Splits the path into directory, extension and file name. "\\HOST\C$\bk\db.bak" gives
            // directory "\\HOST\C$\bk\", extension ".bak" and first entry "db.bak". A name with no
            // dot makes the substring call throw, which the catch below reports.
            int index = path.lastIndexOf('\\');
            if (index > 0) {
                masterPathPart = path.substring(0, index + 1);
                extension = path.substring(path.lastIndexOf('.'), path.length());
                String element = path.substring(index + 1, path.length());
                model.add(element);
            }

            // Impersonation credentials are sent only when both are set, with the password passed
            // through EncryptionHelper.quickEncrypt; otherwise empty strings are sent. The path is
            // URL-encoded as UTF-8.
            String userName = restoreModel.getImpersonationUserName();
            String password = restoreModel.getImpersonationPassword();
            if (userName != null && password != null) {
                result = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackupFilesInfo(instanceId, URLEncoder.encode(path, "UTF-8"), isRemoteInstance, userName, EncryptionHelper.quickEncrypt(password));
            } else {
                result = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackupFilesInfo(instanceId, URLEncoder.encode(path, "UTF-8"), isRemoteInstance, EMPTY_STRING, EMPTY_STRING);
            }

            // Returned names get the typed file's extension, so "db_2" becomes "db_2.bak", and
            // follow the typed file in the list.
            for (String element : result) {
                model.add(element + extension);
            }

            // The list for the active tab is replaced rather than extended, and its header stores
            // the directory that loadBackupSets joins back onto each name.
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
            // Any failure here, whether from the service, the encoding or the path split, shows as
            // "backups were not loaded" on the path textbox.
            throw new WrongValueException(pathComponent, ELFunctions.getMessage("Labels.sql-safe-restore.backups-were-not-loaded"));
        }

    }

    @Listen("onSelect = #selectedDbStep3Listbox")
    public void onSelectSelectedDbListbox(Event event) {

        // Rows in the step 3 list hold restoreDbMap entries, so the value is a Map.Entry whose
        // value is the database's restore settings.
        Map.Entry selectedDb = (Map.Entry) selectedDbStep3Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) selectedDb.getValue();

        updatedUIForSelectedRestoreDbModel();

        // The timeline is rebuilt from the newly chosen database's backups.
        backupDatesModel.clear();
        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
            OccurEvent occurEvent = new OccurEvent();
            occurEvent.setText(backupInfo.getBackupSetName());
            occurEvent.setStart(backupInfo.getStartDatetime());
            backupDatesModel.add(occurEvent);
        }
        binder.loadComponent(backupDatesTimeline);
    }

    @Listen("onSelect = #selectedDbStep5Listbox")
    public void onSelectSelectedDb5Listbox(SelectEvent event) {
        // Step 5 rows hold restoreOlrMap entries; the chosen model is bound so the restore-as name
        // and files location boxes show it.
        Map.Entry selectedItem = (Map.Entry) selectedDbStep5Listbox.getSelectedItem().getValue();
        selectedObjectLevelRecoveryModel = (ObjectLevelRecoveryModel) selectedItem.getValue();

        binder.bindBean("selectedObjectLevelRecoveryModel", selectedObjectLevelRecoveryModel);

        binder.loadComponent(restoreAsTextbox);
        binder.loadComponent(filesLocationTextbox);
    }

    private void updatedUIForSelectedRestoreDbModel() {

        // Sorting before rebinding keeps the backup list in ascending start time whenever a
        // database is shown.
        Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
            @Override
            public int compare(BackupInfo b1, BackupInfo b2) {
                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
            }
        });

        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);

        binder.loadComponent(backupSetsListbox);
    }

    /**
     * Requires at least one selected backup per database, and a password for each selected
     * encrypted backup. The first database that fails, in map order, is selected and shown before
     * the error is raised.
     */
    @Override
    public void validateStep3() {

        for (Map.Entry<String, RestRestoreDatabase> entry : restoreDbMap.entrySet()) {
            RestRestoreDatabase restRestoreDatabase = entry.getValue();
            if (restRestoreDatabase.getBackupsModel().getSelection().size() == 0) {
                List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Arrays.asList(entry));
                restoreDbMap.setSelection(selection);
                selectedRestoreDbModel = restRestoreDatabase;
                updatedUIForSelectedRestoreDbModel();
                activate(new StepComponents(step3Tips, step3Content, step3Item));
                throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup-to-restore"));
            }
            for (BackupInfo backupInfo : restRestoreDatabase.getBackupsModel().getSelection()) {
                // A backup counts as encrypted when its type is anything other than NONE; a null
                // or empty password fails.
                if (!backupInfo.getEncryptionType().equals(EncryptionType.NONE) && (backupInfo.getEncryptionPassword() == null || backupInfo.getEncryptionPassword().equals(EMPTY_STRING))) {
                    List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Arrays.asList(entry));
                    restoreDbMap.setSelection(selection);
                    selectedRestoreDbModel = restRestoreDatabase;
                    updatedUIForSelectedRestoreDbModel();
                    activate(new StepComponents(step3Tips, step3Content, step3Item));

                    throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.enter-password-for-encrypted-backup"));
                }
            }
        }
    }

    @Override
    public void validateStep4() {
        // After the temporary location check, the order matters: build the request, start the
        // virtual restore, wait for it, fetch the extracted objects, then build step 5.
        if (temporaryLocationTextbox == null || temporaryLocationTextbox.getValue().equals(EMPTY_STRING)) {
            activate(new StepComponents(step4Tips, step4Content, step4Item));
            throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
        } else {
            updateRestoreModel();
            try {
                // The returned ids are kept in vdbIds before polling, so a later cancel can name
                // these virtual databases.
                vdbIds = ServiceFactoryProducer.getServiceFactory().getRestoreService().startVirtualRestoreDatabase(restoreModel);
                List<VirtualDbRestoreStatus> statuses = startCheckingVirtualRestoreDbsStatuses(restoreModel.getTargetInstanceId(), vdbIds);
                List<DatabaseObjectsModel> databaseObjects = ServiceFactoryProducer.getServiceFactory().getRestoreService().getExtractedDatabaseObjectsFromVdb(restoreModel.getTargetInstanceId(), statuses);
                // The buttons are locked while step 5 is built; load5StepContent unlocks next and
                // save but keeps prev locked and hidden.
                updateBlockedElements(true);
                load5StepContent(restoreModel, statuses, databaseObjects);
            } catch (ServiceException | InterruptedException ex) {
                ex.printStackTrace();
                // On failure prev is also hidden for good, the virtual restore is cancelled, and
                // the error is shown on the temporary location box.
                blockDuringOLR = true;
                updateBlockedElements(false);
                try {
                    ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(restoreModel.getTargetInstanceId(), vdbIds);
                    // This exception is not a ServiceException, so it passes the inner catch and
                    // reaches the user with the extracted message.
                    throw new WrongValueException(temporaryLocationTextbox, extractErrorMessageFromExceptionOrDefault(ex));
                } catch (ServiceException e) {
                    throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe.error.cancel-olr"));
                }
            }
        }
    }

    private String extractErrorMessageFromExceptionOrDefault(Exception ex) {
        // Looks exactly three causes deep for a RestException and returns its API message.
        // Anything shallower, such as a plain InterruptedException, gets the default run-olr
        // message.
        if (ex != null && ex.getCause() != null && ex.getCause().getCause() != null
                && ex.getCause().getCause().getCause() instanceof RestException) {
            return ((RestException) ex.getCause().getCause().getCause()).getRestApiMessage();
        }
        return ELFunctions.getMessage("Labels.sql-safe.error.run-olr");
    }

    private void updateBlockedElements(boolean blocked) {
        // prev is disabled while blocked or once blockDuringOLR is set, and hidden only by
        // blockDuringOLR; next and save follow the blocked flag alone.
        prevButton.setDisabled(blocked || blockDuringOLR);
        prevButton.setVisible(!blockDuringOLR);
        nextButton.setDisabled(blocked);
        saveButton.setDisabled(blocked);
    }

    /**
     * Builds one ObjectLevelRecoveryModel per database with extracted objects, fills restoreOlrMap
     * and the object tree, and shows the first database in step 5.
     */
    private void load5StepContent(Restore restore, List<VirtualDbRestoreStatus> statuses, List<DatabaseObjectsModel> databaseObjects) {
        blockDuringOLR = true;
        updateBlockedElements(false);
        ManagedInstance selectedInstance = browseInstanceToCombobox.getSelectedItem().getValue();
        restore.setTargetInstanceId(selectedInstance.getInstanceId());
        List<RestRestoreDatabase> restDatabases = restore.getChoosedDatabases();
        List<ObjectLevelRecoveryModel> olrModels = new ArrayList<>();
        for (DatabaseObjectsModel dbModel : databaseObjects) {
            ObjectLevelRecoveryModel olrModel = new ObjectLevelRecoveryModel();
            olrModel.setDatabaseObjectsStepModel(dbModel);
            olrModel.setTargetInstanceId(restore.getTargetInstanceId());
            // The operation GUID comes from the status with the same database name; if several
            // match, the last one wins.
            for (VirtualDbRestoreStatus status : statuses) {
                if (status.getDatabaseName().equals(dbModel.getDatabaseName())) {
                    olrModel.setOperationGuid(status.getOperationGuid());
                }
            }
            for (RestRestoreDatabase database : restDatabases) {
                // Matches on restoreAsName, the name with the virtual suffix. The key of the first
                // file setting is still the original path, so "D:\Data\Sales.mdf" gives target
                // path "D:\Data\" and target name "SalesOLR".
                if (database.getRestoreAsName().equals(dbModel.getDatabaseName())) {
                    String changePath = database.getRestoreAsFilesSettingsModel().iterator().next().getKey(); //extract from first file path
                    String[] filePathParts = changePath.split("\\\\");
                    String lastFilePathPart = filePathParts[filePathParts.length - 1];
                    String path = changePath.replace(lastFilePathPart, EMPTY_STRING);
                    olrModel.setTargetServerPath(path);
                    olrModel.setTargetDatabaseName(database.getName() + "OLR");
                }
            }
            olrModels.add(olrModel);
        }
        if (!olrModels.isEmpty()) {
            for (ObjectLevelRecoveryModel recoveryModel : olrModels) {
                // Keyed by the target name, so two models with the same target name keep only the
                // later one.
                restoreOlrMap.put(recoveryModel.getTargetDatabaseName(), recoveryModel);
            }
        }
        if (restoreOlrMap.isEmpty()) {
            // With no extracted databases, step 5 has nothing to show and the error lands on step
            // 4's textbox.
            throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe.error.run-olr"));
        }
        // The first entry of the inner map is bound under the name onSelectSelectedDb5Listbox also
        // uses; selecting row 0 below lines the list up with it.
        ObjectLevelRecoveryModel selectedObjectLevelRecoveryModel = (ObjectLevelRecoveryModel) ((Map.Entry) restoreOlrMap.getInnerMap().entrySet().iterator().next()).getValue();
        loadDatabaseObjectsTree(new ArrayList<>(restoreOlrMap.values()));
        binder.bindBean("selectedObjectLevelRecoveryModel", selectedObjectLevelRecoveryModel);
        binder.loadComponent(step5Content);
        selectedDbStep5Listbox.setSelectedIndex(0);
    }


    private void loadDatabaseObjectsTree(List<ObjectLevelRecoveryModel> dbForTree) {
        // Builds root, then database, then object type, then object; onDoSave depends on this
        // depth. An empty input gives a root with no children.
        List<DatabaseObjectTreeNode<Object>> databasesNodeList = new ArrayList<>();
        if (dbForTree != null && !dbForTree.isEmpty()) {
            for (ObjectLevelRecoveryModel db : dbForTree) {
                List<DatabaseObjectTreeNode<Object>> typesNodeList = new ArrayList<>();
                for (DatabaseObjectTypeModel type : db.getDatabaseObjectsStepModel().getDatabaseObjectTypes()) {
                    List<DatabaseObjectTreeNode<Object>> objectsNodeList = new ArrayList<>();
                    for (DatabaseObjectInformation dbObject : type.getDatabases()) {
                        objectsNodeList.add(node(dbObject));
                    }
                    typesNodeList.add(node(type, objectsNodeList));
                }
                databasesNodeList.add(node(db, typesNodeList));
            }
        }
        DatabaseObjectTreeNode<Object> root = node("root", databasesNodeList);
        treeModel = new DefaultTreeModel(root);
        // Multiple selection lets whole subtrees be selected through toggleSubtree.
        treeModel.setMultiple(true);
        objectsTree.setModel(treeModel);
        objectsTree.setRows(TREE_ROWS_COUNT);
    }

    /**
     * Leaf helper; the one below takes a list of children.
     */
    private DatabaseObjectTreeNode node(Object data) {
        return new DatabaseObjectTreeNode(data);
    }

    private DatabaseObjectTreeNode node(Object data, List<DatabaseObjectTreeNode<Object>> children) {
        return new DatabaseObjectTreeNode(data, children);
    }

    private void updateRestoreModel() {
        // The instance chosen for the virtual restore becomes both the target and the virtual
        // server, replacing the step 1 instance id until load5StepContent sets it back.
        ManagedInstance selectedInstance = browseInstanceToForVirtualRestoreCombobox.getSelectedItem().getValue();
        restoreModel.setTargetInstanceId(selectedInstance.getInstanceId());
        restoreModel.setVirtualTargetServerId(selectedInstance.getInstanceId());
        restoreModel.setThreadCount(((ThreadNumberEnum) threadsCountCombobox.getSelectedItem().getValue()).getCount());
        restoreModel.setDisconnectUsers(disconnectUsersCheckbox.isChecked());

        Collection<RestRestoreDatabase> allDbs = restoreDbMap.values();
        List<RestRestoreDatabase> selectedDbs = new ArrayList<>();
        for (RestRestoreDatabase db : allDbs) {
            // Only databases with at least one chosen backup setting are sent, but file names and
            // passwords are rewritten for every database.
            if (db.getChoosedBackupsSettings() != null && !db.getChoosedBackupsSettings().isEmpty()) {
                selectedDbs.add(db);
            }
            for (Setting setting : db.getRestoreAsFilesSettings()) {
                String location = setting.getKey();
                // The regex removes the last extension. "D:\Data\Sales.mdf" becomes value
                // "D:\Data\SalesVirtualDatabaseForRestore.mdf" while the key stays the original
                // path. A name with no dot gets the suffix and no extension.
                String destinationWithFileName = location.replaceFirst("[.][^.]+$", EMPTY_STRING);//File location without extension.
                String extension = EMPTY_STRING;
                int i = location.lastIndexOf('.');
                if (i > 0) {
                    extension = location.substring(i);
                }

                setting.setValue(destinationWithFileName + VIRTUAL_DATABASE_FOR_RESTORE + extension);

            }
            // Each backup's password is stored under its set GUID; the list is created on first
            // use, and backups without a password are skipped.
            for (BackupInfo backupInfo : db.getBackupsModel()) {
                Setting passwordSetting = new Setting();
                passwordSetting.setKey(backupInfo.getBackupSetGuid());
                passwordSetting.setValue(backupInfo.getEncryptionPassword());
                List<Setting> passwords = db.getEncryptionPasswordsSettings();
                if (db.getEncryptionPasswordsSettings() == null) {
                    passwords = new ArrayList<>();
                    db.setEncryptionPasswordsSettings(passwords);
                }
                if (passwordSetting.getValue() != null) {
                    passwords.add(passwordSetting);
                }
            }
        }
        restoreModel.setChoosedDatabases(selectedDbs);
        restoreModel.setVirtualRestore(true);
        // Restore-as names get the same suffix, which load5StepContent matches against the
        // extracted database names.
        for (RestRestoreDatabase db : restoreModel.getChoosedDatabases()) {
            db.setRestoreAsName(db.getName() + VIRTUAL_DATABASE_FOR_RESTORE);
        }
    }

    /**
     * Polls getRecoveryStatus once per second on the calling thread. It keeps going while any
     * status before a failing one is Restoring, Creating or CreatingContentMap, and returns the
     * last list it received.
     */
    private List<VirtualDbRestoreStatus> startCheckingVirtualRestoreDbsStatuses(int targetInstanceId, List<String> guids) throws InterruptedException {
        List<VirtualDbRestoreStatus> statuses = new ArrayList<>();
        boolean virtualRestoreNotFinished = true;
        while (virtualRestoreNotFinished) {
            virtualRestoreNotFinished = false;
            try {
                // If this call fails, an error box is shown and the previous list is reused; a
                // failure on the first pass leaves it empty, which ends the loop.
                statuses = ServiceFactoryProducer.getServiceFactory().getRestoreService().getRecoveryStatus(targetInstanceId, guids);
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.error.run-olr");
            }
            for (VirtualDbRestoreStatus status : statuses) {
                StatusCodeEnum dbStatus = status.getStatusCodeEnum();
                // Online counts as finished; any status outside these four cancels the whole
                // restore and stops checking, and the loop then ends unless an earlier status in
                // this pass was still pending.
                if (dbStatus.equals(StatusCodeEnum.Online) || dbStatus.equals(StatusCodeEnum.Restoring) || dbStatus.equals(StatusCodeEnum.Creating) || dbStatus.equals(StatusCodeEnum.CreatingContentMap)) {
                    if (dbStatus.equals(StatusCodeEnum.Restoring) || dbStatus.equals(StatusCodeEnum.Creating) || dbStatus.equals(StatusCodeEnum.CreatingContentMap)) {
                        virtualRestoreNotFinished = true;
                        break;
                    }
                } else {
                    try {
                        updateBlockedElements(false);
                        ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(targetInstanceId, guids);
                    } catch (ServiceException e) {
                        WebUtil.showErrorBox(e, "Labels.sql-safe.error.cancel-olr");
                    }
                    break;
                }
            }
            // The pause also runs after the final pass, so the method returns at least one second
            // after the last status request.
            Thread.sleep(ONE_SECOND);
        }
        return statuses;
    }

    private void printJson(Object o) {
        FilterProvider filters =
                new SimpleFilterProvider().setFailOnUnknownId(false);
        String jsonText = null;

        try {
            jsonText = new ObjectMapper().writer(filters).writeValueAsString(o);
            System.out.println(jsonText);
        } catch (JsonProcessingException e) {
            System.out.println("exception during serializing backup model");
        }
    }


    @Override
    public void validateStep5() {
        // Requires a restore-as name, a files location and at least one checked tree item, in that
        // order.
        if (restoreAsTextbox == null || restoreAsTextbox.getValue().equals(EMPTY_STRING)) {
            activate(new StepComponents(step5Tips, step5Content, step5Item));
            throw new WrongValueException(restoreAsTextbox, ELFunctions.getMessage("Labels.sql-safe-restore.specify-restore-as-name"));
        }
        else if (filesLocationTextbox == null || filesLocationTextbox.getValue().equals(EMPTY_STRING)) {
            activate(new StepComponents(step5Tips, step5Content, step5Item));
            throw new WrongValueException(filesLocationTextbox, ELFunctions.getMessage("Labels.sql-safe-restore.specify-path"));
        }
        else if (objectsTree.getSelectedCount() == 0) {
            activate(new StepComponents(step5Tips, step5Content, step5Item));

            throw new WrongValueException(objectsTree, ELFunctions.getMessage("Labels.sql-safe-restore.please-select-object"));
        }
    }


    @Listen("onOccurEventSelect = #bandInfoWeek")
    public void onOccurEventSelect$bandInfoWeek(OccurEventSelectEvent event) {
        System.out.println("onOccurEventSelect=#bandInfoWeek " + event.getOccurEvent().getId());
        event.getOccurEvent();
    }


    @Listen("onOccurEventSelect = #bandInfoDay")
    public void onOccurEventSelect$bandInfoDay(OccurEventSelectEvent event) {
        System.out.println("onOccurEventSelect=#bandInfoDay " + event.getOccurEvent().getId());
        event.getOccurEvent();

    }

    @Listen("onClick = #configureNetworkResiliencyButton")
    public void onClickConfigureResiliency(Event event) {

        Map<String, Object> valueMap = new HashMap<>();
        // The dialog receives the live restoreModel under RESTORE_MODEL_NAME.
        valueMap.put(RESTORE_MODEL_NAME, restoreModel);
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/" + "resiliencySettingsDialog.zul", null, valueMap);
        window.doModal();
    }

    @Listen("onSelect = #objectsTree")
    public void onSelectobjectsTree(SelectEvent<Treeitem, String> event) {
        // Checking or unchecking a node applies the same state to all its descendants, so checking
        // a type selects all its objects and checking a database selects everything under it.
        Treeitem item = event.getReference();
        TreeNode treeNode = (TreeNode) item.getValue();
        List children = treeNode.getChildren();
        toggleSubtree(children, item.isSelected());
    }

    /**
     * Walks the subtree depth first, adding or removing each node in treeModel's selection; a null
     * child list ends that branch.
     */
    public void toggleSubtree(List children, boolean selected) {
        if (children != null) {
            for (Object o : children) {
                TreeNode childNode = (TreeNode) o;
                if (selected) {
                    treeModel.addToSelection(childNode);
                } else {
                    treeModel.removeFromSelection(childNode);
                }
                toggleSubtree(childNode.getChildren(), selected);
            }
        }
    }


    private boolean isEmpty(Textbox textbox) {
        // Null and "" both count as empty; spaces do not.
        return textbox.getValue() == null || textbox.getValue().equals(EMPTY_STRING);
    }
}
