/*
 * Drives the target step of a restore-policy wizard, where the user picks a managed server, one of
 * its databases or a typed name, a post-restore database state, a schedule and data/log file
 * locations, all written into the shared policy entity returned by getEntity(). afterCompose wires
 * the ZK components and keeps the binder, then onAfterWire builds the state dropdown and loads
 * enabled instances, reselecting the saved target when the wizard is editable. Choosing a server
 * reloads its databases and clears the database and file locations tied to the old one. Dialog
 * listeners write schedule and file-location results back into the entity and post binding
 * notifications so the view refreshes. isValid fills default locations from the source database's
 * files when none were chosen, then checks instance, database and locations in that order.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.PolicyTarget;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.DatabaseFileLocationsViewModel;
import com.ixleria.sqlsafe.ui.dialog.ScheduleDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;

public class RestorePolicyTargetStepViewModel extends RestorePolicyAbstractBaseStepViewModel {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyTargetView.zul";
    /**
     * Positions in the row list returned by the file-locations dialog: row 0 holds the default
     * data directory and row 1 the default log directory, and rows from index 2 on are per-file
     * entries.
     */
    private static final int DEFAULT_DATA_FILE_LOCATION_INDEX = 0;
    private static final int DEFAULT_LOG_FILE_LOCATION_INDEX = 1;
    /**
     * Separator placed between each label and its path in the location summary text.
     */
    public static final String SPACES = "    ";

    @Wire
    private Div targetRestorePolicyView;

    @Wire
    private Combobox cbTargetServers;

    @Wire
    private Combobox cbTargetDatabases;

    @Wire
    private Checkbox ckRestoreDbLogins;

    @Wire
    private Checkbox ckKeepCdc;

    @Wire
    private Button btnDatabaseLocationSelect;

    private Binder binder;
    // databinded
    private ListModelList<ManagedInstance> serverListModelList;
    private ListModelList<FullDatabaseInfo> databaseListModelList;
    private ListModelList<DatabaseState> databaseStateList;
    /**
     * Starts as the prompt text; onAfterWire replaces it with the composed summary when the entity
     * already has a data file location.
     */
    private String databaseLocationInfoTxt = ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.select-location-text");

    public ListModelList<ManagedInstance> getServerListModelList() {
        return serverListModelList;
    }

    public ListModelList<FullDatabaseInfo> getDatabaseListModelList() {
        return databaseListModelList;
    }

    public ListModelList<DatabaseState> getDatabaseStateList() {
        return databaseStateList;
    }

    public String getDatabaseLocationInfoTxt() {
        return databaseLocationInfoTxt;
    }

    /**
     * Whitespace-only input stores null, so isDatabaseSelectedOrTooltip later fails; for example "
     * Sales " is stored as "Sales". The id is reset to 0 so the id of an earlier list selection is
     * not kept alongside a typed name.
     */
    public void setEnteredTargetDbName(String enteredTargetDbName){
        if (enteredTargetDbName.trim().length() > 0 ){
            getEntity().setTargetDatabaseName(enteredTargetDbName.trim());
        } else {
            getEntity().setTargetDatabaseName(null);
        }

        getEntity().setTargetDatabaseId(0);

    }


    public PolicyTarget getEntityTarget(){
        return getEntity().getTarget();
    }

    /**
     * Rebuilds the server list from all managed instances, keeping only enabled ones. In editable
     * mode it also selects the instance whose id equals the stored target instance id and loads
     * that instance's databases.
     */
    private void loadInstances() {
        serverListModelList = new ListModelList<ManagedInstance>();
        try {
            List<ManagedInstance> instanceList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getAllManagedInstances();

            if (getParentWizardViewModel().isEditable()) {
                // select instance that restore policy was created for
                for (ManagedInstance instance : instanceList) {
                    if (instance.isEnabled()) {
                        serverListModelList.add(instance);
                    }
                    // Loading the databases here rebuilds databaseListModelList before the inner
                    // loop reads it, so the stored database can be reselected from the fresh list.
                    if (instance.getInstanceId() == getEntity().getTargetInstanceId()) {
                        serverListModelList.setSelection(Arrays.asList(instance));
                        loadInstanceDatabases(instance.getInstanceId());

                        // select database that restore policy was created for
                        for (FullDatabaseInfo db : databaseListModelList ) {
                            if (db.getDatabaseId() == getEntity().getTargetDatabaseId()) {
                                databaseListModelList.setSelection(Arrays.asList(db));
                            }
                        }
                    }
                }
            } else {
                for (ManagedInstance instance : instanceList) {
                    if (instance.isEnabled()) {
                        serverListModelList.add(instance);
                    }
                }
            }

        } catch (ServiceException e) {
            // The list was created before the service call, so after a failure it stays empty and
            // the view shows no servers.
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
        }
    }

    @Command
    public void onSelectServer() {
        // Switching server invalidates everything tied to the old one: its databases are reloaded,
        // the file locations are cleared, the summary is reset, and the target database id and
        // name are emptied so the user must choose again.
        ManagedInstance instance = Utils.getSingleSelectedItem(serverListModelList);
        getEntity().setTargetInstanceId(instance.getInstanceId());
        getEntity().setTargetInstanceName(instance.getName());
        loadInstanceDatabases(instance.getInstanceId());
        // Clearing must come before the summary update so that composeDbLocationInfo sees a null
        // data location and returns the prompt text.
        removeDatabaseFileLocationsDataFromModel();
        updateDatabaseLocationInfoTxt();
        getEntity().setTargetDatabaseId(0);
        getEntity().setTargetDatabaseName(null);
    }

    @Command
    public void onSelectDatabase() {
        FullDatabaseInfo dbInfo = Utils.getSingleSelectedItem(databaseListModelList);
        // With no selection, the entity keeps whatever target database it already had.
        if (dbInfo != null) {
            getEntity().setTargetDatabaseId(dbInfo.getDatabaseId());
            getEntity().setTargetDatabaseName(dbInfo.getDatabaseName());
        }
    }

    private void loadInstanceDatabases(int instanceId) {
        // A new list object replaces the old one, so the postNotifyChange below is what makes the
        // combobox bind to it. The clear() call acts on an empty list.
        databaseListModelList = new ListModelList<>();
        try {
            List<FullDatabaseInfo> dbList = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(instanceId);
            databaseListModelList.clear();
            databaseListModelList.addAll(dbList);
            // When editing, the stored target database id is matched against the freshly loaded
            // list to restore the earlier choice.
            if (getParentWizardViewModel().isEditable()) {
                // select database that restore policy was created for
                for (FullDatabaseInfo db : dbList) {
                    if (db.getDatabaseId() == getEntity().getTargetDatabaseId()) {
                        databaseListModelList.setSelection(Arrays.asList(db));
                    }
                }
            }

            BindUtils.postNotifyChange(null, null, this, "databaseListModelList");
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-databases");
        }
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ContextParam(ContextType.BINDER) Binder binder) {
        // Injects the @Wire fields from the view; the binder is kept for the guest check in
        // onShow.
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    @Override
    public void onAfterWire() {

        // databaseState  dropdown
        databaseStateList = new ListModelList<>(Arrays.asList(DatabaseState.values()));
        // preselect Database State
        DatabaseState databaseState = DatabaseState.getById(getEntityTarget().getDbState());
        databaseStateList.setSelection(Arrays.asList(databaseState));

        loadInstances();
        // Only an existing data location replaces the prompt text, so a new policy shows the
        // prompt until locations are chosen or generated.
        if (getEntityTarget().getDataFileLocation() != null) {
            databaseLocationInfoTxt = composeDbLocationInfo();
        }
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyNotificationsView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://wiki.vendor.example/x/Jnd2BwI";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.tips");
    }


    /**
     * On OK the schedule is stored and "scheduleInfo" is notified so getScheduleInfo is re-read by
     * the view. Cancel leaves the existing schedule in place.
     */
    private ScheduleDialogViewModel.ScheduleDialogListener scheduleDialogListener = new ScheduleDialogViewModel.ScheduleDialogListener() {
        @Override
        public void onOk(Schedule schedule) {
            getEntity().setRestoreSchedule(schedule);
            BindUtils.postNotifyChange(null, null, RestorePolicyTargetStepViewModel.this, "scheduleInfo");
        }

        @Override
        public void onCancel() {
        }
    };

    @Command
    public void onScheduleClick() {
        // The current schedule is passed in so the dialog opens on the values already set.
        ScheduleDialogViewModel.showWithOccursSection(ELFunctions.getLabel("Labels.sql-safe.restore-database-schedule"), scheduleDialogListener,getEntity().getRestoreSchedule());
    }

    @Override
    public WizardTab getTab() {
        return new RestorePolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.target"), this, 3, "140px");

    }

    /**
     * Ids are not in declaration order: fully accessible is 0, not accessible is 1 and read-only
     * is 2. The id is what the entity stores, and only id 0 allows the keep-CDC checkbox.
     */
    public enum DatabaseState {
        FULLY_ACCESSIBLE(0, ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.fully-accessible")),
        ACCESSIBLE_BUT_READ_ONLY(2, ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.accessible-but-read-only")),
        NOT_ACCESSIBLE(1, ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.not-accessible"));


        private int id;
        private String label;

        DatabaseState(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public  String getName(){
            return  this.name();
        }

        /**
         * Linear search over all constants; an id that matches no constant yields null.
         */
        public static DatabaseState getById(long id) {
            for (DatabaseState e : values()) {
                if (e.id == id) return e;
            }
            return null;
        }
    }


    /**
     * On OK the modified rows are copied into the target, the summary is refreshed, and the error
     * mark set on the location button by isDatabaseFileLocationsSelectedOrTooltip is cleared.
     * Cancel keeps the previous locations.
     */
    private DatabaseFileLocationsViewModel.DatabaseFileLocationsDialogListener databaseFileLocationsDialogListener = new DatabaseFileLocationsViewModel.DatabaseFileLocationsDialogListener() {

        @Override
        public void onOk(List<RestDatabaseFile> dbFileLocations,
                ListModelList<DatabaseFileLocationsViewModel.RowWrapper> temporaryModifiedFiles) {
            insertDatabaseFileLocationsDataToModel(temporaryModifiedFiles);
            updateDatabaseLocationInfoTxt();
            Clients.clearWrongValue(btnDatabaseLocationSelect); // destination
        }

        @Override
        public void onCancel() {
        }
    };

    private void updateDatabaseLocationInfoTxt() {
        databaseLocationInfoTxt = composeDbLocationInfo();
        BindUtils.postNotifyChange(null, null, this, "databaseLocationInfoTxt");
    }

    /**
     * Nulling all three fields makes the next isValid regenerate default locations from the source
     * database.
     */
    private void removeDatabaseFileLocationsDataFromModel() {
        PolicyTarget target = getEntityTarget();
        target.setDataFileLocation(null);
        target.setLogFileLocation(null);
        target.setDataBaseFileLocations(null);
    }

    /**
     * The directories of rows 0 and 1 become the data and log locations, and each later row
     * becomes a logical-name-to-directory pair. For example, 5 rows give 3 pairs. At least two
     * rows are required, because the first two are read unconditionally.
     */
    private void insertDatabaseFileLocationsDataToModel(ListModelList<DatabaseFileLocationsViewModel.RowWrapper> temporaryModifiedFiles){
        PolicyTarget target = getEntityTarget();
        DatabaseFileLocationsViewModel.RowWrapper dataFileRowWrapper = temporaryModifiedFiles .get(DEFAULT_DATA_FILE_LOCATION_INDEX);
        DatabaseFileLocationsViewModel.RowWrapper logFileRowWrapper = temporaryModifiedFiles .get(DEFAULT_LOG_FILE_LOCATION_INDEX);
        target.setDataFileLocation(dataFileRowWrapper.getData().getDirectory());
        target.setLogFileLocation(logFileRowWrapper.getData().getDirectory());

        List<KeyValue> dataBaseFileLocations = new ArrayList<>(temporaryModifiedFiles.size());
        DatabaseFileLocationsViewModel.RowWrapper wrappedFile;
        for(int i=2; i< temporaryModifiedFiles.size(); i++){
            wrappedFile =temporaryModifiedFiles.get(i);
            dataBaseFileLocations.add(new KeyValue(wrappedFile.getData().getLogicalName(),wrappedFile.getData().getDirectory()));
        }
        target.setDataBaseFileLocations(dataBaseFileLocations);
    }

    /**
     * Builds two label-and-path lines joined by "\n\r" when a data location exists; otherwise it
     * returns the prompt text.
     */
    private String composeDbLocationInfo() {
        // data: C:\MSSL\Data
        // log : C:\MSSL\Data
        String text;
        if (getEntityTarget().getDataFileLocation() != null) {
            text = ELFunctions.getLabel("Labels.sql-safe.data") + SPACES + getEntityTarget().getDataFileLocation()
                    + "\n\r" + ELFunctions.getLabel(
                    "Labels.sql-safe.log") + SPACES + getEntityTarget().getLogFileLocation(
                    );
        } else {
            text = ELFunctions.getLabel("Labels.sql-safe.restore-policy.target.select-location-text");
        }
        return text;
    }

    public String getScheduleInfo(){
     // Summary text comes straight from the entity's restore schedule, so the entity must hold a
     // schedule whenever the view reads this.
     return    getEntity().getRestoreSchedule().getSummaryText();
    }

    @Command
    public void onSelectDatabaseFileLocation() {
        // A target database name must be set first; otherwise the database combobox gets an error
        // tooltip and no dialog opens. The dialog is built from the source database's files, and
        // an error box is shown when that file list is null or empty.
        if (isDatabaseSelectedOrTooltip()) {
            FullDatabaseInfo sourceDB = getEntity().getSource().getDatabaseInfo();
            if (sourceDB.getAllDatabaseFiles() != null && !sourceDB.getAllDatabaseFiles().isEmpty()) {
                DatabaseFileLocationsViewModel.showDatabaseFileLocationsDialog(0L, sourceDB, databaseFileLocationsDialogListener,null);
            } else {
                WebUtil.showErrorBox("Labels.sql-safe.error-fetching-database-file-locations");
            }
        }
    }

    @Command
    public void onDatabaseStateCheck(@BindingParam("val") DatabaseState databaseState) {
        // The chosen state id is stored. Only FULLY_ACCESSIBLE (id 0) enables keep-CDC; any other
        // state unchecks and disables it, so the flag cannot stay set for read-only or
        // inaccessible targets.
        getEntityTarget().setDbState(databaseState.getId());
        if (databaseState.getId() == 0) {
            ckKeepCdc.setDisabled(false);
        } else {
            ckKeepCdc.setChecked(false);
            ckKeepCdc.setDisabled(true);
        }
    }

    @Override
    public void onShow(RestorePolicyModel wizardSaveEntity, boolean wasMovedForward) {
        // Checkbox states are reapplied every time the step is shown: restore-logins is disabled
        // for BAK backups, keep-CDC follows the stored state, and the view's components are
        // disabled for guest users through the saved binder.
        super.onShow(wizardSaveEntity, wasMovedForward);
        ckRestoreDbLogins.setDisabled(getEntity().getBackupFileType().equals(BackupFileType.BAK));
        DatabaseState dbstate = DatabaseState.getById(getEntity().getTarget().getDbState());
        ckKeepCdc.setDisabled(!(dbstate.getId() == 0));
        WebUtil.disableComponentsIfGuest(targetRestorePolicyView, binder);
    }


    /**
     * Each of these checks puts a wrongValue tooltip on its own component and returns false when
     * its value is missing.
     */
    private boolean isInstanceSelectedOrTooltip() {
        ManagedInstance instance = Utils.getSingleSelectedItem(serverListModelList);
        if (instance == null) {
            Clients.wrongValue(cbTargetServers, ELFunctions.getLabel("Labels.sql-safe.select-instance"));
            return false;
        }
        return true;
    }
    private boolean isDatabaseSelectedOrTooltip() {
        if (getEntity().getTargetDatabaseName() == null ) {
            Clients.wrongValue(cbTargetDatabases, ELFunctions.getLabel("Labels.sql-safe.select-database"));
            return false;
        }
        return true;
    }
    private boolean isDatabaseFileLocationsSelectedOrTooltip() {
        if (getEntityTarget().getDataFileLocation() == null ) {
            Clients.wrongValue(btnDatabaseLocationSelect, ELFunctions.getLabel("Labels.sql-safe.select-location-of-the-backup-for-restoring"));
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // When no locations were chosen, defaults are generated first, so the location check
        // passes whenever the source database lists files. The && chain stops at the first
        // failure, so only that component is marked.
        if( getEntityTarget().getDataFileLocation() ==null) {
            Clients.clearWrongValue(btnDatabaseLocationSelect); // destination
            autoGenerateDbFileLocations();
            updateDatabaseLocationInfoTxt();
        }
        return isInstanceSelectedOrTooltip() && isDatabaseSelectedOrTooltip() && isDatabaseFileLocationsSelectedOrTooltip();
    }

    @Override
    public void onBeforeNext(RestorePolicyModel wizardSaveEntity) {
        super.onBeforeNext(wizardSaveEntity);
    }

    /**
     * Each source file's path is passed through cutFileNameFromPath. The first ROWS file sets the
     * data location, the first LOG file sets the log location, and every file adds a
     * logical-name-to-path pair. With no source files nothing is set, and the location check in
     * isValid fails.
     */
    private void autoGenerateDbFileLocations() {
        FullDatabaseInfo sourceDB = getEntity().getSource().getDatabaseInfo();
        if (sourceDB.getAllDatabaseFiles() != null && !sourceDB.getAllDatabaseFiles().isEmpty()) {
            PolicyTarget target = getEntityTarget();
            target.setDataFileLocation(
                    SQLsafeUtility.cutFileNameFromPath(sourceDB.getFirstFileByType(DatabaseFileType.ROWS).getFileName()));
            target.setLogFileLocation(
                    SQLsafeUtility.cutFileNameFromPath(sourceDB.getFirstFileByType(DatabaseFileType.LOG).getFileName()));

            List<KeyValue> dataBaseFileLocations = new ArrayList<>(sourceDB.getAllDatabaseFiles().size());
            String path;
            for (RestDatabaseFile databaseFile : sourceDB.getAllDatabaseFiles()) {
                path=SQLsafeUtility.cutFileNameFromPath(databaseFile.getFileName());
                dataBaseFileLocations.add(new KeyValue(databaseFile.getName(),path));
            }
            target.setDataBaseFileLocations(dataBaseFileLocations);
        }
    }

}
