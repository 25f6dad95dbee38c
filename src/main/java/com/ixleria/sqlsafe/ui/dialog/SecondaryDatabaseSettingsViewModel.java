/*
 * Backs a ZK modal dialog that creates or edits one secondary database entry for a log-shipping
 * setup and hands the result back through a listener. The static show method packs the caller's
 * data into execution arguments, and afterCompose reads them back under the same keys, builds the
 * list models and works on a fresh default record or on a clone of the passed one. Child dialogs
 * for database choice, initialization, restore location and schedule write their results into that
 * shared working record through inner listeners, then post bind notifications so derived getters
 * refresh. save copies the widget selections into the record, validates it, runs service checks in
 * add mode, fills default file locations and only then calls the listener's onOk and closes the
 * window.
 */
package com.ixleria.sqlsafe.ui.dialog;

import static com.ixleria.sqlsafe.ui.dialog.DatabaseInitializationViewModel.InitializationType.INITIALIZE_WITH_BACKUP;
import static com.ixleria.sqlsafe.ui.dialog.DatabaseInitializationViewModel.InitializationType.RECOMMENDED;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.BackupFileLocation;
import com.ixleria.sqlsafe.data.DatabaseInitialization;
import com.ixleria.sqlsafe.data.DiagnoseBackupAgentResult;
import com.ixleria.sqlsafe.data.GracePeriod;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.SecondaryDatabase;
import com.ixleria.sqlsafe.data.ShortBackupInfo;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;
import com.ixleria.sqlsafe.enumerations.LicenseState;
import com.ixleria.sqlsafe.enumerations.SqlAgentState;
import com.ixleria.sqlsafe.enumerations.SqlServerEditionType;
import com.ixleria.sqlsafe.enumerations.TimeMeasurement;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.DatabaseInitializationViewModel.InitializationType;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.BindUtils;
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

public class SecondaryDatabaseSettingsViewModel {
    public final static String ZUL_URL = "parts/dialogs/secondaryDatabaseSettingsDialog.zul";

    private static final String DIALOG_LISTENER_ARG = "secondary-database-dialog-listener-arg";
    private static final String SECONDARY_DATABASE_ARG = "secondary-database-arg";
    private static final String DATABASE_INDEX_ARG = "database-index-arg";
    private static final String PATH_SET_ARG = "path-set-arg";
    private static final String PRIMARY_DATABASE_ARG = "primary-database-arg";
    private static final String PRIMARY_DATABASE_NAME_ARG = "primary-database-name-arg";
    private static final String PRIMARY_DATABASE_ID_ARG = "primary-database-id-arg";
    private static final String PRIMARY_SERVER_ID_ARG = "primary-server-id-arg";

    /**
     * ZK constraint strings for the delay field: digits only, not empty, and a range whose upper
     * bound must stay equal to MAX_MINUTES_VALUE here and MAX_HOURS_VALUE on the next line,
     * because getDelayRestoresConstraints clamps the value to those constants.
     */
    private static final String DELAY_RESTORES_MINUTES_CONSTRAINTS = "/^\\d+$/, no empty,min 0 max 90";
    private static final String DELAY_RESTORES_HOURS_CONSTRAINTS = "/^\\d+$/, no empty,min 0 max 120";

    /**
     * Upper bounds used to clamp delayRestoreValue when the unit changes; they mirror the max
     * parts of the two constraint strings above.
     */
    private static final int MAX_HOURS_VALUE = 120;
    private static final int MAX_MINUTES_VALUE = 90;

    /**
     * Wired by Selectors.wireComponents in afterCompose; the three boxes serve as targets for
     * WrongValueException so a validation message appears next to the field it concerns.
     */
    @Wire
    Combobox cbServerName;
    @Wire
    Textbox tbDbName;
    @Wire
    Textbox tbRestoreLocation;


    /**
     * Recovery state offered for the secondary database; the numeric id is what SecondaryDatabase
     * stores as its recovery mode, and the label is resolved once, when the enum is first loaded.
     */
    public enum DatabaseState {
        NO_ACCESSIBLE(1, ELFunctions.getLabel("Labels.sql-safe.secondary-db-dialog.db-state.not-accessible")),
        STANDBY(2, ELFunctions.getLabel("Labels.sql-safe.secondary-db-dialog.db-state.standby")),
        ;

        private int id;
        private String label;


        private DatabaseState(int t_id, String t_label) {
            id = t_id;
            label = t_label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name();
        }

        /**
         * Linear lookup by stored id; an id outside 1 and 2 yields null, which afterCompose would
         * then put into the state selection.
         */
        public static DatabaseState getById(long id) {
            for (DatabaseState e : values()) {
                if (e.id == id)
                    return e;
            }
            return null;
        }
    }

