/*
 * Drives the first, general step of the log-shipping policy wizard. onAfterWire builds the list
 * models for the action type and for two grace-period units, and picks their selections from the
 * shared entity, or uses minutes when the wizard is not editable. afterCompose wires the view
 * components and keeps the binder, which onShow uses to disable fields for guests after it may
 * jump straight to the summary step. isValid clamps both grace periods and checks the policy name
 * with the policies service. onBeforeNext then writes the chosen list items back into the entity
 * as ids.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import com.ixleria.sqlsafe.data.ValidationResult;
import com.ixleria.sqlsafe.data.policies.PolicyNameCheck;
import com.ixleria.sqlsafe.enumerations.TimeMeasurement;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class LogShippingPolicyGeneralStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyGeneralView.zul";
    /**
     * Inclusive bounds that checkTimesValue applies to both the backup and the restore grace
     * period values.
     */
    private static final int MIN_TIME_VALUE = 1;
    private static final int MAX_TIME_VALUE = 9999;
    protected static final Logger logger = Logger.getLogger(LogShippingPolicyGeneralStepViewModel.class);

    /**
     * Filled by Selectors.wireComponents in afterCompose; this is the root passed to
     * disableComponentsIfGuest in onShow.
     */
    @Wire
    Div generalLogShippingPolicyView;

    /**
     * Name field that isValid marks with an error message or clears.
     */
    @Wire
    Textbox tbPolicyName;


    /**
     * Who runs the log shipping: id is the value stored as the entity's action type index; label
     * is resolved once when the constants are created, while actionName is a label key resolved
     * again on every getActionName call.
     */
    public enum Action {
        SQL_SERVER_AGENT(0, ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.general-radio-server-agent"), "Labels.sql-safe.sql-server-agent"),
        SQL_SAFE_BACKUP_AGENT(1, ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.general-radio-backup-agent"), "Labels.sql-safe.sql-safe-backup-agent");

        private int id;
        private String label;
        private String actionName;

        Action(int id, String label, String actionName) {
            this.id = id;
            this.label = label;
            this.actionName = actionName;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getActionName() {
            return ELFunctions.getLabel(actionName);
        }

        public String getName() {
            return name();
        }

        /**
         * Linear search over the constants; an id with no match returns null.
         */
        public static Action getById(int id) {
            for (Action e : values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * The three list models are created in onAfterWire and stay null until it runs; the view binds
     * to them and onBeforeNext reads their selections.
     */
    private ListModelList<Action> actionListModelList;
    private ListModelList<TimeMeasurement> backupTimeMeasurementListModelList;
    private ListModelList<TimeMeasurement> restoreTimeMeasurementListModelList;

    @Override
    public boolean isFirst() {
        // Marks this step as the start of the wizard.
        return true;
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyPrimaryView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.example/x/6HqFBwI";
    }

    public ListModelList<Action> getActionListModelList() {
        return actionListModelList;
    }

    public ListModelList<TimeMeasurement> getBackupTimeMeasurementListModelList() {
        return backupTimeMeasurementListModelList;
    }

    public ListModelList<TimeMeasurement> getRestoreTimeMeasurementListModelList() {
        return restoreTimeMeasurementListModelList;
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.general.tips");
    }

    @Override
    public void onAfterWire() {
        // Both unit lists offer only hours and minutes, in that order.
        backupTimeMeasurementListModelList = new ListModelList<TimeMeasurement>();
        backupTimeMeasurementListModelList.addAll(Arrays.asList(TimeMeasurement.HOUR, TimeMeasurement.MINUTE));
        restoreTimeMeasurementListModelList = new ListModelList<TimeMeasurement>();
        restoreTimeMeasurementListModelList.addAll(Arrays.asList(TimeMeasurement.HOUR, TimeMeasurement.MINUTE));
        actionListModelList = new ListModelList<Action>();
        actionListModelList.addAll(Arrays.asList(Action.values()));
        // Preselects the action whose id equals the entity's stored action type index.
        actionListModelList.setSelection(Arrays.asList(Action.getById(getEntity().getActionTypeIndex())));
        // A non-editable wizard starts both units at minutes; otherwise each unit comes from the
        // stored time frame id through TimeMeasurement.getById.
        if (!getParentWizardViewModel().isEditable()) {
            restoreTimeMeasurementListModelList.setSelection(Arrays.asList(TimeMeasurement.MINUTE));
            backupTimeMeasurementListModelList.setSelection(Arrays.asList(TimeMeasurement.MINUTE));
        } else {
            restoreTimeMeasurementListModelList.setSelection(Arrays.asList(TimeMeasurement.getById(getEntity().getRestoreGracePeriod().getTimeFrame())));
            backupTimeMeasurementListModelList.setSelection(Arrays.asList(TimeMeasurement.getById(getEntity().getBackupGracePeriod().getTimeFrame())));
        }
    }

    @Override
    public boolean isValid() {
        // A null or whitespace-only name skips the service check and falls through to the generic
        // name error at the end.
        if (getEntity().getName() != null && !getEntity().getName().trim().isEmpty()) {
            // Removes any marker left by an earlier check before the name is checked again.
            Clients.clearWrongValue(tbPolicyName);
            // Clamping runs before the name check, so out-of-range values are corrected even when
            // the name is then rejected.
            checkTimesValue();
            PolicyNameCheck policyNameCheck = null;
            // Only an "edit" wizard passes its editable flag to the name check; every other wizard
            // type passes false.
            if ("edit".equals(getParentWizardViewModel().getTypeOfWizard())) {
                policyNameCheck = new PolicyNameCheck(getEntity().getName(), getParentWizardViewModel().isEditable());
            } else {
                policyNameCheck = new PolicyNameCheck(getEntity().getName(), false);
            }
            try {
                // The policies service decides whether the name is accepted; when it is not, the
                // service's own message is shown on the name field.
                ValidationResult validationResult = ServiceFactoryProducer.getServiceFactory().getPoliciesService().validatePolicyName(policyNameCheck);
                if (validationResult.isValid()) {
                    return true;
                }
                Clients.wrongValue(tbPolicyName, validationResult.getMessage());
                return false;
            } catch (ServiceException e) {
                WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
            }
        }
        Clients.wrongValue(tbPolicyName, ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.name.error-message"));
        return false;
    }

    @Override
    public void onBeforeNext(LogShippingPolicyModel wizardSaveEntity) {
        // Copies the chosen action and the two units back into the entity as ids before the wizard
        // moves on.
        getEntity().setActionTypeIndex(Utils.getSingleSelectedItem(actionListModelList).getId());
        getEntity().getRestoreGracePeriod().setTimeFrame(Utils.getSingleSelectedItem(restoreTimeMeasurementListModelList).getId());
        getEntity().getBackupGracePeriod().setTimeFrame(Utils.getSingleSelectedItem(backupTimeMeasurementListModelList).getId());
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        // Wires the @Wire fields from this view; the binder is kept for the guest handling in
        // onShow.
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    private Binder binder;

    @SuppressWarnings("unchecked")
    @Override
    public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        // Reads the arguments of the current execution, cast to a map keyed by string.
        Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
        // Jump straight to the summary step when the caller asks for it
        if (args.containsKey("show-summary-step-arg") && (boolean) args.get("show-summary-step-arg")) {
            // The summary step is looked up in the step manager by its page path.
            IStep step = getParentWizardViewModel().getStepManager()
                    .getRegisteredStepOrException("~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySummaryView.zul");
            getParentWizardViewModel().jumpTo(step);
            // When properties are shown to a guest, disableEnableAllSteps(false) is applied after
            // the jump.
            if (getParentWizardViewModel().isShowPropertiesForGuest()) {
                getParentWizardViewModel().disableEnableAllSteps(false);
            }
        }
        // Runs on every show, whether or not the jump to the summary step happened.
        WebUtil.disableComponentsIfGuest(generalLogShippingPolicyView, binder);
    }

    // Clamps both grace periods into the allowed range
    private void checkTimesValue(){
        // Example: a backup value of 0 becomes 1 and 12000 becomes 9999; values from 1 to 9999 are
        // left unchanged.
        if (getEntity().getBackupGracePeriod().getValue() < MIN_TIME_VALUE){
            getEntity().getBackupGracePeriod().setValue(MIN_TIME_VALUE);
        }

        if (getEntity().getBackupGracePeriod().getValue() > MAX_TIME_VALUE){
            getEntity().getBackupGracePeriod().setValue(MAX_TIME_VALUE);
        }

        if (getEntity().getRestoreGracePeriod().getValue() < MIN_TIME_VALUE){
            getEntity().getRestoreGracePeriod().setValue(MIN_TIME_VALUE);
        }

        if (getEntity().getRestoreGracePeriod().getValue() > MAX_TIME_VALUE){
            getEntity().getRestoreGracePeriod().setValue(MAX_TIME_VALUE);
        }

        // Notifies the binder about both properties so the view shows the clamped values.
        BindUtils.postNotifyChange(null, null, getEntity(), "backupGracePeriod");
        BindUtils.postNotifyChange(null, null, getEntity(), "restoreGracePeriod");
    }

    @Override
    public WizardTab getTab() {
        // Builds a tab labelled General for this step; the 1 and "115px" are passed to
        // LogShippingPolicyWizardTab as given.
        return new LogShippingPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.general"), this, 1, "115px");
    }
}
