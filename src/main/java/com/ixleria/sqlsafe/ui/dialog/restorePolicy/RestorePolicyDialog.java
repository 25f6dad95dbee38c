/*
 * Runs a five-step wizard that creates, edits or copies a restore policy. The static show methods
 * pack the entity id, listener, wizard type and optional instance and database ids into arguments
 * for showWizard, and onBeforeInit reads the selection ids back from the current execution.
 * createSaveEntity either loads the existing policy from the policies service, when the wizard is
 * editable, or builds a new one filled with defaults. doSave then picks edit or save from the
 * wizard type and opens the tasks dialog with the returned GUID.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy;

import com.ixleria.sqlsafe.data.AutoResiliencySettings;
import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.PolicySource;
import com.ixleria.sqlsafe.data.PolicyTarget;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.dialog.PolicyWizardTasksViewModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps.RestorePolicyGeneralStepViewModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps.RestorePolicyTargetStepViewModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardStepManager;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;

@Init(superclass = true)
@AfterCompose(superclass = true)
public class RestorePolicyDialog extends AbstractWizardViewModel<RestorePolicyModel> {

	/**
	 * The "~./" prefix makes ZK resolve this page from the class path.
	 */
	private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/restorePolicyDialog.zul";
	/**
	 * Written into both GUID fields of a new policy and back into policyGuid by
	 * RestorePolicyModel.resetID.
	 */
	public static final String DEFAULT_GUID_VALUE = "00000000-0000-0000-0000-000000000000";
	/**
	 * Argument keys shared by showWithDbSelection, which writes them, and
	 * extractSelectionInfoFromArgs, which reads them.
	 */
	public static final String INSTANCE_ID_ARG = "instance-id-arg";
	public static final String DATABASE_ID_ARG = "database-id-arg";

	/**
	 * Both stay null unless the wizard was opened with these keys, as showWithDbSelection does.
	 */
	private Integer instanceIdForSelection = null;
	private Long databaseIdForSelection = null;

	public Integer getInstanceIdForSelection() {
		return instanceIdForSelection;
	}

	public Long getDatabaseIdForSelection() {
		return databaseIdForSelection;
	}
	

	/**
	 * For example, type "edit" with name "Nightly" fills the title label with the edit label and
	 * "Nightly " (note the trailing space); any other type, a missing entity or a missing name
	 * falls through to the create label with an empty name.
	 */
	@Override
	public String getTitle() {

		if (getTypeOfWizard() != null && getWizardEntity() != null && getWizardEntity().getName() != null) {
			if (getTypeOfWizard().equals("edit")) {
				return ELFunctions.getLabelWithParams("Labels.sql-safe.restore-policy.title",
						ELFunctions.getLabel("Labels.sql-safe.edit"), getWizardEntity().getName() + " ");
			} else if (getTypeOfWizard().equals("copy")) {
				return ELFunctions.getLabelWithParams("Labels.sql-safe.restore-policy.title",
						ELFunctions.getLabel("Labels.sql-safe.copy"), getWizardEntity().getName() + " ");
			}
		}
		return ELFunctions.getLabelWithParams("Labels.sql-safe.restore-policy.title",
				ELFunctions.getLabel("Labels.sql-safe.create"), "");
	}

	private PolicyTarget createTarget() {
		PolicyTarget policyTarget = new PolicyTarget();

		// New targets start with the database state id of ACCESSIBLE_BUT_READ_ONLY.
		policyTarget.setDbState(RestorePolicyTargetStepViewModel.DatabaseState.ACCESSIBLE_BUT_READ_ONLY.getId());

		return policyTarget;
	}

	private PolicySource createSource() {
		PolicySource policySource = new PolicySource();

		// New sources start with the backup agent account switched on.
		policySource.setUseBackupAgentAccount(true);

		return policySource;
	}

	/**
	 * Builds the default policy for a new wizard run; it is used only when the wizard is not
	 * editable.
	 */
	private RestorePolicyModel createEntity() {
		RestorePolicyModel restorePolicyModel = new RestorePolicyModel();

		restorePolicyModel
				.setActionTypeIndex(RestorePolicyGeneralStepViewModel.ActionOption.SERVER_AGENT.getId());

		Schedule restoreSchedule = Schedule.createDefaultSchedule();
		// The default schedule is changed to run once per day.
		restoreSchedule.getScheduleFrequency().setOncePerDay(true);

		restorePolicyModel.setRestoreSchedule(restoreSchedule);
		restorePolicyModel.setSource(createSource());
		restorePolicyModel.setTarget(createTarget());

		// This must come after setSource, because it goes through getSource() and would hit a null
		// source if the order were swapped.
		restorePolicyModel.getSource().setAutoResiliencySettings(AutoResiliencySettings.createDefault());
		// The default user response is set here on new policies and also on loaded policies in
		// createSaveEntity.
		restorePolicyModel.setUserResponse(PolicyUserResponse.getDefaultUserResponse());

		// by default set EVERY_TIME as frequency
		Notifications notifications = new Notifications();
		notifications.setFrequency(NotifyFrequency.EVERY_TIME.getId());
		restorePolicyModel.setNotifications(notifications);

		restorePolicyModel.setPolicyGuid(DEFAULT_GUID_VALUE);
		restorePolicyModel.setJobGuid(DEFAULT_GUID_VALUE);

		restorePolicyModel.setEnable(true);
		restorePolicyModel.setDescription("");

		restorePolicyModel.setBackupFileType(BackupFileType.SAFE);

		return restorePolicyModel;
	}

	/**
	 * In editable mode the policy is fetched by getWizardEntityId(), its user response is reset to
	 * the default, and missing notifications are replaced. If the service throws, an error box is
	 * shown and null is returned instead of a policy.
	 */
	@Override
	protected RestorePolicyModel createSaveEntity() {
		if (isEditable()) {
			try {
				RestorePolicyModel restorePolicy;

				restorePolicy = ServiceFactoryProducer.getServiceFactory().getPoliciesService()
						.getRestorePolicy(getWizardEntityId());

				restorePolicy.setUserResponse(PolicyUserResponse.getDefaultUserResponse());
				if (restorePolicy.getNotifications() == null) {
					// The replacement has an empty status-code list, so doSave later sets its
					// frequency to 0 even though it starts as EVERY_TIME.
					restorePolicy.setNotifications(createEmptyNotificationsObject());
				}
				return restorePolicy;
			} catch (ServiceException ex) {
				// Only the message of the caught exception is carried into the new
				// ServiceException shown to the user.
				WebUtil.showErrorBox(new ServiceException(ex.getMessage()), "Labels.sql-safe.policies.cant-get");
				return null;
			}
		}
		return createEntity();
	}

	private Notifications createEmptyNotificationsObject() {
		Notifications notifications = new Notifications();

		notifications.setFrequency(NotifyFrequency.EVERY_TIME.getId());
		notifications.setEmails(new HashSet<String>());
		notifications.setStatusCodes(new ArrayList<Integer>());

		return notifications;
	}

	/**
	 * Steps are registered in this order: general, source, target, notifications and summary.
	 */
	@Override
	public void registerSteps(WizardStepManager stepManager) {
		stepManager.registerStep("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyGeneralView.zul");
		stepManager.registerStep("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySourceView.zul");
		stepManager.registerStep("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyTargetView.zul");
		stepManager.registerStep("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyNotificationsView.zul");
		stepManager.registerStep("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySummaryView.zul");
	}

	@Override
	protected void doSave(RestorePolicyModel wizardSaveModel) {
		try {
			
			// A policy with no selected status codes is saved with notification frequency 0,
			// whatever frequency was chosen.
			if (wizardSaveModel.getNotifications().getStatusCodes().isEmpty()) {
				wizardSaveModel.getNotifications().setFrequency(0);
			}			
			String resultGuid;
			// "edit" updates the stored policy and "create" saves a new one. Every other value,
			// including "copy" and the null type that show() passes, clears the id and GUID
			// through resetID first, so the save makes a new policy and does not overwrite the one
			// it came from.
			if ("edit".equals(this.getTypeOfWizard())) {
				resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().editRestorePolicy(wizardSaveModel);
			} else if("create".equals(this.getTypeOfWizard())) {
				resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveRestorePolicy(wizardSaveModel);
			} else {// anything else is saved as a new policy
				wizardSaveModel.resetID();
				resultGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService().saveRestorePolicy(wizardSaveModel);
			}
			// Whichever branch ran, its returned GUID is handed to the tasks dialog; after a
			// ServiceException this step is skipped.
			PolicyWizardTasksViewModel.showPolicyWizardTasksDialog(resultGuid);
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Messages.sql-safe.error-message.failed-to-save-restore-shipping-policy");
        }
	}

	@Override
	protected void onBeforeInit() {
		super.onBeforeInit();
		// Copies the optional selection ids from the opening arguments into fields during init, so
		// the getters can return them while the wizard is open.
		extractSelectionInfoFromArgs();
	}

	@Override
	protected void doAfterCompose() {
		super.doAfterCompose();

		// isEditable also decides whether createSaveEntity loads an existing policy. New policies
		// get the tabs after the active one marked disabled, and loaded ones get them marked
		// completed.
		if (!isEditable()) {
			getTabManager().markAllDisabledAfterActive();
		} else {
			getTabManager().markAllCompletedAfterActive();
		}
	}

	private void extractSelectionInfoFromArgs() {
		// Assumes the execution argument map is a HashMap. Values are cast straight to Integer and
		// Long, so other types throw ClassCastException, while absent keys simply give null.
		HashMap<String, Object> args = (HashMap) Executions.getCurrent().getArg();
		instanceIdForSelection = (Integer) args.get(INSTANCE_ID_ARG);
		databaseIdForSelection = (Long) args.get(DATABASE_ID_ARG);
	}
	
    /**
     * No entity id, no listener and a null type, so doSave takes its final branch and saves a new
     * policy.
     */
    public static void show() {
        show(null, null, null);
    }

    public static void show(Long policyId, WizardListener listener, String typeOfWizard) {
        Map<String, Object> args = new HashMap<>();
        args.put("wizard-entity-id-arg", policyId);
        args.put("listener_arg", listener);
        // Guest-only properties are hidden here, while showSummaryStep shows them when
        // SessionUtil.canAccess() is false.
        args.put("show-properties-for-guest-arg", false);
        args.put("type-of-wizard-arg", typeOfWizard);
        showWizard(ZUL_URL, args);
    }
    
    public static void showSummaryStep(Long policyId, WizardListener listener, String typeOfWizard) {
        Map<String, Object> args = new HashMap<>();
        args.put("wizard-entity-id-arg", policyId);
        args.put("listener_arg", listener);
        args.put("show-properties-for-guest-arg", !SessionUtil.canAccess());
        // Asks the wizard to open on the summary step rather than the first step.
        args.put("show-summary-step-arg", true);
        args.put("type-of-wizard-arg", typeOfWizard);
        showWizard(ZUL_URL, args);
    }

	/**
	 * Puts no type-of-wizard argument, only the ids that extractSelectionInfoFromArgs later reads
	 * back.
	 */
	public static void showWithDbSelection(Integer instanceId, Long dbId, WizardListener listener) {
		Map<String, Object> args = new HashMap<>();

		args.put(INSTANCE_ID_ARG, instanceId);
		args.put(DATABASE_ID_ARG, dbId);
		args.put("listener_arg", listener);
		args.put("show-properties-for-guest-arg", false);

		showWizard(ZUL_URL, args);
	}
}
