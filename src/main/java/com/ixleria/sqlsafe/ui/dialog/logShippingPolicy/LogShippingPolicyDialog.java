/*
 * Drives a six-step log shipping policy wizard: the static show methods open the same ZUL page
 * with different argument maps, onBeforeInit reads any preselected instance and primary database
 * from those arguments, and createSaveEntity either loads the stored policy or builds one filled
 * with defaults. doSave sends the finished model to the policies service and opens the tasks
 * dialog with the returned GUID. The wizard type string steers both the title and the save path:
 * "edit" updates, "create" saves, and any other value resets the identity before saving as new.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy;

import com.ixleria.sqlsafe.data.GracePeriod;
import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.SecondaryDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.enumerations.TimeMeasurement;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.dialog.PolicyWizardTasksViewModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardStepManager;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;

/**
 * Log shipping policy dialog view model.
 */
@Init(superclass = true)
@AfterCompose(superclass = true)
public class LogShippingPolicyDialog extends AbstractWizardViewModel<LogShippingPolicyModel> {
    private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/logShippingPolicyDialog.zul";
    /**
     * Used for both the remove-old-files and the remove-old-mirror periods of a new policy, each
     * with a DAY time frame, so both default to 3 days.
     */
    private static final int OLD_FILES_AGE = 3;
    /**
     * Backup grace period value for a new policy; no time frame is set for it here, unlike the two
     * removal periods.
     */
    private static final int BACKUP_LOG_TIME = 15;
    /**
     * Restore grace period value for a new policy; like the backup period, it gets no explicit
     * time frame.
     */
    private static final int SECONDARY_DATA_LOG_TIME = 45;

    /**
     * Keys shared by showWithDbSelection, which puts them into the launch map, and
     * extractSelectionInfoFromArgs, which reads them back.
     */
    public static final String INSTANCE_ID_ARG = "instance-id-arg";
    public static final String PRIMARY_DB_ARG = "primary-db-arg";

    /**
     * Both stay null unless the wizard was opened through showWithDbSelection, because the other
     * show methods never put these keys and a HashMap lookup of a missing key yields null.
     */
    private Integer instanceIdForSelection = null;
    private FullDatabaseInfo primaryDBForSelection = null;

    public Integer getInstanceIdForSelection() {
        return instanceIdForSelection;
    }

    public FullDatabaseInfo getPrimaryDBForSelection() {
        return primaryDBForSelection;
    }

    /**
     * The cast to HashMap matches the maps built by the show methods; each value is cast to the
     * type that showWithDbSelection stored under its key.
     */
    private void extractSelectionInfoFromArgs() {
        HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
        instanceIdForSelection = (Integer) args.get(INSTANCE_ID_ARG);
        this.primaryDBForSelection = (FullDatabaseInfo) args.get(PRIMARY_DB_ARG);
    }

    @Override
    protected void onBeforeInit() {
        // The superclass setup runs first, and the selection fields are filled from the launch
        // arguments only after it.
        super.onBeforeInit();
        extractSelectionInfoFromArgs();
    }

    @Override
    public String getTitle() {
        // The Edit or Copy label with the entity name plus a trailing space is used only when the
        // type matches and the entity has a name; every other case, including a null type, uses
        // the Create label with an empty name. Example: type "copy" with name "Nightly" fills the
        // title with the Copy label and "Nightly ".
        if (getTypeOfWizard() != null) {
            if (getWizardEntity() != null && getWizardEntity().getName() != null && getTypeOfWizard().equals("edit"))
                return ELFunctions.getLabelWithParams("Labels.sql-safe.log-shipping-policy.title", ELFunctions.getLabel("Labels.sql-safe.edit"), getWizardEntity().getName() + " ");
            if (getWizardEntity() != null && getWizardEntity().getName() != null && getTypeOfWizard().equals("copy"))
                return ELFunctions.getLabelWithParams("Labels.sql-safe.log-shipping-policy.title", ELFunctions.getLabel("Labels.sql-safe.copy"), getWizardEntity().getName() + " ");
            return ELFunctions.getLabelWithParams("Labels.sql-safe.log-shipping-policy.title", ELFunctions.getLabel("Labels.sql-safe.create"), "");
        } else
            return ELFunctions.getLabelWithParams("Labels.sql-safe.log-shipping-policy.title", ELFunctions.getLabel("Labels.sql-safe.create"), "");
    }

    @Override
    protected LogShippingPolicyModel createSaveEntity() {
        // When editable, the stored policy is fetched by the wizard entity id, its server name is
        // looked up through its server id, and its user response is replaced with the default; a
        // service failure shows an error box and returns null. Otherwise a new entity with
        // defaults is returned.
        if (isEditable()) {
            try {
                LogShippingPolicyModel policy = (ServiceFactoryProducer.getServiceFactory()).getPoliciesService().getLogShippingPolicy(getWizardEntityId());
                policy.setServerName(ServiceFactoryProducer.getServiceFactory().getAddInstanceService().getInstanceById(policy.getServerId()).getInstanceName());
                policy.setPolicyUserResponse(PolicyUserResponse.getDefaultUserResponse());
                return policy;
            } catch (ServiceException e) {
                WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
                return null;
            }
        }
        return this.getEmptyLogShippingEntity();
    }

    @Override
    public void registerSteps(WizardStepManager stepManager) {
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyGeneralView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyPrimaryView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyLocationView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySecondaryView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyNotificationsView.zul");
        stepManager.registerStep("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySummaryView.zul");
    }

