/*
 * Runs the first step of a backup wizard in a ZK page: the user picks an enabled server instance
 * and then the system and user databases to back up on it. Picking an instance, either by a
 * combobox change or by preselection from wizard arguments on first render, fetches that
 * instance's databases and default backup settings into the list models and the working Backup.
 * The radio group and the two listboxes keep the selection type and the row selections in step.
 * initialize() needs the binder from doAfterCompose() and reads the shared wizard data from the
 * "backupWizardData" execution attribute. validate() checks the server state and the selection,
 * and save() writes the Backup and instance back to that attribute.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backup.SelectionTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class Step1Composer extends SelectorComposer<Div> implements IWizardStep {

    /**
     * Used only when loadInstanceInfo fails to fetch the database list.
     */
    private static final Logger logger = LoggerFactory.getLogger(Step1Composer.class);

    /**
     * Matched exactly and case-sensitively, and left out of both database lists by the two loading
     * methods.
     */
    private static final String TEMPDB_DATABASE_NAME = "tempdb";
    /**
     * The display-name suffixes below are set in setDbsAvailableStatuses in the order loading,
     * recovering, read-only, offline, and each replaces the last, so the final true state wins.
     */
    private static final String IS_READ_ONLY_DB = " (Read-only)";
    private static final String IS_LOADING_DB = " (Loading)";
    private static final String IS_RECOVERING_DB = " (Recovering)";
    private static final String IS_OFFLINE_DB = " (Offline)";
    /**
     * Passed to setDisabledForBackup for any database in one of the four states above.
     */
    private static final boolean NOT_AVAILABLE_FOR_BACKUP = true;


    /**
     * Its items carry ManagedInstance values from instancesListModel, and the value of the
     * selected item becomes selectedInstance.
     */
    @Wire
    private Combobox browseInstance;

    /**
     * The selected radio's value is a SelectionTypeEnum, which onSelectDatabaseSelectionType casts
     * it to.
     */
    @Wire
    private Radiogroup databasesTypeRadioGroup;

    @Wire
    private Radio allDbRadio;

    @Wire
    private Radio allUserDbRadio;

    @Wire
    private Radio allSystemDbRadio;

    @Wire
    private Radio specificDbRadio;

    @Wire
    private Listbox systemDatabasesListbox;

    @Wire
    private Listbox userDatabasesListbox;

    /**
     * Null until onChangeBrowseInstance or a preselection in onInitRenderLaterBrowseInstance sets
     * it, and handed to the wizard data by save().
     */
    private ManagedInstance selectedInstance;

    /**
     * Replaced by the wizard data's map in initialize() only if that map is non-empty. Keys read:
     * parameterType, instanceId, instanceName, databaseName and backup.
     */
    private Map<String, Object> args = new HashMap<>();
    /**
     * Filled during field initialization, so the instance service is called when the composer is
     * built, before doAfterCompose.
     */
    private ListModelList<ManagedInstance> instancesListModel = new BindingListModelList<>(getInstances(), false);
    /**
     * Rebuilt by validate() from the union of the system and user selections.
     */
    private ListModelList<FullDatabaseInfo> databaseFilesModel = new BindingListModelList<>(new ArrayList<>(), false);
    private ListModelList<FullDatabaseInfo> systemDatabasesModel = new BindingListModelList<>(new ArrayList<>(), false);
    private ListModelList<FullDatabaseInfo> userDatabasesModel = new BindingListModelList<>(new ArrayList<>(), false);

    /**
     * Created in doAfterCompose, and every other method that touches it depends on that having run
     * first.
     */
    private AnnotateDataBinder binder;
    private BackupComposer.WizardData wizardData;
    /**
     * The working Backup for this step: loadBackup copies settings into it, the radio handler sets
     * its selection type, and save() sets its databases and passes this same object to the wizard
     * data.
     */
    private Backup backupModel = new Backup();

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // Binds against the composed Div, so the bean names bound in initialize() resolve in this
        // step's page.
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        // Expects the wizard to have set this attribute on the current execution before the step
        // starts.
        wizardData =(BackupComposer.WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        if (MapUtils.isNotEmpty(wizardData.getAgrs())){
            args = wizardData.getAgrs();
        }

        // Multiple selection lets each listbox hold several chosen databases at once.
        databaseFilesModel.setMultiple(true);
        systemDatabasesModel.setMultiple(true);
        userDatabasesModel.setMultiple(true);
        binder.bindBean("databaseFilesModel", databaseFilesModel);
        binder.bindBean("systemDatabasesModel", systemDatabasesModel);
        binder.bindBean("userDatabasesModel", userDatabasesModel);
        binder.bindBean("instancesListModel", instancesListModel);
        // The enum constants are bound as beans so the radios in the page can carry them as their
        // values.
        binder.bindBean("selectionTypeAll", SelectionTypeEnum.ALL);
        binder.bindBean("selectionTypeUser", SelectionTypeEnum.USER);
        binder.bindBean("selectionTypeSystem", SelectionTypeEnum.SYSTEM);
        binder.bindBean("selectionTypeSpecific", SelectionTypeEnum.SPECIFIC);
        // Pushes every bound bean into its components once all beans are in place.
        binder.loadAll();

    }

    @Override
    public void validate() {
        // Throwing WrongValueException marks the combobox and stops the wizard from leaving the
        // step.
        if (browseInstance.getValue() == null || browseInstance.getValue().equals("")) {
            throw new WrongValueException(browseInstance, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
        } else {
            try {
                ManagedInstance selectedInstance = browseInstance.getSelectedItem().getValue();

                // Asks the service about the chosen instance's state. Any message returned means
                // it can't be backed up now.
                List<String> messages = ServiceFactoryProducer
                        .getServiceFactory()
                        .getInstancesService()
                        .checkServerState(selectedInstance.getInstanceId());

                if (messages != null && !messages.isEmpty()) {
                    // Several messages become one error text joined by newlines. This exception is
                    // not a ServiceException, so the catch below lets it through.
                    throw new WrongValueException(browseInstance, StringUtils.join(messages, "\n"));
                }
            } catch (ServiceException e) {
                // A failure of the state check itself is shown as one generic message, not the
                // service's own text.
                throw new WrongValueException(browseInstance, ELFunctions.getMessage("Labels.sql-safe-admin.bacup.check-fail"));
            }

            // Each flag is true when that listbox has rows but none of them is selected. For
            // example, with 4 system rows and none selected, and 6 user rows with 2 selected, the
            // flags are true and false, so the step passes.
            boolean systemNotEmptyAndSelected = systemDatabasesListbox.getItemCount() != 0 && systemDatabasesListbox.getSelectedCount() == 0;
            boolean userNotEmptyAndSelected = userDatabasesListbox.getItemCount() != 0 && userDatabasesListbox.getSelectedCount() == 0;
            // The error needs both flags true, so a selection in either list is enough. A list
            // with no rows gives false, so it never blocks on its own.
            if (systemNotEmptyAndSelected & userNotEmptyAndSelected) {
                throw new WrongValueException(systemDatabasesListbox, ELFunctions.getMessage("Labels.sql-safe-restore.select-databases"));
            }

            // System selections come first, then user ones, and the file model is cleared and
            // refilled on each validate.
            List<FullDatabaseInfo> dbForFileType = new ArrayList<>();
            dbForFileType.addAll(systemDatabasesModel.getSelection());
            dbForFileType.addAll(userDatabasesModel.getSelection());
            databaseFilesModel.clear();
            databaseFilesModel.addAll(dbForFileType);
        }

    }

    @Override
    public void save() {
        // User selections come first here, the reverse of validate's order.
        List<FullDatabaseInfo> selectedDatabases = new ArrayList<>();
        selectedDatabases.addAll(userDatabasesModel.getSelection());
        selectedDatabases.addAll(systemDatabasesModel.getSelection());
        backupModel.setSelectedDatabases(selectedDatabases);
        wizardData.setBackup(backupModel);
        wizardData.setSelectedInstance(selectedInstance);
        // Writes the same wizard data object back so later steps read what this step saved.
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }

    /**
     * Preselects an instance, and optionally databases, from the wizard arguments by searching the
     * combobox items once they are rendered.
     */
    @Listen("onInitRenderLater = #browseInstance")
    public void onInitRenderLaterBrowseInstance(org.zkoss.zk.ui.event.Event evt) {


        // With no parameterType nothing is preselected, and the combobox keeps no selection.
        if (args.containsKey("parameterType")) {
            BackupComposer.ParameterType parameterType = (BackupComposer.ParameterType) args.get("parameterType");
            switch (parameterType) {
                // Matches by numeric id against the string argument.
                case ByInstance:
                    for (Comboitem item : browseInstance.getItems()) {
                        // Items whose value is not a ManagedInstance, null included, are skipped.
                        if (!(item.getValue() instanceof ManagedInstance)) {
                            continue;
                        }
                        ManagedInstance instance = (ManagedInstance) item.getValue();
                        int instanceId = instance.getInstanceId();
                        // The string is parsed again for each item, and a non-numeric value throws
                        // NumberFormatException.
                        if (instanceId == Integer.valueOf((String) args.get("instanceId"))) {
                            browseInstance.setSelectedItem(item);
                            selectedInstance = browseInstance.getSelectedItem().getValue();
                            // Loads the database lists and default settings for the first match
                            // only. The break stops the search there.
                            loadDefaultInstanceInfo(instance.getInstanceId());
                            break;
                        }
                    }
                    break;
                // Matches the instance by exact name, then selects the databases named in a
                // comma-separated argument.
                case ByDatabase:
                    for (Comboitem item : browseInstance.getItems()) {
                        if (!(item.getValue() instanceof ManagedInstance)) {
                            continue;
                        }
                        ManagedInstance instance = (ManagedInstance) item.getValue();
                        String instanceName = instance.getName();
                        if (instanceName.equals(args.get("instanceName"))) {
                            browseInstance.setSelectedItem(item);
                            selectedInstance = browseInstance.getSelectedItem().getValue();
                            loadDefaultInstanceInfo(instance.getInstanceId());
                            break;
                        }
                    }
                    if (args.containsKey("databaseName")) {
                        String databases = (String) args.get("databaseName");
                        // Copied into a LinkedList because the fixed-size list from Arrays.asList
                        // does not support removal through its iterator. Names are not trimmed, so
                        // "master, Sales" looks for " Sales" with a leading space.
                        List<String> databasesList = new LinkedList<>(Arrays.asList(databases.split(",")));
                        List<FullDatabaseInfo> userDatabases = new ArrayList<>();
                        List<FullDatabaseInfo> systemDatabases = new ArrayList<>();
                        Iterator<String> iterator = databasesList.iterator();
                        while (iterator.hasNext()) {
                            String database = iterator.next();
                            for (FullDatabaseInfo databaseInfo : systemDatabasesModel) {
                                if (databaseInfo.getDatabaseName().equals(database)) {
                                    systemDatabases.add(databaseInfo);
                                    iterator.remove();

                                }
                            }
                            // setSelection replaces the selection with everything matched so far.
                            // For "master,Sales", master is selected in the system list, and Sales
                            // is selected in the user list on the second pass.
                            systemDatabasesModel.setSelection(systemDatabases);
                            for (FullDatabaseInfo databaseInfo : userDatabasesModel) {
                                if (databaseInfo.getDatabaseName().equals(database)) {
                                    userDatabases.add(databaseInfo);
                                    iterator.remove();
                                }
                            }
                            userDatabasesModel.setSelection(userDatabases);
                        }
                        // Refreshes both listboxes so the new selections show.
                        binder.loadComponent(userDatabasesListbox);
                        binder.loadComponent(systemDatabasesListbox);

                    }

                    break;
                // Re-runs an existing backup with other options: the instance comes from the
                // Backup argument, and its settings are loaded in place of the defaults.
                case WithDifferentOptions:

                    for (Comboitem item : browseInstance.getItems()) {
                        if (!(item.getValue() instanceof ManagedInstance)) {
                            continue;
                        }

                        ManagedInstance instance = (ManagedInstance) item.getValue();
                        int instanceId = instance.getInstanceId();
                        // Read again for each item; its instance id chooses the combobox entry.
                        Backup backup = (Backup) args.get("backup");
                        if (instanceId == backup.getInstanceId()) {
                            browseInstance.setSelectedItem(item);
                            selectedInstance = browseInstance.getSelectedItem().getValue();
                            // Loads the databases and copies this backup's settings, not the
                            // instance defaults.
                            loadInstanceInfo(backup);
                            break;
                        }
                    }
                    if (args.containsKey("databaseName")) {
                        String databases = (String) args.get("databaseName");
                        List<String> databasesList = new LinkedList<>(Arrays.asList(databases.split(",")));
                        Iterator<String> iterator = databasesList.iterator();
                        while (iterator.hasNext()) {
                            String database = iterator.next();
                            for (FullDatabaseInfo databaseInfo : systemDatabasesModel) {
                                if (databaseInfo.getDatabaseName().equals(database)) {
                                    // addToSelection adds to whatever the list already has
                                    // selected, so earlier selections are kept.
                                    systemDatabasesModel.addToSelection(databaseInfo);
                                    iterator.remove();
                                }
                            }
                            for (FullDatabaseInfo databaseInfo : userDatabasesModel) {
                                if (databaseInfo.getDatabaseName().equals(database)) {
                                    userDatabasesModel.addToSelection(databaseInfo);
                                    iterator.remove();
                                }
                            }
                        }
                        binder.loadComponent(userDatabasesListbox);
                        binder.loadComponent(systemDatabasesListbox);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Listen("onChange = #browseInstance")
    public void onChangeBrowseInstance(org.zkoss.zk.ui.event.Event evt) {
        // Takes the value of the combobox's selected item as the instance for all later loads.
        selectedInstance = browseInstance.getSelectedItem().getValue();

        // Re-binds the flag for the new instance, so it is true when the instance is not local.
        binder.bindBean("browseButtonDisabled", isBrowseButtonDisabled());
        // Replaces both database lists and the working Backup's settings with the new instance's
        // defaults.
        loadDefaultInstanceInfo(selectedInstance.getInstanceId());
    }

    @Listen("onClick = #systemDatabasesListbox, #userDatabasesListbox")
    public void onClickDatabases(org.zkoss.zk.ui.event.Event evt) {
        // A manual click in either list switches the radio group to the specific choice.
        databasesTypeRadioGroup.setSelectedItem(specificDbRadio);
    }

    @Listen("onClick = #databasesTypeRadioGroup")
    public void onSelectDatabaseSelectionType(org.zkoss.zk.ui.event.Event evt) {
        // Each radio's value is one of the enum constants bound in initialize().
        SelectionTypeEnum selectionType = databasesTypeRadioGroup.getSelectedItem().getValue();
        switch (selectionType) {
            case ALL:
                if (userDatabasesModel != null) {
                    if (!userDatabasesModel.isEmpty()) {
                        // Passing the model to its own setSelection selects every row it holds.
                        userDatabasesModel.setSelection(userDatabasesModel);
                    }
                }
                if (systemDatabasesModel != null) {
                    if (!systemDatabasesModel.isEmpty()) {
                        systemDatabasesModel.setSelection(systemDatabasesModel);
                    }
                }
                break;
            case USER:
                // break leaves the switch, not the method, so an empty user list leaves both
                // selections as they were, but the listboxes are still reloaded and the type still
                // recorded.
                if (CollectionUtils.isEmpty(userDatabasesModel)) {
                    break;
                }
                // Choosing user databases clears every system selection first, and the system case
                // does the reverse.
                systemDatabasesModel.clearSelection();
                userDatabasesModel.setSelection(userDatabasesModel);
                break;
            case SYSTEM:
                if (CollectionUtils.isEmpty(systemDatabasesModel)) {
                    break;
                }
                userDatabasesModel.clearSelection();
                systemDatabasesModel.setSelection(systemDatabasesModel);
                break;
            default:
                break;
        }
        binder.loadComponent(systemDatabasesListbox);
        binder.loadComponent(userDatabasesListbox);
        // The chosen type's id is kept on the working Backup whichever case ran.
        backupModel.setDatabaseSelectionType(selectionType.getId());
    }

    /**
     * Fetches the instance's default backup settings and its full database list, marks unavailable
     * databases and splits the rest into system and user lists without tempdb. If either fetch
     * fails, both lists are emptied. The listboxes are reloaded either way.
     */
    public void loadDefaultInstanceInfo(int instanceId) {
        List<FullDatabaseInfo> systemDatabases = new ArrayList<>();
        List<FullDatabaseInfo> userDatabases = new ArrayList<>();
        List<FullDatabaseInfo> allDatabases;
        Backup defaultBackupModel;
        try {
            defaultBackupModel = ServiceFactoryProducer.getServiceFactory().getBackupService()
                    .getDefaultBackupModelByInstanceId(instanceId);
            allDatabases = ServiceFactoryProducer.getServiceFactory().getBackupService()
                    .getFullDBInfoByInstanceId(instanceId);

            // Runs before the split, so the rows placed in the lists already carry their display
            // names and disabled flags.
            setDbsAvailableStatuses(allDatabases);

            for (FullDatabaseInfo db : allDatabases) {
                if (db.getDatabaseName().equals(TEMPDB_DATABASE_NAME)) {
                    continue;
                }
                if (db.isSysDb()) {
                    systemDatabases.add(db);
                } else {
                    userDatabases.add(db);
                }
            }

            // Runs before the models are refilled; loadBackup reloads the listboxes itself, and
            // they are reloaded again at the end.
            loadBackup(defaultBackupModel);

            systemDatabasesModel.clear();
            systemDatabasesModel.addAll(systemDatabases);


            userDatabasesModel.clear();
            userDatabasesModel.addAll(userDatabases);


        } catch (ServiceException e) {
            systemDatabasesModel.clear();
            userDatabasesModel.clear();
            e.printStackTrace();
        }
        binder.loadComponent(systemDatabasesListbox);
        binder.loadComponent(userDatabasesListbox);
    }

    /**
     * Like loadDefaultInstanceInfo, but takes the instance and settings from the given Backup. The
     * parameter hides the field of the same name, and loadBackup copies it into the field. On
     * failure it logs and leaves both lists as they were, with no final listbox reload.
     */
    public void loadInstanceInfo(Backup backupModel) {
        List<FullDatabaseInfo> systemDatabases = new ArrayList<>();
        List<FullDatabaseInfo> userDatabases = new ArrayList<>();
        List<FullDatabaseInfo> allDatabases;


        try {
            allDatabases = ServiceFactoryProducer.getServiceFactory().getBackupService()
                    .getFullDBInfoByInstanceId(backupModel.getInstanceId());

            setDbsAvailableStatuses(allDatabases);

            for (FullDatabaseInfo db : allDatabases) {
                if (db.getDatabaseName().equals(TEMPDB_DATABASE_NAME)) {
                    continue;
                }
                if (db.isSysDb()) {
                    systemDatabases.add(db);
                } else {
                    userDatabases.add(db);
                }
            }

            loadBackup(backupModel);

            systemDatabasesModel.clear();
            systemDatabasesModel.addAll(systemDatabases);


            userDatabasesModel.clear();
            userDatabasesModel.addAll(userDatabases);


        } catch (ServiceException e) {
            logger.error(e, "Error while loading full db info for instance with id=[" + backupModel.getInstanceId() + "]");
            e.printStackTrace();
        }
    }

    /**
     * Copies each setting one by one into the existing field object rather than replacing it, so
     * the Backup that save() hands on stays the same instance.
     */
    private void loadBackup(Backup backup) {
        backupModel.setEnableRetry(backup.isEnableRetry());
        backupModel.setInstanceId(backup.getInstanceId());
        backupModel.setFailOnMirrorError(backup.isFailOnMirrorError());
        backupModel.setThreadCount(backup.getThreadCount());
        backupModel.setDatabaseSelectionType(backup.getDatabaseSelectionType());
        backupModel.setSelectedDatabases(backup.getSelectedDatabases());
        backupModel.setBackupType(backup.getBackupType());
        backupModel.setBackupFileType(backup.getBackupFileType());
        backupModel.setCopyOnlyBackup(backup.isCopyOnlyBackup());
        backupModel.setVerifyBackup(backup.isVerifyBackup());
        backupModel.setName(backup.getName());
        backupModel.setDescription(backup.getDescription());
        backupModel.setLocationType(backup.getLocationType());
        backupModel.setBackupDestinations(backup.getBackupDestinations());
        backupModel.setOverwrite(backup.isOverwrite());
        backupModel.setMirror(backup.isMirror());
        backupModel.setMirrorDestination1(backup.getMirrorDestination1());
        backupModel.setMirrorDestination2(backup.getMirrorDestination2());
        backupModel.setTsmConfigurationFilename(backup.getTsmConfigurationFilename());
        backupModel.setTsmManagementClass(backup.getTsmManagementClass());
        backupModel.setTsmClientOwnerName(backup.getTsmClientOwnerName());
        backupModel.setTsmClientOwnerPassword(backup.getTsmClientOwnerPassword());
        backupModel.setTsmTcpServerAddress(backup.getTsmTcpServerAddress());
        backupModel.setTsmTcpPort(backup.getTsmTcpPort());
        backupModel.setRetryInterval(backup.getRetryInterval());
        backupModel.setRetrySeconds(backup.getRetrySeconds());
        backupModel.setTotalRetrySeconds(backup.getTotalRetrySeconds());
        backupModel.setCompressionType(backup.getCompressionType());
        backupModel.setEncryption(backup.getEncryption());
        backupModel.setEncryptionPassword(backup.getEncryptionPassword());
        backupModel.setEncryptionThreadCount(backup.getEncryptionThreadCount());
        backupModel.setRemoveInactiveLogs(backup.isRemoveInactiveLogs());
        backupModel.setGenerateMaps(backup.isGenerateMaps());
        backupModel.setIncludeDatabaseLogins(backup.isIncludeDatabaseLogins());
        backupModel.setGenerateChecksums(backup.isGenerateChecksums());
        backupModel.setIgnoreChecksumErrors(backup.isIgnoreChecksumErrors());
        backupModel.setReadWriteFileGroups(backup.isReadWriteFileGroups());
        backupModel.setNotificationList(backup.getNotificationList());
        backupModel.setEmails(backup.getEmails());
        backupModel.setHightLevel(backup.getHightLevel());
        backupModel.setLowLevel(backup.getLowLevel());
        backupModel.setAzureSettings(backup.getAzureSettings());
        // The general encryption value is also copied into the BAK-specific slot for BAK backups
        // and into the other slot for any other file type.
        if (backup.getBackupFileType() == BackupFileType.BAK) {
            backupModel.setBakEncryption(backup.getEncryption());
        } else {
            backupModel.setSafeEncryption(backup.getEncryption());
        }

        // Refreshes the radio group and both listboxes from the updated model.
        binder.loadComponent(databasesTypeRadioGroup);
        binder.loadComponent(systemDatabasesListbox);
        binder.loadComponent(userDatabasesListbox);
    }


    /**
     * Changes the given rows in place. Rows in none of the four states keep their display name and
     * disabled flag as they came. A database that is both read-only and offline ends as "name
     * (Offline)" and is disabled.
     */
    private void setDbsAvailableStatuses(List<FullDatabaseInfo> allDatabases) {
        for (FullDatabaseInfo database : allDatabases) {
            if (database.isLoading()) {
                database.setDatabaseShowName(database.getDatabaseName() + IS_LOADING_DB);
                database.setDisabledForBackup(NOT_AVAILABLE_FOR_BACKUP);
            }

            if (database.isRecovering()) {
                database.setDatabaseShowName(database.getDatabaseName() + IS_RECOVERING_DB);
                database.setDisabledForBackup(NOT_AVAILABLE_FOR_BACKUP);
            }
            if (database.isReadOnly()) {
                database.setDatabaseShowName(database.getDatabaseName() + IS_READ_ONLY_DB);
                database.setDisabledForBackup(NOT_AVAILABLE_FOR_BACKUP);
            }
            if (database.isOffline()) {
                database.setDatabaseShowName(database.getDatabaseName() + IS_OFFLINE_DB);
                database.setDisabledForBackup(NOT_AVAILABLE_FOR_BACKUP);
            }
        }
    }

    /**
     * Runs from a field initializer. If the service fails, the stack trace is printed and an empty
     * list is returned, so the combobox is empty. Only enabled instances are kept.
     */
    private List<ManagedInstance> getInstances() {
        List<ManagedInstance> instancesList = new ArrayList<>();
        List<ManagedInstance> availableInstances = new ArrayList<>();
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        for (ManagedInstance managedInstance : instancesList) {
            if (managedInstance.isEnabled()) {
                availableInstances.add(managedInstance);
            }
        }
        return availableInstances;
    }


    /**
     * Bound under "browseButtonDisabled" by onChangeBrowseInstance after each instance change.
     */
    private boolean isBrowseButtonDisabled() {
        // disabled if no selected instance or selected instance is not local
        return selectedInstance == null || !selectedInstance.isLocal();

    }
}
