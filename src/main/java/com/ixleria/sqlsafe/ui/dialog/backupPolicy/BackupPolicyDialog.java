/*
 * View model of the seven-step backup policy wizard, built on AbstractWizardViewModel. The static
 * show methods pack the policy id, listener, wizard type, guest flag and an optional list of
 * preselected instances or databases into an argument map, then open ZUL_URL. createSaveEntity
 * loads an existing policy or a default one. onAfterCreateEntity reads the preselection list and
 * fills the entity's selected instances, fetching instance and database details from the services.
 * doSave normalizes the notification settings, then edits or saves the policy depending on the
 * wizard type, and opens the task dialog with the returned guid.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.DailyFrequencyTimeUnit;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.dialog.PolicyWizardTasksViewModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardStepManager;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;

/**
 * <pre>
 * The View Model of the wizard for backup policy
 * </pre>
 */
@Init (superclass = true)
@AfterCompose (superclass = true)
public class BackupPolicyDialog extends AbstractWizardViewModel<BackupPolicyModel> {

	// Page opened by every show method in this class.
	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/backupPolicyDialog.zul";

	public static final String INSTANCE_ID_ARG = "instance-id-arg";
	public static final String DATABASE_ID_ARG = "database-id-arg";
    // Argument key holding a List of SelectionInstanceDatabaseInfo, read by onAfterCreateEntity.
    public static final String SELECTION_INSTANCE_DATABASE_ARG = "selection-instance-database-info-arg";

    private boolean nativeBackupType;

    // Only "edit" and "copy" with a non-null name put that name (plus a trailing space) in the
    // title; everything else gets the create title, e.g. type "copy" with a null name.
    @Override
    public String getTitle () {
        if ((getTypeOfWizard() != null && getWizardEntity() != null) && (getWizardEntity().getName() != null)) {
            if (getTypeOfWizard().equals("edit")) {
                return ELFunctions.getLabelWithParams("Labels.sql-safe.backup-policy.title", ELFunctions.getLabel("Labels.sql-safe.edit"), getWizardEntity().getName() + " ");
            }
            if (getTypeOfWizard().equals("copy")) {
                return ELFunctions.getLabelWithParams("Labels.sql-safe.backup-policy.title", ELFunctions.getLabel("Labels.sql-safe.copy"), getWizardEntity().getName() + " ");
            }
        }

        return ELFunctions.getLabelWithParams("Labels.sql-safe.backup-policy.title", ELFunctions.getLabel("Labels.sql-safe.create"), "");
    }

    public boolean isNativeBackupType() {
        return nativeBackupType;
    }

    public void setNativeBackupType(boolean nativeBackupType) {
        this.nativeBackupType = nativeBackupType;
    }

    @SuppressWarnings ("unchecked")
    @Override
    protected void onAfterCreateEntity () {
        HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();

        // Without the selection key, the entity keeps whatever selection it was created with.
        if (args.containsKey(SELECTION_INSTANCE_DATABASE_ARG)) {
            List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList = (List<SelectionInstanceDatabaseInfo>) args.get(SELECTION_INSTANCE_DATABASE_ARG);
            // The mode is chosen from the first element only: a null database id there treats
            // every entry as a whole instance, otherwise every entry as a database; both ifs test
            // the same element, so exactly one branch runs. An empty list makes get(0) throw
            // IndexOutOfBoundsException.
            if (selectionInstanceDatabaseInfoList.get(0).getDatabaseId() == null) {
                for (SelectionInstanceDatabaseInfo selectionInstanceDatabaseInfo : selectionInstanceDatabaseInfoList) {
                    initializeWizardWithSelectedInstances(selectionInstanceDatabaseInfo.getInstanceId());
                }
            }
            if (selectionInstanceDatabaseInfoList.get(0).getDatabaseId() != null) {
                for (SelectionInstanceDatabaseInfo selectionInstanceDatabaseInfo : selectionInstanceDatabaseInfoList) {
                    initializeWizardWithSelectedDatabases(selectionInstanceDatabaseInfo.getInstanceId(), selectionInstanceDatabaseInfo.getDatabaseId());
                }
            }
        }
    }

    private void initializeWizardWithSelectedInstances (Long instanceId) {
        initializeWizardWithSelectedData(instanceId, null);
    }

    private void initializeWizardWithSelectedDatabases (Long instanceId, Long databaseId) {
        initializeWizardWithSelectedData(instanceId, databaseId);
    }

