/*
 * Handles the first page of the restore policy wizard, where the user names the policy and picks
 * which agent runs it. After wiring, the agent choices are loaded and the one matching the model's
 * auto-create value is preselected. Moving on writes the chosen id back to the model. Validation
 * requires a non-blank name and then asks the policies service whether the name is acceptable,
 * marking the name box when it fails. On show, a flag in the dialog arguments can jump straight to
 * the summary step, and the view is then passed to the guest helper.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.sqlsafe.data.ValidationResult;
import com.ixleria.sqlsafe.data.policies.PolicyNameCheck;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;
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

public class RestorePolicyGeneralStepViewModel extends RestorePolicyAbstractBaseStepViewModel {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyGeneralView.zul";

    protected final static Logger logger = Logger.getLogger(RestorePolicyGeneralStepViewModel.class);

    @Wire
    private Div generalRestorePolicyView;
    @Wire
    private Textbox tbPolicyName;

    private Binder binder;

    /**
     * Agent choices, with ids equal to the values stored in the model's auto-create field. The
     * label is resolved once, when the enum is loaded. getActionName resolves its key again on
     * each call.
     */
    public enum ActionOption {
        SERVER_AGENT(0, ELFunctions.getLabel("Labels.sql-safe.restore-policy.general.server-agent"), "Labels.sql-safe.sql-server-agent"),
        BACKUP_AGENT(1, ELFunctions.getLabel("Labels.sql-safe.restore-policy.general.safe-agent"), "Labels.sql-safe.sql-safe-backup-agent");

        private int id;
        private String label;
        private String actionName;

        ActionOption(int id, String label, String actionName) {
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

        public String getName() {
            return name();
        }

        public String getActionName() { return ELFunctions.getLabel(actionName); }

        /**
         * Linear search over both constants. An id matching neither, for example 5, returns null.
         */
        public static ActionOption getById(long id) {
            for (ActionOption e : values()) {
                if (e.id == id) return e;
            }
            return null;
        }
    }

    private ListModelList<ActionOption> actionListModelList;

    @Override
    public boolean isFirst() {
        return true;
    }

    @Override
    public String getNextStepZul() { return "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySourceView.zul"; }

    @Override
    public String getHelpUrl() {
        return "https://wiki.ixleria.com/x/IHd2BwI";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.restore-policy.general.tips");
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        // Wiring here sets tbPolicyName and generalRestorePolicyView before isValid and onShow use
        // them. The binder is kept for the guest helper in onShow.
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    @Override
    public void onAfterWire() {
        actionListModelList = new ListModelList<ActionOption>();
        actionListModelList.addAll(Arrays.asList(ActionOption.values()));
        // A stored value other than 0 or 1 makes getById return null, so the selection becomes a
        // list holding only null.
        ActionOption actionOption = ActionOption.getById(getEntity().getAutoCreateBackupJobs());
        actionListModelList.setSelection( Arrays.asList(actionOption));
    }

    public ListModelList getActionListModelList() {
        return actionListModelList;
    }

    public void setActionListModelList(ListModelList actionListModelList) {
        this.actionListModelList = actionListModelList;
    }

    @Override
    public boolean isValid() {
        // The blank check runs before the service call, so a name of only spaces is rejected
        // locally and the wrong-value mark is cleared only when the name is non-blank.
        String policyName = getEntity().getName();
        if (policyName == null || policyName.trim().isEmpty()) {
            Clients.wrongValue(tbPolicyName, ELFunctions.getLabel("Labels.sql-safe.restore-policy.general.enter-name"));
            return false;
        }
        Clients.clearWrongValue(tbPolicyName);

        PolicyNameCheck policyNameCheck = null;
        // Only edit mode passes the wizard's editable flag to the name check; a new policy always
        // passes false.
        if("edit".equals(getParentWizardViewModel().getTypeOfWizard())){
             policyNameCheck = new PolicyNameCheck(getEntity().getName(), getParentWizardViewModel().isEditable());
        }
        else {
            policyNameCheck = new PolicyNameCheck(getEntity().getName(), false);
        }
        try {
            final ValidationResult validationResult = ServiceFactoryProducer.getServiceFactory().getPoliciesService().validatePolicyName(policyNameCheck);
            if (!validationResult.isValid()) {
                Clients.wrongValue(tbPolicyName, validationResult.getMessage());
                return false;
            }
            return true;
        }catch(ServiceException e ) {
            WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
        }
        Clients.wrongValue(tbPolicyName, ELFunctions.getLabel("Labels.sql-safe.restore-policy.general.enter-name"));
        return false;
    }

    @Override
    public WizardTab getTab() {
        return new RestorePolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.general"), this, 1, "140px")   ;
    }

    @Override
    public void onBeforeNext(RestorePolicyModel wizardSaveEntity) {
        super.onBeforeNext(wizardSaveEntity);
        // Stores the id of the single selected agent, which is the same id onAfterWire used to
        // preselect it.
        getEntity().setAutoCreateBackupJobs(Utils.getSingleSelectedItem(actionListModelList).getId());
    }

    @Override
    public void onShow(RestorePolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        // The dialog's creation arguments are cast to a map. When show-summary-step-arg is present
        // and true, the wizard skips straight to the registered summary step.
        Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
        if (args.containsKey("show-summary-step-arg") && (Boolean) args.get("show-summary-step-arg")) {
            IStep step = getParentWizardViewModel().getStepManager().getRegisteredStepOrException("~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySummaryView.zul");
            getParentWizardViewModel().jumpTo(step);
            // For a guest viewing properties, disableEnableAllSteps is called with false after the
            // jump.
            if(getParentWizardViewModel().isShowPropertiesForGuest()){
                getParentWizardViewModel().disableEnableAllSteps(false);
            }
        }
        //disable all components if user is guest
        WebUtil.disableComponentsIfGuest(generalRestorePolicyView, binder);
    }
}