    /**
     * Where restores read their backups from; the boolean id maps straight onto
     * SecondaryDatabase's same-location flag, true meaning SAME_LOCATION and false
     * DIFFERENT_LOCATION.
     */
    public enum RestoreFromTarget {
        SAME_LOCATION(true, ELFunctions.getLabel("Labels.sql-safe.secondary-db-dialog.restores-target.same-location")),
        DIFFERENT_LOCATION(false, ELFunctions.getLabel("Labels.sql-safe.secondary-db-dialog.restores-target.different-location")),
        ;

        private boolean id;
        private String label;

        private RestoreFromTarget(boolean t_id, String t_label) {
            id = t_id;
            label = t_label;
        }

        public boolean getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name();
        }

        /**
         * Since the ids are the two boolean values, every input finds a constant, so the null
         * return is never reached.
         */
        public static RestoreFromTarget getById(boolean id) {
            for (RestoreFromTarget e : values()) {
                if (e.id == id)
                    return e;
            }
            return null;
        }
    }

    /**
     * Opens the dialog as a highlighted modal window; every argument travels through the execution
     * arg map to afterCompose. A null secondaryDatabase opens the dialog in add mode, and
     * databaseIndex is handed back unchanged to listener.onOk so the caller can tell which entry
     * was edited.
     */
    public static void showSecondaryDatabaseSettingsDialog(SecondaryDatabaseSettingsDialogListener listener, SecondaryDatabase secondaryDatabase,
                                                           Integer databaseIndex, Set<String> pathSet, String primaryDatabaseName, int primaryDatabaseId, int primaryServerId) {
        Map<String, Object> args = new HashMap<>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(SECONDARY_DATABASE_ARG, secondaryDatabase);
        args.put(DATABASE_INDEX_ARG, databaseIndex);
        args.put(PATH_SET_ARG, pathSet);
        args.put(PRIMARY_DATABASE_NAME_ARG, primaryDatabaseName);
        args.put(PRIMARY_DATABASE_ID_ARG, primaryDatabaseId);
        args.put(PRIMARY_SERVER_ID_ARG, primaryServerId);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    public String getHelpUrl() {
        return "http://wiki.product-docs.example/x/SYQOAw";
    }
    /**
     * Listener, path set and primary-database context come from the show arguments;
     * secondaryDatabase is the working copy every command and child-dialog listener mutates until
     * save passes it on.
     */
    private SecondaryDatabaseSettingsDialogListener listener;
    private SecondaryDatabase secondaryDatabase;
    private Integer databaseIndex;
    private ListModelList<ManagedInstance> serverListModelList;
    private ListModelList<FullDatabaseInfo> dbListModelList;
    private ListModelList<DatabaseState> stateListModelList;
    private ListModelList<TimeMeasurement> timeMeasurementListModelList;
    private ListModelList<RestoreFromTarget> restoreFromTargetListModelList;
    /**
     * True when an existing entry was passed whose isEditable is false; it skips database-list
     * loading, the add-mode checks in save, and makes getInitialization report the database as
     * already initialized.
     */
    private boolean editMode = false;
    private Set<String> pathSet;
    private String locationDescription;

    private FullDatabaseInfo primaryDatabase;
    private String primaryDatabaseName;
    private int primaryDatabaseId;
    private int primaryServerId;

    public ListModelList<ManagedInstance> getServerListModelList() {
        return serverListModelList;
    }

    public ListModelList<DatabaseState> getStateListModelList() {
        return stateListModelList;
    }

    /**
     * Compares the selected state's id with STANDBY, so the disconnect-users option is enabled
     * only for a standby database. It expects a selection to exist, which afterCompose sets from
     * the record's recovery mode.
     */
    public boolean isDisconnectUsersEnabled() {
        return stateListModelList.getSelection().iterator().next().getId() == DatabaseState.STANDBY.getId();
    }

    public ListModelList<TimeMeasurement> getTimeMeasurementListModelList() {
        return timeMeasurementListModelList;
    }

    public ListModelList<RestoreFromTarget> getRestoreFromTargetListModelList() {
        return restoreFromTargetListModelList;
    }

    /**
     * True when the selected restore source is DIFFERENT_LOCATION, which shows the extra location
     * fields in the view; like the state check, it assumes the selection set in afterCompose.
     */
    public boolean isShowRestoreFromAdditionalFields() {
        return restoreFromTargetListModelList.getSelection().iterator().next().getId() == RestoreFromTarget.DIFFERENT_LOCATION.getId();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public SecondaryDatabase getSecondaryDatabase() {
        return secondaryDatabase;
    }

    public void setSecondaryDatabase(SecondaryDatabase secondaryDatabase) {
        this.secondaryDatabase = secondaryDatabase;
    }

    /**
     * Initialization stays disabled until at least one server exists and one is selected; in edit
     * mode the single synthetic server is preselected, so it is enabled from the start.
     */
    public boolean isDisableDbInitialization() {
        return serverListModelList.isEmpty() || serverListModelList.getSelection().isEmpty();
    }

    /**
     * Builds a two-line summary only when a different location is set: the path, a line break,
     * then the access-as label followed by either the agent-account label or the stored user name.
     * With no location it returns an empty string.
     */
    public String getLocationDescription() {
        StringBuilder stringBuilder = new StringBuilder();
        if (secondaryDatabase.getDifferentLocation() != null && !secondaryDatabase.getDifferentLocation().isEmpty()) {
            stringBuilder.append(secondaryDatabase.getDifferentLocation());
            stringBuilder.append("\n\r");
            stringBuilder.append(ELFunctions.getLabel("Labels.sql-safe.access-as-colon"));
            stringBuilder.append(" ");
            if (secondaryDatabase.isUseBackupAgentAccount()) {
                stringBuilder.append(ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.agent-account"));
            } else {
                stringBuilder.append(secondaryDatabase.getUserName());
            }

        }
        return stringBuilder.toString();
    }

    /**
     * In edit mode it always shows the already-initialized message. Otherwise backup-based
     * initialization lists the chosen backup files under the type placeholder, and RECOMMENDED
     * without copy-only gets its own text; every other case returns the type's placeholder.
     */
    public String getInitialization() {
        if (editMode) {
            return ELFunctions.getLabel("Messages.sql-safe.database-already-initialized");
        } else {
            if (secondaryDatabase.getDatabaseInitialization().getInitializationType().equals(INITIALIZE_WITH_BACKUP)) {
                StringBuilder stringBuilder = new StringBuilder(secondaryDatabase.getDatabaseInitialization().getInitializationType().getPlaceHolder());
                stringBuilder.append("\r\n");
                stringBuilder.append("\r\n");
                // Numbering restarts for each backup: one backup with files a.bak and b.bak yields
                // lines "a.bak, #1" and "b.bak, #2" after the placeholder and a blank line.
                for (ShortBackupInfo backupInfo : secondaryDatabase.getDatabaseInitialization().getSelectedBackups()) {
                    for (int i = 0; i < backupInfo.getFiles().size(); i++) {
                        stringBuilder.append(backupInfo.getFiles().get(i).getFileName()).append(", #").append(i + 1).append("\n");
                    }
                }
                return stringBuilder.toString();
            } else if (secondaryDatabase.getDatabaseInitialization().getInitializationType().equals(RECOMMENDED) && !secondaryDatabase.isInitializeDatabaseCopyOnly()) {
                return InitializationType.getRecommendedWithoutCopyOnly();
            }
            return secondaryDatabase.getDatabaseInitialization().getInitializationType().getPlaceHolder();
        }
    }

    public String getScheduleSummaryText() {
        Schedule schedule = secondaryDatabase.getSchedule();
        // "#NULL#" is shown when no schedule has been set; the default record built in add mode
        // always carries one.
        return schedule != null ? schedule.getSummaryText() : "#NULL#";
    }

    private String delayRestoresConstraints;

    /**
     * Recomputed whenever delayRestoreMeasure is notified. The unit is read from the selection of
     * timeMeasurementListModelList, and the current value is clamped to that unit's maximum before
     * the matching constraint is returned. For example, 100 in hours stays 100, but switching to
     * minutes clamps it to 90 and posts a change so the field shows 90.
     */
    @DependsOn("delayRestoreMeasure")
    public String getDelayRestoresConstraints() {
        if (TimeMeasurement.HOUR.equals(Utils.getSingleSelectedItem(timeMeasurementListModelList))) {
            if (delayRestoreValue > MAX_HOURS_VALUE) {
                delayRestoreValue = MAX_HOURS_VALUE;
                BindUtils.postNotifyChange(null, null, this, "delayRestoreValue");
            }
            return DELAY_RESTORES_HOURS_CONSTRAINTS;
        } else {
            if (delayRestoreValue > MAX_MINUTES_VALUE) {
                delayRestoreValue = MAX_MINUTES_VALUE;
                BindUtils.postNotifyChange(null, null, this, "delayRestoreValue");
            }
            return DELAY_RESTORES_MINUTES_CONSTRAINTS;
        }
    }

    /**
     * Unit and amount for the restore delay, seeded from the record's GracePeriod in afterCompose
     * and written back into it by save.
     */
    private TimeMeasurement delayRestoreMeasure;

    public TimeMeasurement getDelayRestoreMeasure() {
        return delayRestoreMeasure;
    }

    public void setDelayRestoreMeasure(TimeMeasurement delayRestoreMeasure) {
        this.delayRestoreMeasure = delayRestoreMeasure;
    }

    private int delayRestoreValue;

    public int getDelayRestoreValue() {
        return delayRestoreValue;
    }

    public void setDelayRestoreValue(int delayRestoreValue) {
        this.delayRestoreValue = delayRestoreValue;
    }

    /**
     * Runs once after the view is composed and must wire components before anything uses the three
     * boxes. The primary database is fetched by name and server id rather than taken from the
     * PRIMARY_DATABASE_ARG parameter. The list models are built last, because their selections
     * come from secondaryDatabase, which only exists after either branch below.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) SecondaryDatabaseSettingsDialogListener listener,
                             @ExecutionArgParam(SECONDARY_DATABASE_ARG) SecondaryDatabase database,
                             @ExecutionArgParam(DATABASE_INDEX_ARG) Integer index,
                             @ExecutionArgParam(PATH_SET_ARG) Set<String> pathSet,
                             @ExecutionArgParam(PRIMARY_DATABASE_ARG) FullDatabaseInfo primaryDatabase,
                             @ExecutionArgParam(PRIMARY_DATABASE_NAME_ARG) String primaryDatabaseName,
                             @ExecutionArgParam(PRIMARY_DATABASE_ID_ARG) int primaryDatabaseId,
                             @ExecutionArgParam(PRIMARY_SERVER_ID_ARG) int primaryServerId) {
        Selectors.wireComponents(view, this, false);

        this.listener = listener;
        this.pathSet = pathSet;
        // Looked up once here; changeDbInitialization passes it to the initialization dialog and
        // save reads its file paths to fill default restore locations.
        this.primaryDatabase = ServiceFactoryProducer.getServiceFactory().getBackupService().getDatabaseById(primaryDatabaseName, primaryServerId);
        this.primaryDatabaseName = primaryDatabaseName;
        this.primaryDatabaseId = primaryDatabaseId;
        this.primaryServerId = primaryServerId;
        // Add mode: start from a default record and offer only enabled managed instances with
        // nothing selected, so the user must pick a server before initialization is enabled.
        if (database == null) {
            secondaryDatabase = getDefaultSecondaryDatabase();
            try {
                List<ManagedInstance> instanceList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getAllManagedInstances();
                serverListModelList = new ListModelList<>();
                for (ManagedInstance instance : instanceList) {
                    if (instance.isEnabled()) {
                        serverListModelList.add(instance);
                    }
                }
            } catch (ServiceException e) {
                // On a load failure an error box is shown and serverListModelList remains unset.
                WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
            }
        } else {
            try {
                // Edit mode works on a clone so that changes made here do not reach the caller's
                // object unless save hands the copy back through the listener.
                editMode = !database.isEditable();
                databaseIndex = index;
                secondaryDatabase = database.clone();
                // The server cannot be changed when editing, so a single placeholder instance
                // carrying only the record's name and id becomes the one preselected entry.
                ManagedInstance server = new ManagedInstance();
                server.setName(secondaryDatabase.getInstanceName());
                server.setInstanceId((int) secondaryDatabase.getServerId());
                serverListModelList = new ListModelList<>(Arrays.asList(server));
                serverListModelList.setSelection(Arrays.asList(server));
                // The database list feeds the standby check in changeDbInitialization, so it is
                // loaded only when initialization can still be changed.
                if (!editMode) {
                    initializeDbList();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        stateListModelList = new ListModelList<>();
        stateListModelList.addAll(Arrays.asList(DatabaseState.values()));
        stateListModelList.setSelection(Arrays.asList(DatabaseState.getById(secondaryDatabase.getRecoveryMode())));
        timeMeasurementListModelList = new ListModelList<>();
        timeMeasurementListModelList.addAll(Arrays.asList(TimeMeasurement.HOUR, TimeMeasurement.MINUTE));
        // The delay unit list offers hours and minutes; the current unit and value are copied out
        // of the record's GracePeriod so edits stay local until save.
        delayRestoreMeasure = TimeMeasurement.getById(secondaryDatabase.getDelayRestores().getTimeFrame());
        delayRestoreValue = secondaryDatabase.getDelayRestores().getValue();
        restoreFromTargetListModelList = new ListModelList<>();
        restoreFromTargetListModelList.addAll(Arrays.asList(RestoreFromTarget.values()));
        restoreFromTargetListModelList.setSelection(Arrays.asList(RestoreFromTarget.getById(secondaryDatabase.isSameLocationAsBackup())));
    }


    /**
     * Empty body on purpose: invoking it makes ZK fire the annotated change so
     * isDisconnectUsersEnabled is re-read after the state selection changes.
     */
    @Command
    @NotifyChange("disconnectUsersEnabled")
    public void checkDisconnectUser() {

    }

    /**
     * Likewise empty; it only triggers a refresh of isShowRestoreFromAdditionalFields after the
     * restore source changes.
     */
    @Command
    @NotifyChange("showRestoreFromAdditionalFields")
    public void changeRestoreLocation() {

    }

    /**
     * Receives the database picked in the selection dialog and copies its id and name into the
     * working record; notifying "secondaryDatabase" refreshes every binding that reads from it.
     */
    private SelectDatabaseFromServerViewModel.SelectDatabaseFromServerDialogListener selectDatabaseFromServerDialogListener = new SelectDatabaseFromServerViewModel.SelectDatabaseFromServerDialogListener() {
        @Override
        public void onOk(FullDatabaseInfo databaseInfo) {
            secondaryDatabase.setDatabaseId(databaseInfo.getDatabaseId());
            secondaryDatabase.setDatabaseName(databaseInfo.getDatabaseName());
            BindUtils.postNotifyChange(null, null, SecondaryDatabaseSettingsViewModel.this, "secondaryDatabase");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Opens the database picker for the selected server as a secondary-database choice, passing
     * the primary database name along.
     */
    @Command
    public void selectDatabase() {
        SelectDatabaseFromServerViewModel.showSelectDatabaseFromServerDialog(Utils.getSingleSelectedItem(serverListModelList), selectDatabaseFromServerDialogListener, SelectDatabaseFromServerViewModel.DatabaseType.SECONDARY, primaryDatabaseName);
    }

    /**
     * Works out whether the chosen secondary database is already a standby or read-only copy by
     * looking it up by name in the loaded database list, where the first match wins. That flag,
     * the primary-database context and the selected secondary server id are stored into the
     * record's DatabaseInitialization, and the same object is handed to the initialization dialog.
     */
    @Command
    public void changeDbInitialization() {
        boolean standbyDb = false;
        if (secondaryDatabase.getDatabaseName() != null && !secondaryDatabase.getDatabaseName().isEmpty()) {
            // dbListModelList is filled by initializeDbList; in add mode that command must have
            // run for the selected server before this loop.
            for (FullDatabaseInfo databaseInfo : dbListModelList) {
                if (databaseInfo.getDatabaseName().equals(secondaryDatabase.getDatabaseName())) {
                    standbyDb = databaseInfo.isStandBy() || databaseInfo.getIsReadOnly();
                    break;
                }
            }
        }
        secondaryDatabase.getDatabaseInitialization().setStandbyDb(standbyDb);
        secondaryDatabase.getDatabaseInitialization().setPrimaryDatabaseName(primaryDatabaseName);
        secondaryDatabase.getDatabaseInitialization().setPrimaryDatabaseId(primaryDatabaseId);
        secondaryDatabase.getDatabaseInitialization().setPrimaryServerId(primaryServerId);
        secondaryDatabase.getDatabaseInitialization().setPrimaryDatabase(primaryDatabase);
        secondaryDatabase.getDatabaseInitialization().setSecondaryServerId(Utils.getSingleSelectedItem(serverListModelList).getInstanceId());
        DatabaseInitializationViewModel.showDatabaseInitializationDialog(databaseInitializationDialogListener, secondaryDatabase.getDatabaseInitialization());
    }

    /**
     * A database name is required first, and the missing case is raised on the name box. A
     * location can be picked only in edit mode or when the chosen database is already standby;
     * otherwise an info box explains why. The location dialog is seeded with the record's current
     * path, credentials and server id.
     */
    @Command
    public void selectRestoreDifferentLocation() {
        if (secondaryDatabase.getDatabaseName() == null || secondaryDatabase.getDatabaseName().isEmpty()) {
            throw new WrongValueException(tbDbName, ELFunctions.getMessage("Labels.sql-safe.secondary-db-dialog.select-different-location-error"));
        } else if (editMode || secondaryDatabase.getDatabaseInitialization().isStandbyDb()) {
            BackupFileLocation location = new BackupFileLocation();
            location.setDifferentLocation(secondaryDatabase.getDifferentLocation());
            location.setUseBackupAgentAccount(secondaryDatabase.isUseBackupAgentAccount());
            location.setUserName(secondaryDatabase.getUserName());
            location.setPassword(secondaryDatabase.getPassword());
            location.setInstanceId(secondaryDatabase.getServerId());
            BackupFileLocationViewModel.showBackupFileLocationDialog(backupFileLocationDialogListener, location, pathSet);
        } else {
            WebUtil.showInfoBox("Labels.sql-safe.secondary-db-dialog.select-different-location-error");
        }
    }

    /**
     * Takes the initialization dialog's result, replaces the record's DatabaseInitialization with
     * it, and mirrors its type id, copy-only flag and file locations into the record's own fields
     * so they match; "initialization" is notified to refresh the summary text.
     */
    private DatabaseInitializationViewModel.DatabaseInitializationDialogListener databaseInitializationDialogListener =
            new DatabaseInitializationViewModel.DatabaseInitializationDialogListener() {
                @Override
                public void onOk(DatabaseInitialization dbInitialization) {
                    secondaryDatabase.setDatabaseInitialization(dbInitialization);
                    secondaryDatabase.setInitializeDatabase(dbInitialization.getInitializationType().getId());
                    secondaryDatabase.setInitializeDatabaseCopyOnly(dbInitialization.isCopyOnly());
                    secondaryDatabase.setUndoFileLocation(dbInitialization.getUndoFileLocation());
                    secondaryDatabase.setRestoreAlternateDataFileLocation(dbInitialization.getRestoreAlternateDataFileLocation());
                    secondaryDatabase.setRestoreAlternateLogFileLocation(dbInitialization.getRestoreAlternateLogFileLocation());
                    BindUtils.postNotifyChange(null, null, SecondaryDatabaseSettingsViewModel.this, "initialization");
                }

                @Override
                public void onCancel() {
                }
            };

    /**
     * Copies the chosen path and access credentials back into the record and refreshes the
     * location summary built by getLocationDescription.
     */
    private BackupFileLocationViewModel.BackupFileLocationDialogListener backupFileLocationDialogListener = new BackupFileLocationViewModel.BackupFileLocationDialogListener() {
        @Override
        public void onOk(BackupFileLocation backupFileLocation) {
            secondaryDatabase.setDifferentLocation(backupFileLocation.getDifferentLocation());
            secondaryDatabase.setUseBackupAgentAccount(backupFileLocation.isUseBackupAgentAccount());
            secondaryDatabase.setUserName(backupFileLocation.getUserName());
            secondaryDatabase.setPassword(backupFileLocation.getPassword());
            BindUtils.postNotifyChange(null, null, SecondaryDatabaseSettingsViewModel.this, "locationDescription");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Stores the edited schedule on the record and refreshes its summary text.
     */
    private ScheduleDialogViewModel.ScheduleDialogListener scheduleDialogListener = new ScheduleDialogViewModel.ScheduleDialogListener() {
        @Override
        public void onOk(Schedule schedule) {
            secondaryDatabase.setSchedule(schedule);
            BindUtils.postNotifyChange(null, null, SecondaryDatabaseSettingsViewModel.this, "scheduleSummaryText");
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Opens the schedule editor on the record's current schedule; the result comes back through
     * scheduleDialogListener.
     */
    @Command
    public void scheduleRestoreJob() {
        ScheduleDialogViewModel.show(ELFunctions.getLabel("Labels.sql-safe.secondary-database-restore-schedule-title"), scheduleDialogListener, secondaryDatabase.getSchedule());
    }

    /**
     * Rebuilds the database list for the currently selected server each time it runs. A service
     * failure shows an error and leaves the list empty, so later lookups find no match.
     */
    @Command
    @NotifyChange("disableDbInitialization")
    public void initializeDbList() {
        dbListModelList = new ListModelList<>();
        ManagedInstance selectedServer = Utils.getSingleSelectedItem(serverListModelList);
        try {
            dbListModelList.addAll(ServiceFactoryProducer.getServiceFactory().
                    getBackupService().getFullDBInfoByInstanceId(selectedServer.getInstanceId()));
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
        }
    }

    /**
     * Step order matters: widget selections are copied into the record before validation. Each
     * WrongValueException aborts the save and marks the relevant field, with the server and name
     * checks applying only in add mode. Instance name and server id are always taken from the
     * selected server, including the placeholder one in edit mode.
     */
    @Command
    public void save(@BindingParam("comp") Window x) {
        secondaryDatabase.setRecoveryMode(Utils.getSingleSelectedItem(stateListModelList).getId());
        secondaryDatabase.getDelayRestores().setTimeFrame(delayRestoreMeasure.getId());
        secondaryDatabase.getDelayRestores().setValue(delayRestoreValue);
        secondaryDatabase.setSameLocationAsBackup(Utils.getSingleSelectedItem(restoreFromTargetListModelList).getId());
        if (!editMode && Utils.getSingleSelectedItem(serverListModelList) == null) {
            throw new WrongValueException(cbServerName, ELFunctions.getMessage("Labels.sql-safe.error-message.select-server-name"));
        }

        if (!editMode && (secondaryDatabase.getDatabaseName() == null ||
                secondaryDatabase.getDatabaseName().isEmpty())) {
            throw new WrongValueException(tbDbName, ELFunctions.getMessage("Labels.sql-safe.error-message.database-must-be-selected"));
        }

        if (!secondaryDatabase.isSameLocationAsBackup() && (secondaryDatabase.getDifferentLocation() == null ||
                secondaryDatabase.getDifferentLocation().isEmpty())) {
            throw new WrongValueException(tbRestoreLocation, ELFunctions.getMessage("Labels.sql-safe.error-message.select-network-path"));
        }
        secondaryDatabase.setInstanceName(Utils.getSingleSelectedItem(serverListModelList).getName());
        secondaryDatabase.setServerId(Utils.getSingleSelectedItem(serverListModelList).getInstanceId());
        // Add mode rejects a database that is already a secondary in some log-shipping policy or
        // is the primary of one, naming that policy in the message. A service failure during
        // either lookup only shows an error box and the save continues.
        if (!editMode) {
            try {
                String policyName = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
                        getLogShippingPolicyNameBySecondaryDatabase(secondaryDatabase.getDatabaseName(), secondaryDatabase.getInstanceName());
                if (policyName != null && !policyName.isEmpty()) {
                    throw new WrongValueException(tbDbName, ELFunctions.getLabelWithParams("Labels.sql-safe.error-message.select-database",
                            secondaryDatabase.getDatabaseName(), secondaryDatabase.getInstanceName(), policyName));
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-verify-secondary-db");
            }
            try {
                String policyName = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
                        getLogShippingPolicyNameByPrimaryDatabase(secondaryDatabase.getDatabaseName(), secondaryDatabase.getInstanceName());
                if (policyName != null && !policyName.isEmpty()) {
                    throw new WrongValueException(tbDbName, ELFunctions.getLabelWithParams("Labels.sql-safe.database-can-not-be-secondary",
                            secondaryDatabase.getDatabaseName(), secondaryDatabase.getInstanceName(), policyName));
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-verufy-primary-db");
            }
            // Only a license problem makes validateAgentAndServer return false, in which case the
            // dialog stays open without saving.
            if (!validateAgentAndServer()) {
                return;
            }
        }
        // Empty restore locations default to the folder of the primary database's first data file
        // and first log file, e.g. a log file at C:\Data\db_log.ldf yields C:\Data. The log folder
        // also becomes the undo location.
        if ((secondaryDatabase.getRestoreAlternateDataFileLocation() == null || secondaryDatabase.getRestoreAlternateDataFileLocation().isEmpty())
                && primaryDatabase != null) {
            secondaryDatabase.setRestoreAlternateDataFileLocation(cutFileNameFromPath(getFirstFileByType(
                    DatabaseFileType.ROWS, primaryDatabase).getFileName()));
        }
        if ((secondaryDatabase.getRestoreAlternateLogFileLocation() == null || secondaryDatabase.getRestoreAlternateLogFileLocation().isEmpty())
                && primaryDatabase != null) {
            String logFileLocation = cutFileNameFromPath(getFirstFileByType(
                    DatabaseFileType.LOG, primaryDatabase).getFileName());
            secondaryDatabase.setUndoFileLocation(logFileLocation);
            secondaryDatabase.setRestoreAlternateLogFileLocation(logFileLocation);
        }
        // If undo is still empty, it falls back to the folder of the first log file of master on
        // the secondary server; when master cannot be found, undo is left empty.
        if (secondaryDatabase.getUndoFileLocation() == null || secondaryDatabase.getUndoFileLocation().isEmpty()) {
            FullDatabaseInfo masterDb = ServiceFactoryProducer.getServiceFactory().getBackupService().
                    getDatabaseById("master", secondaryDatabase.getServerId());
            if (masterDb != null) {
                secondaryDatabase.setUndoFileLocation(cutFileNameFromPath(getFirstFileByType(DatabaseFileType.LOG, masterDb).getFileName()));
            }
        }
        // Hands the working record and the original index to the caller, then closes the window;
        // the listener runs only on this path.
        listener.onOk(secondaryDatabase, this.databaseIndex);
        x.detach();
    }

    /**
     * Closes without notifying the listener; since edits were made on a clone or a fresh record,
     * the caller's data is left unchanged.
     */
    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        x.detach();
    }

    /**
     * Callback contract for the opener: onOk receives the finished record and the index passed to
     * the show method, which is null when nothing was supplied.
     */
    public static interface SecondaryDatabaseSettingsDialogListener {
        void onOk(SecondaryDatabase secondaryDatabase, Integer index);

        void onCancel();
    }

    /**
     * Fresh add-mode record: a zero-minute restore delay, restores from the backup location,
     * standby recovery with users disconnected, editable, recommended copy-only initialization
     * kept in both the record fields and its DatabaseInitialization, and the default schedule.
     */
    private SecondaryDatabase getDefaultSecondaryDatabase() {
        SecondaryDatabase secondaryDatabase = new SecondaryDatabase();
        GracePeriod delayRestores = new GracePeriod();
        delayRestores.setTimeFrame(TimeMeasurement.MINUTE.getId());
        delayRestores.setValue(0);
        secondaryDatabase.setDelayRestores(delayRestores);
        secondaryDatabase.setSameLocationAsBackup(RestoreFromTarget.SAME_LOCATION.getId());
        secondaryDatabase.setRecoveryMode(DatabaseState.STANDBY.getId());
        secondaryDatabase.setDisconnectUsers(true);
        secondaryDatabase.setEditable(true);
        secondaryDatabase.setInitializeDatabaseCopyOnly(true);
        secondaryDatabase.setInitializeDatabase(RECOMMENDED.getId());
        DatabaseInitialization dbInitialization = new DatabaseInitialization();
        dbInitialization.setCopyOnly(true);
        dbInitialization.setInitializationType(RECOMMENDED);
        secondaryDatabase.setDatabaseInitialization(dbInitialization);
        secondaryDatabase.setSchedule(Schedule.createDefaultSchedule());
        secondaryDatabase.setJobGuid("00000000-0000-0000-0000-000000000000");
        return secondaryDatabase;
    }

    /**
     * Runs three independent checks against the selected instance, each guarded by its own try so
     * a service failure shows an error box and moves on. An invalid license stops here with false.
     * A missing or upgradable backup agent offers the install dialog, Express and Desktop editions
     * get an info notice, and a stopped SQL Agent may be started after a question. Every path
     * other than the license case returns true.
     */
    private boolean validateAgentAndServer() {
        Integer instanceId = Utils.getSingleSelectedItem(serverListModelList).getInstanceId();
        try {
            DiagnoseBackupAgentResult result = ServiceFactoryProducer.getServiceFactory().
                    getPoliciesService().diagnoseBackupAgent(Collections.singletonList(instanceId)).get(0);
            if (result.getLicenseState() != LicenseState.OK.getId()) {
                WebUtil.showInfoBox("Labels.sql-safe.server-has-invalid-license", Utils.getSingleSelectedItem(serverListModelList).getName());
                return false;
            } else {
                // The install dialog opens only when the agent is absent and the user confirms;
                // declining still lets the save continue.
                if (!result.isInstalled() &&
                        WebUtil.showConfirmationBoxWithoutTranslateMessages
                                (ELFunctions.getMessageWithParams("Messages.sql-safe.log-shipping-policy.install-message", Utils.getSingleSelectedItem(serverListModelList).getName()),
                                        ELFunctions.getLabel("Labels.sql-safe.sql-safe-backup-agent"))) {
                    AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
                }
                if (result.isUpgradable() &&
                        WebUtil.showConfirmationBoxWithoutTranslateMessages(
                                ELFunctions.getMessageWithParams("Messages.sql-safe.log-shipping-policy.upgrade-message", Utils.getSingleSelectedItem(serverListModelList).getName(), result.getCurrentVersion())
                                , ELFunctions.getLabel("Labels.sql-safe.sql-safe-backup-agent"))) {
                    AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
                }
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-backup-agent-version");
        }
        try {
            List<KeyValue> editionResponse = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
                    getInstanceEdition(Arrays.asList(instanceId));
            // The edition id comes back as a string value and is parsed to an integer before
            // lookup.
            SqlServerEditionType editionType = SqlServerEditionType.getById(Integer.valueOf(editionResponse.get(0).getValue()));
            if (editionType.equals(SqlServerEditionType.EXPRESS)) {
                WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-express-instance");
            } else if (editionType.equals(SqlServerEditionType.DESKTOP)) {
                WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-desktop-instance",
                        Utils.getSingleSelectedItem(serverListModelList).getSqlServerVersion());
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-sql-server-version-edition");
        }
        try {
            List<KeyValue> response = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
                    getSqlAgentState(Arrays.asList(instanceId));
            SqlAgentState state = SqlAgentState.getById(Integer.valueOf(response.get(0).getValue()));
            // Failed or unknown agent state only reports an error; stopped or stopping asks
            // whether to start it, and a non-empty value in the start response is shown as the
            // failure reason. Declining shows a warning that the agent is not running.
            if (state.equals(SqlAgentState.FAILED) || state.equals(SqlAgentState.UNKNOWN)) {
                WebUtil.showErrorBox(new ServiceException("Labels.sql-safe.cant-verify-sql-agent-state"), null);
            } else if (state.equals(SqlAgentState.STOPPED) || state.equals(SqlAgentState.STOPPING)) {
                if (WebUtil.showQuestionBoxWithIcon(ELFunctions.getLabelWithParams("Labels.sql-safe.start-sql-agent",
                        Utils.getSingleSelectedItem(serverListModelList).getName()), ELFunctions.getLabel("Labels.sql-safe.question"))) {
                    List<KeyValue> result = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
                            startAgent(Arrays.asList(instanceId));
                    if (result.get(0).getValue() != null && !result.get(0).getValue().isEmpty()) {
                        WebUtil.showErrorBox(new ServiceException(result.get(0).getValue()), ELFunctions.getLabel
                                ("Labels.sql-safe.could-not-start-sql-server-agent"));
                    }
                } else {
                    WebUtil.showWarningBox("Labels.sql-safe.warning-sql-server-agent-not-running",
                            Utils.getSingleSelectedItem(serverListModelList).getName());
                }

            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-sql-agent-state");
        }
        return true;
    }

    /**
     * Builds the single agent entry for the install dialog from the diagnosis flags and the
     * selected server's name; the version field is filled from the server's SQL Server version.
     */
    private Agent initializeAgent(DiagnoseBackupAgentResult result) {
        Agent agent = new Agent();
        agent.setNeedUpdate(result.isUpgradable());
        agent.setAgentInstalled(result.isInstalled());
        agent.setComputerName(Utils.getSingleSelectedItem(serverListModelList).getName());
        agent.setVersion(Utils.getSingleSelectedItem(serverListModelList).getSqlServerVersion());
        return agent;
    }

    /**
     * Returns the first file, in list order, whose type description equals the label of the
     * requested file type, or null when none matches.
     */
    private RestDatabaseFile getFirstFileByType(DatabaseFileType fileType, FullDatabaseInfo database) {
        for (RestDatabaseFile databaseFile : database.getAllDatabaseFiles()) {
            if (databaseFile.getTypeDesc().equals(fileType.getLabel())) {
                return databaseFile;
            }
        }
        return null;
    }

    /**
     * Keeps everything before the last backslash, so a Windows path such as C:\Data\db.mdf becomes
     * C:\Data with no trailing separator.
     */
    private String cutFileNameFromPath(String fullPath) {
        return fullPath.substring(0,fullPath.lastIndexOf("\\"));
    }
}