    // Merges one instance or database into the entity's selection, so repeated calls build up the
    // list.
    private void initializeWizardWithSelectedData (Long instanceId, Long databaseId) {
        SelectedInstance newInstance = initializeSelectedInstance(instanceId, databaseId);
        // initializeSelectedInstance never returns null; if the lookup fails it returns an empty
        // SelectedInstance, which is still added.
        if (newInstance != null) {
            List<SelectedInstance> alreadyExistedInstances = new ArrayList<>();
            if (getWizardEntity().getSelectedInstances() != null) {
                // Copying into a new ArrayList keeps add working even when the current list came
                // from Arrays.asList, which is fixed-size.
                alreadyExistedInstances.addAll(getWizardEntity().getSelectedInstances());
            }
            if ((alreadyExistedInstances != null) && !alreadyExistedInstances.isEmpty()) {
                for (SelectedInstance existedInstance : alreadyExistedInstances) {
                    if (existedInstance.getInstanceId() == instanceId) {
                        // An instance that is already selected switches to specific-database mode
                        // before its databases are searched.
                        existedInstance.setDatabaseSelectionMode(DatabaseType.SPECIFIC_DATABASES.getId());
                        List<FullDatabaseInfo> databases = existedInstance.getSelectedDatabases();
                        for (FullDatabaseInfo database : databases) {
                            if (database.getDatabaseId() == databaseId) {
                                database.setIsIncluded(true);
                                existedInstance.setSelectedDatabases(databases);
                                getWizardEntity().setSelectedInstances(alreadyExistedInstances);
                                // A matching database ends the merge, with the existing instance
                                // updated in place and no new entry added.
                                return;
                            }
                        }
                    }
                }
                // Reached when no selected instance has a database with this id, for example a
                // second whole-instance pass, so the new instance is appended as a separate entry.
                alreadyExistedInstances.add(newInstance);
                getWizardEntity().setSelectedInstances(alreadyExistedInstances);
            } else {
                // The first selection becomes a one-element fixed-size list.
                getWizardEntity().setSelectedInstances(Arrays.asList(newInstance));
            }
        }
    }

    // Fills a SelectedInstance from the first managed instance matching the "InstanceId" filter;
    // on a ServiceException an error box is shown and the object comes back without instance data.
    private SelectedInstance initializeSelectedInstance (Long instanceId, Long databaseId) {
        SelectedInstance selectedInstance = new SelectedInstance();
        Map<String, Object> filterRequest = new HashMap<String, Object>();
        filterRequest.put("InstanceId", instanceId);
        List<ManagedInstance> instancesList = null;
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getInstancesService().getManagedInstances(filterRequest);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instance");
        }
        if (instancesList != null && !instancesList.isEmpty()) {
            ManagedInstance managedInstance = instancesList.get(0);
            selectedInstance.setInstanceId(managedInstance.getInstanceId());
            selectedInstance.setInstanceName(managedInstance.getName());
            selectedInstance.setSqlServerVersion(managedInstance.getSqlServerVersion());
            // Specific-database mode is set for both whole-instance and single-database
            // selections.
            selectedInstance.setDatabaseSelectionMode(DatabaseType.SPECIFIC_DATABASES.getId());
            selectedInstance.setBackupAgentCurrentVersion(managedInstance.getBackupAgentCurrentVersion());

            if (databaseId == null) {
                // A whole instance gets all its databases with their included flags as the service
                // returned them.
                selectedInstance.setSelectedDatabases(getAllDatabases(instanceId));
            } else {
                selectedInstance.setSelectedDatabases(initializeSelectedDatabases(instanceId, databaseId));
            }
        }