    @Override
    protected void doAfterCompose() {
        super.doAfterCompose();
        // Tabs after the active one are marked disabled for a non-editable wizard and completed
        // for an editable one.
        if(!isEditable()) {
            this.getTabManager().markAllDisabledAfterActive();
        } else {
            this.getTabManager().markAllCompletedAfterActive();
        }

    }

    @Override
    protected void doSave(LogShippingPolicyModel wizardSaveModel) {
        try {
            // With no status codes selected, the notification frequency is forced to 0 before the
            // model is sent.
            if (wizardSaveModel.getNotifications().getStatusCodes().isEmpty())
                wizardSaveModel.getNotifications().setFrequency(0);
            String resultGuid;
            // Only the exact strings "edit" and "create" pick those calls; any other type, such as
            // "copy", calls resetID first so the copy is saved without the source policy's id and
            // GUID.
            if("edit".equals(getTypeOfWizard())) {
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().editLogShippingPolicy(wizardSaveModel);
            } else if("create".equals(getTypeOfWizard())) {
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveLogShippingPolicy(wizardSaveModel);
            } else {
                wizardSaveModel.resetID();
                resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveLogShippingPolicy(wizardSaveModel);
            }
            // Reached only when the service call returned; on a ServiceException the error box
            // appears instead and no tasks dialog opens.
            PolicyWizardTasksViewModel.showPolicyWizardTasksDialog(resultGuid);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-save-log-shipping-policy");
        }
    }

    /**
     * Opens the wizard for the given policy id and wizard type, with guest properties turned off.
     */
    public static void show(Long policyId, AbstractWizardViewModel.WizardListener listener, String typeOfWizard) {
        Map<String, Object> args = new HashMap<>();
        args.put("wizard-entity-id-arg", policyId);
        args.put("listener_arg", listener);
        args.put("show-properties-for-guest-arg", false);
        args.put("type-of-wizard-arg", typeOfWizard);
        showWizard(ZUL_URL, args);
    }

    /**
     * Opens the wizard with a preselected instance and primary database; neither an entity id nor
     * a wizard type key is put into the map.
     */
    public static void showWithDbSelection(Integer instanceId, FullDatabaseInfo primaryDB, AbstractWizardViewModel.WizardListener listener) {
        Map<String, Object> args = new HashMap<>();
        args.put(INSTANCE_ID_ARG, instanceId);
        args.put(PRIMARY_DB_ARG, primaryDB);
        args.put("listener_arg", listener);
        args.put("show-properties-for-guest-arg", false);
        showWizard(ZUL_URL, args);
    }

    /**
     * Sets the summary-step flag and shows guest properties exactly when SessionUtil.canAccess()
     * returns false.
     */
    public static void showSummaryStep(Long policyId, AbstractWizardViewModel.WizardListener listener, String typeOfWizard) {
        Map<String, Object> args = new HashMap<>();
        args.put("wizard-entity-id-arg", policyId);
        args.put("listener_arg", listener);
        args.put("show-properties-for-guest-arg", !SessionUtil.canAccess());
        args.put("show-summary-step-arg", true);
        args.put("type-of-wizard-arg", typeOfWizard);
        showWizard(ZUL_URL, args);
    }


    /**
     * Creates every nested object the steps edit, so none of them starts null: both grace periods,
     * the location with its two removal periods, the default schedule and the notifications set to
     * EVERY_TIME. The secondary database list starts empty rather than null.
     */
    private LogShippingPolicyModel getEmptyLogShippingEntity() {
        LogShippingPolicyModel policyModel = new LogShippingPolicyModel();
        GracePeriod backupGracePeriod = new GracePeriod();
        backupGracePeriod.setValue(BACKUP_LOG_TIME);
        GracePeriod restoreGracePeriod = new GracePeriod();
        restoreGracePeriod.setValue(SECONDARY_DATA_LOG_TIME);
        policyModel.setBackupGracePeriod(backupGracePeriod);
        policyModel.setRestoreGracePeriod(restoreGracePeriod);

        PolicyLocation policyLocation = new PolicyLocation();
        policyLocation.setUseBackupAgentAccount(false);
        GracePeriod removeOldFiles = new GracePeriod();
        removeOldFiles.setValue(OLD_FILES_AGE);
        removeOldFiles.setTimeFrame(TimeMeasurement.DAY.getId());
        policyLocation.setRemoveOldFiles(removeOldFiles);
        GracePeriod removeOldMirrors = new GracePeriod();
        removeOldMirrors.setValue(OLD_FILES_AGE);
        removeOldMirrors.setTimeFrame(TimeMeasurement.DAY.getId());
        policyLocation.setRemoveOldMirror(removeOldMirrors);
        policyModel.setPolicyLocation(policyLocation);

        List<SecondaryDatabase> secondaryDatabases = new ArrayList<>();
        policyModel.setSecondaryDatabases(secondaryDatabases);

        policyModel.setSchedule(Schedule.createDefaultSchedule());
        Notifications notifications = new Notifications();
        notifications.setFrequency(NotifyFrequency.EVERY_TIME.getId());
        policyModel.setNotifications(notifications);
        policyModel.setPolicyUserResponse(PolicyUserResponse.getDefaultUserResponse());
        policyModel.setEnabled(true);
        // The same GUID string that resetID writes, so new and copied policies reach the service
        // with the same value.
        policyModel.setPolicyGuid("00000000-0000-0000-0000-000000000000");
        return policyModel;
    }

}
