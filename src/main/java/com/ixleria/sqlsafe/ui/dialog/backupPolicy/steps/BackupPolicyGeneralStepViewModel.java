/*
 * Drives the first, general step of the backup policy wizard, holding the name, description,
 * backup file type and action choice. When the step is shown it loads the action index and backup
 * type from the shared model. It may jump straight to the summary step, and it enables or disables
 * the locations step according to the action. Changes to the action and backup type go back to the
 * model or the save button as they happen. isValid checks the name locally and then through the
 * policies service, and onBeforeNext copies the pending action and delete-jobs choice into the
 * model before moving on.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.sqlsafe.data.ValidationResult;
import com.ixleria.sqlsafe.data.policies.PolicyNameCheck;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class BackupPolicyGeneralStepViewModel extends BackupPolicyAbstractBaseStepViewModel {

	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyGeneralView.zul";
	
	// Validation max length for name and description
	private static final int MAX_LENGTH_NAME = 96;
	private static final int MAX_LENGTH_DESCRIPTION = 512;
	/**
	 * Marks actionTypeIndex as not yet loaded; onBeforeNext copies nothing into the model while it
	 * holds this value.
	 */
	private static final int INVALID_INDEX_VALUE = -1;
	/**
	 * Once true, setActionIndex stops asking about deleting jobs, so the confirmation is shown at
	 * most once for each instance of this view model.
	 */
	private boolean isJobChecked = false;
	private int actionTypeIndex = INVALID_INDEX_VALUE;
	private boolean convertToMonitorOnlyDeleteJobs;
	private ListModelList<BackupFileType> backupFileTypes;
	protected static final Logger logger = Logger.getLogger(BackupPolicyGeneralStepViewModel.class);
	/**
	 * Backup type captured in onShow; onChangeBackupType compares against it to decide whether
	 * saving is allowed.
	 */
	private BackupFileType originalBackupType;
	
	@Wire
	public Div generalBackupPolicyView;
	@Wire
	public Textbox nameTextbox;
	private Binder binder;

	@Init
	public void init(Component component){
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
		Selectors.wireComponents(view, this, false);
		this.binder = binder;
	}

	@Override
	public String getNextStepZul() {
		return "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyMembershipView.zul";
	}

	/**
	 * Returns false at the first failed check, marking the name textbox with the message. The
	 * checks run in order: a blank name, a name over 96 characters, a description over 512
	 * characters, then a service call that decides whether the name is accepted.
	 */
	@SuppressWarnings("ucd")
	@Override
	public boolean isValid() {
		if(getEntity().getName() == null || getEntity().getName().trim().isEmpty()) {
			Clients.wrongValue(nameTextbox, ELFunctions.getLabel("Labels.sql-safe.backup-policy.general-step.must-provide-name"));
			return false;
		}
		Clients.clearWrongValue(nameTextbox);
		if(getEntity().getName().length() > MAX_LENGTH_NAME) {
			Clients.wrongValue(nameTextbox, ELFunctions.getLabel("Labels.sql-safe.backup-policy.general-step.length-name-validation"));
			return false;
		}
		if(getEntity().getDescription() != null && getEntity().getDescription().length() > MAX_LENGTH_DESCRIPTION) {
			Clients.wrongValue(nameTextbox, ELFunctions.getLabel("Labels.sql-safe.backup-policy.general-step.length-description-validation"));
			return false;
		}
		// In edit mode the check also passes the wizard's editable flag; in any other wizard mode
		// it passes false.
		PolicyNameCheck policyNameCheck = null;
		if("edit".equals(getParentWizardViewModel().getTypeOfWizard())){
			policyNameCheck = new PolicyNameCheck(getEntity().getName(), getParentWizardViewModel().isEditable());
        }else{
			policyNameCheck = new PolicyNameCheck(getEntity().getName(), false);
        }

		try {
			ValidationResult validationResult = ServiceFactoryProducer.getServiceFactory()
					.getPoliciesService()
					.validatePolicyName(policyNameCheck);
			if(validationResult.isValid()) {
				return true;
			}
			Clients.wrongValue(nameTextbox, validationResult.getMessage());
			return false;
		} catch (ServiceException e) {
			WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
			Clients.wrongValue(nameTextbox, ELFunctions.getLabel("Labels.sql-safe.backup-policy.general-step.must-provide-name"));
			return false;
		}
	}

	@Override
	public String getHelpUrl() {
		return "https://help.example/x/-nZ2BwI";
	}

	@Override
	public boolean isFirst() {
		return true;
	}

	@Override
	public String getTips() {
		return ELFunctions.getLabel("Labels.sql-safe.backup-policy.general-step-tip");
	}

	/**
	 * Runs only after onShow has loaded a real action index. It also sets the native flag to true
	 * exactly when the stored backup file type id equals the BAK id.
	 */
	@Override
	public void onBeforeNext(BackupPolicyModel wizardSaveEntity) {
		if(actionTypeIndex != INVALID_INDEX_VALUE){
			getEntity().setActionTypeIndex(actionTypeIndex);
			getEntity().setConvertToMonitorOnlyDeleteJobs(convertToMonitorOnlyDeleteJobs);
			setNativeBackupType(getEntity().getBackupFileType() == BackupFileType.BAK.getId());
        }
	}

	@Override
	public WizardTab getTab() {
		return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.general"), this, 1, "120px");
	}

	@Override
	public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		// Reloads the action index and original backup type from the model each time the step is
		// shown, so they match the entity even after earlier steps changed it.
		actionTypeIndex = getEntity().getActionTypeIndex();
		originalBackupType = BackupFileType.getById(getEntity().getBackupFileType());
		backupFileTypes = new ListModelList<BackupFileType>(BackupFileType.values());
		backupFileTypes.setSelection(Collections.singleton(BackupFileType.getById(getEntity().getBackupFileType())));
		// The execution argument map may ask to open directly at the summary step; for guest
		// property viewing, every step is also passed to disableEnableAllSteps with false.
		Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
		if (args.containsKey("show-summary-step-arg") && ((Boolean) args.get("show-summary-step-arg"))) {
			IStep step = getParentWizardViewModel().getStepManager().getRegisteredStepOrException("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySummaryView.zul");
			getParentWizardViewModel().jumpTo(step);
			if (getParentWizardViewModel().isShowPropertiesForGuest()) {
				getParentWizardViewModel().disableEnableAllSteps(false);
			}
		}
		WebUtil.disableComponentsIfGuest(generalBackupPolicyView, binder);
		enableLocationsStepIfNotMonitorOnly();
	}

	/**
	 * Disables save whenever the chosen type differs from the one loaded in onShow.
	 * ObjectUtils.equals also copes with a null lookup result, and picking the original type again
	 * re-enables saving.
	 */
	@Command
	public void onChangeBackupType(@BindingParam("backupType") int backupFileType) {
		BackupFileType newBackupFileType = BackupFileType.getById(backupFileType);
		boolean isBackupTypeChanged = !ObjectUtils.equals(originalBackupType, newBackupFileType);
		getParentWizardViewModel().getSaveButton().setDisabled(isBackupTypeChanged);
	}

	/**
	 * For an editable policy, the locations step is enabled when the action is not monitor-only
	 * (and only if it was disabled), and disabled when it is monitor-only. For a non-editable
	 * policy it is only ever disabled here, for monitor-only, and never re-enabled.
	 */
	private void enableLocationsStepIfNotMonitorOnly() {
		IStep locationsStep = getParentWizardViewModel().getStepManager().getRegisteredStepOrException("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul");
		if (getParentWizardViewModel().isEditable()) {
			if (actionTypeIndex != Action.MONITOR_ONLY.getId()) {
				if (!locationsStep.isEnable()) {
					getParentWizardViewModel().disableStepByZul("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul", false);
				}
			} else {
				getParentWizardViewModel().disableStepByZul("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul", true);
			}
		} else {
			if (actionTypeIndex == Action.MONITOR_ONLY.getId()) {
				getParentWizardViewModel().disableStepByZul("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul", true);
			}
		}
	}

	/**
	 * Asks only when switching to monitor-only from another action that is still stored in the
	 * model. The user's answer is stored for onBeforeNext to copy into the entity: yes sets
	 * convertToMonitorOnlyDeleteJobs to true, no sets it to false.
	 */
	private void deletePolicyJobs(int actionIndex) {
		if ((actionIndex == Action.MONITOR_ONLY.getId()) && (getEntity().getActionTypeIndex() != actionIndex)) {
			isJobChecked = true;
			if (WebUtil.showConfirmationBox("Messages.sql-safe.backup-policy.general-step.delete-policy-jobs",
					"Labels.sql-safe.backup-policy.general-step.delete-jobs-confirmation")) {
				convertToMonitorOnlyDeleteJobs = true;
			} else {
				convertToMonitorOnlyDeleteJobs = false;
			}
		}
	}

	public int getActionIndex() {
		return actionTypeIndex;
	}

	/**
	 * The job check must run before the model is updated at the next step, because
	 * deletePolicyJobs compares against the entity's previous action index. After the update, the
	 * locations step is recomputed for the new action.
	 */
	public void setActionIndex(int actionIndex) {
		if (getParentWizardViewModel().isEditable() && !isJobChecked) {
			deletePolicyJobs(actionIndex);
        }
		this.actionTypeIndex = actionIndex;
		getEntity().setActionTypeIndex(actionTypeIndex);
		enableLocationsStepIfNotMonitorOnly();
	}

	public ListModelList<BackupFileType> getBackupFileTypes() {
		return backupFileTypes;
	}
}