        return selectedInstance;
    }

    // Marks only the first database whose id matches; when none matches, the full list is returned
    // unchanged.
    private List<FullDatabaseInfo> initializeSelectedDatabases (Long instanceId, Long databaseId) {
        List<FullDatabaseInfo> databases = getAllDatabases(instanceId);
        for (FullDatabaseInfo database : databases) {
            if (database.getDatabaseId() == databaseId) {
                database.setIsIncluded(true);
                break;
            }
        }
        return databases;
    }

    // Returns an empty list when the service fails, after showing an error box.
    private List<FullDatabaseInfo> getAllDatabases (Long instanceId) {
        List<FullDatabaseInfo> databaseList = new ArrayList<>();
        try {
            // The service takes an int, so the Long id is narrowed with intValue.
            databaseList = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(instanceId.intValue());
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
        }

        return databaseList;
    }

	// Starts from the general default schedule and switches it to one run per day, with hours as
	// the timeframe unit.
	public static Schedule createDefaultSchedule() {
	    Schedule schedule = Schedule.createDefaultSchedule();
        schedule.getScheduleFrequency().setOncePerDay(true);
        schedule.getScheduleFrequency().setTimesPerDay(1);
        schedule.getScheduleFrequency().setTimesPerDayTimeframe(DailyFrequencyTimeUnit.HOURS.getId());
        return schedule;
    }

    // Editable wizards load the stored policy by the wizard entity id; others start from the
    // service's default policy with the full-backup schedule replaced by createDefaultSchedule.
    // Both get the default user response. A ServiceException shows an error box and yields null.
    protected BackupPolicyModel createSaveEntity(){
        try {
            BackupPolicyModel model;
            if(isEditable()){
                model = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getBackupPolicy(getWizardEntityId());
            }else{
                model = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getDefaultBackupPolicy();
                model.getFullBackupOptions().setSchedule(createDefaultSchedule());
            }
            model.setUserResponse(PolicyUserResponse.getDefaultUserResponse());
            return model;
        } catch ( ServiceException e ) {
            e.printStackTrace();
            WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
        }

        return null;
    }

	// Registers the steps in sequence: general, membership, options, locations, schedules,
	// notifications, summary.
	@Override
	public void registerSteps(WizardStepManager stepManager) {
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyGeneralView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyMembershipView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyOptionsView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySchedulesView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyNotificationsView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySummaryView.zul");
	}

	@Override
	protected void doSave(BackupPolicyModel wizardSaveModel) {
        try {
            // With no status codes selected, the notification frequency is reset to 0.
            if (wizardSaveModel.getNotifications().getStatusCodes().isEmpty()) {
                wizardSaveModel.getNotifications().setFrequency(0);
            }
            // A null email set is replaced by an empty one before the model is sent to the
            // service.
            if (wizardSaveModel.getNotifications().getEmails() == null) {
                wizardSaveModel.getNotifications().setEmails(new HashSet<String>());
            }

            String resultGuid;
            // "edit" updates the stored policy and "create" saves a new one; any other type, such
            // as "copy" or none, clears the id first so the copy is saved as a new policy.
            if ("edit".equals(getTypeOfWizard())) {
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().editBackupPolicy(wizardSaveModel);
            } else if ("create".equals(getTypeOfWizard())) {
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveBackupPolicy(wizardSaveModel);
            } else {
                wizardSaveModel.resetID();
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveBackupPolicy(wizardSaveModel);
            }
            // The guid returned by either service call identifies the tasks shown in the follow-up
            // dialog.
            PolicyWizardTasksViewModel.showPolicyWizardTasksDialog(resultGuid);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-save-backup-policy");
        }
	}

	// New policies disable every tab after the active one, while editable ones mark those tabs
	// completed.
	@Override
	protected void doAfterCompose() {
		super.doAfterCompose();

		if( !isEditable() ) {
			getTabManager().markAllDisabledAfterActive();
		} else {
			getTabManager().markAllCompletedAfterActive();
		}
	}

	// Opens the wizard for an existing or new policy with no preselection.
	public static void show(Long policyId, WizardListener listener, String typeOfWizard){

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("wizard-entity-id-arg", policyId);
		args.put("listener_arg", listener);
		args.put("show-properties-for-guest-arg", false);
		args.put("type-of-wizard-arg", typeOfWizard);

		showWizard(ZUL_URL, args);
	}

	// Wraps one instance and database pair, widened to long, in a one-element selection list.
	public static void showWithDbSelection(Long policyId, WizardListener listener, int instanceId, int databaseId,
            String typeOfWizard) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("wizard-entity-id-arg", policyId);
		args.put("show-properties-for-guest-arg", false);
		args.put("listener_arg", listener);
		args.put(SELECTION_INSTANCE_DATABASE_ARG, Arrays
                .asList(new SelectionInstanceDatabaseInfo((long)instanceId, (long)databaseId)));
		args.put("type-of-wizard-arg", typeOfWizard);

		showWizard(ZUL_URL, args);
	}

    // Same as the overload above, with no policy id.
    public static void showWithDbSelection(WizardListener listener, int instanceId, int databaseId, String typeOfWizard) {
        showWithDbSelection(null, listener, instanceId, databaseId, typeOfWizard);
	}

    // Also asks for the summary step; the guest flag is true when SessionUtil.canAccess() returns
    // false.
    public static void showSummaryStep (Long policyId, WizardListener listener, String typeOfWizard) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("wizard-entity-id-arg", policyId);
        args.put("listener_arg", listener);
        args.put("show-summary-step-arg", true);
        args.put("show-properties-for-guest-arg", !SessionUtil.canAccess());
        args.put("type-of-wizard-arg", typeOfWizard);
        showWizard(ZUL_URL, args);
    }

    // Both this and the next method delegate to showWithDataSelection; instance or database mode
    // is chosen later from the first entry's database id.
    public static void showWithInstancesSelection (List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList) {
        showWithDataSelection(selectionInstanceDatabaseInfoList);
    }

    public static void showWithDatabasesSelection (List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList) {
        showWithDataSelection(selectionInstanceDatabaseInfoList);
    }

    // Opens the wizard with no entity id, no listener and the selection list; no wizard type entry
    // is put in the map.
    public static void showWithDataSelection (List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("wizard-entity-id-arg", null);
        args.put("show-properties-for-guest-arg", false);
        args.put("listener_arg", null);
        args.put(SELECTION_INSTANCE_DATABASE_ARG, selectionInstanceDatabaseInfoList);
        showWizard(ZUL_URL, args);
    }
}
