/*
 * Hosts the add-server wizard dialog. On composition it builds a three-page IxleriaWizard
 * (instance, credentials, finish) from step ZUL paths and sidebar labels. It also stores a
 * WizardData holder as an execution attribute, seeded with the instance names the opener passed
 * in. Cancel asks for confirmation before detaching the window. Finish saves page three, expands
 * the semicolon-joined names into DiscoveredInstance objects that share the entered credentials,
 * sends them to the add-instance service, reports the outcome and posts onClose. The summary-item
 * listeners jump back to page two and focus a username box; SelectedEntry and AccountType are
 * small supporting models.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizard;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizardModel;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.addInstance.Step2Composer;
import com.ixleria.sqlsafe.ui.dialog.addInstance.Step3Composer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Window;

public class AddInstanceComposer extends SelectorComposer<Window> {

    /**
     * Path of this dialog's own ZUL page, exposed for code that opens the wizard.
     */
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/addInstance.zul";
    public static final String WIZARD_DATA_NAME = "addInstanceWizardData";
    /**
     * Key of the opener's argument; only a List value is read, and its non-String entries are
     * ignored.
     */
    public static final String INSTANCE_LIST_ARG = "instanceListArg";
    /**
     * Also used as the regular expression for split in the finish listener; a semicolon has no
     * special regex meaning, so it splits literally.
     */
    public static final String INSTANCE_SPLIT_ARG = ";"; //to separate list of instances
    
    @Wire
    private IxleriaWizard ixleriaWizard;

    /**
     * Names already present here are left out of the wizard's instance list by
     * initializeWizardData.
     */
    private List<CoreInstance> managedInstanceWrapperList = new ArrayList<>();

    /**
     * Name and selection-flag pair with an optional numeric id; the two-argument constructor
     * leaves id at 0.
     */
    public static class SelectedEntry {
        protected String name;
        protected boolean isSelected = false;
        protected int id;
        
        
        public SelectedEntry(String name, boolean isSelected){
            this.name = name;
            this.isSelected = isSelected;
        }

        public SelectedEntry(String name, boolean isSelected, int id){
            this.name = name;
            this.isSelected = isSelected;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
    
    /**
     * The step models are numbered 1 to 3, and getStepComposer and gotoStep use those same
     * numbers. The lookups and listener wiring therefore come after create. The cast on page three
     * assumes its ZUL uses Step3Composer and would throw ClassCastException otherwise.
     */
    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        // prepare model data
        WizardData wizardData = initializeWizardData();
        // Published under WIZARD_DATA_NAME so the finish listener can read the same holder back.
        Executions.getCurrent().setAttribute(WIZARD_DATA_NAME, wizardData);
        List<IxleriaWizardModel> stepModels = prepareWizardStepModelList();
        List<SideBarModel> sideBarModels = prepareWizardSidebarModelList();
        ixleriaWizard.create(stepModels, sideBarModels, ELFunctions.getMessage("Labels.sql-safe.actions.add-server"));
        ixleriaWizard.setAdvancedNextButtonBehavior();
        ixleriaWizard.setCancelButtonListener(onCloseListener);
        ixleriaWizard.setFinishListener(onFinishListener);
        ixleriaWizard.getStepComposer(1).initialize();    // initialize UI layout for step1
        Step3Composer step3Composer = (Step3Composer) ixleriaWizard.getStepComposer(3);
        step3Composer.setSQLServerCredentialsSummaryListener(onClickSQLServerCredentialsSummaryItem);
    }

    /**
     * Builds the name list from the opener's argument, skipping non-String entries and any name
     * equal to a managed instance's name. Each kept name gets a trailing separator, so ["SQL1", 7,
     * "SQL2"] becomes "SQL1;SQL2;". With no argument, or one that is not a List, the names stay as
     * the empty string.
     */
    private WizardData initializeWizardData() {
        WizardData wizardData = new WizardData();
        Execution execution = Executions.getCurrent();
        if (execution.getArg().get(INSTANCE_LIST_ARG) != null && execution.getArg().get(INSTANCE_LIST_ARG) instanceof List) {
            String instanceNames =  "";
            for (Object tmp : (List)execution.getArg().get(INSTANCE_LIST_ARG)) {
                if (!(tmp instanceof String)) {
                    continue;
                }
                // The inner loop never breaks, so it scans the whole list; a match anywhere
                // excludes the name.
                boolean isExist = false;
                for (CoreInstance cInstance : managedInstanceWrapperList) {
                    if (cInstance.getName().equals(tmp)) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    instanceNames = instanceNames + tmp + INSTANCE_SPLIT_ARG;
                }
            }
            wizardData.setInstanceNames(instanceNames);
        }
        return wizardData;
    }

    /**
     * Sidebar labels are paired with ids "1" to "3", matching the page numbers given to the step
     * models.
     */
    private List<SideBarModel> prepareWizardSidebarModelList() {
        List<SideBarModel> sideBarModel = new ArrayList<SideBarModel>();
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.instance"), "1"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.credentials"), "2"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.finish"), "3"));
        return sideBarModel;
    }

    /**
     * Page order is fixed by these numbers; page three is the finish page whose composer save runs
     * on finish.
     */
    private List<IxleriaWizardModel> prepareWizardStepModelList() {
        List<IxleriaWizardModel> model = new ArrayList<IxleriaWizardModel>();
        model.add(new IxleriaWizardModel(1, "~./sqlsafe/parts/dialogs/addInstanceWizard/step1Content.zul"));
        model.add(new IxleriaWizardModel(2, "~./sqlsafe/parts/dialogs/addInstanceWizard/step2Content.zul"));
        model.add(new IxleriaWizardModel(3, "~./sqlsafe/parts/dialogs/addInstanceWizard/step3Content.zul"));
        return model;
    }

    /**
     * Propagation is stopped whether or not the user confirms, so declining leaves the wizard
     * open; on confirmation the busy overlay is cleared before the window is detached.
     */
    private EventListener onCloseListener = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"),
                    ELFunctions.getMessage("Messages.close-wizard")))
            {
                Clients.clearBusy();
                getSelf().detach();
            }
            event.stopPropagation();
        }
    };

    /**
     * Page three's save runs first. If a component with id registrationStatusWindow then exists on
     * the desktop, the listener returns without registering or closing the dialog.
     */
    private EventListener onFinishListener = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            ixleriaWizard.getStepComposer(3).save();
            
            if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "registrationStatusWindow") != null) {
                return;
            }
            Clients.clearBusy();
            // The discovered instance must already be set on the holder, since its user, password,
            // security model and WMI credentials are copied into every entry.
            WizardData wizardData = (WizardData) Executions.getCurrent().getAttribute(WIZARD_DATA_NAME);
            // split drops trailing empty strings, so "SQL1;SQL2;" yields [SQL1, SQL2]; empty
            // pieces, as from ";;", are skipped by the trim check. An empty name string therefore
            // leads to an empty list being sent to the service.
            List<String> listOfInstanceNames =  Arrays.asList(wizardData.getInstanceNames().split(INSTANCE_SPLIT_ARG));
            List<DiscoveredInstance> discoveredInstances = new ArrayList<>();
            DiscoveredInstance instance = wizardData.getDiscoveredInstance();
            for (String instanceName: listOfInstanceNames) {
                if (!instanceName.trim().isEmpty()) {
                    discoveredInstances.add(new DiscoveredInstance(instance.getUserName(), instance.getPassword(), instance.getSecurityModel(), instance.getWmiUser(), instance.getWmiPassword(), instanceName));
                }
            }
            
            // A false result and a ServiceException both show the same error message key; in every
            // branch that returns normally, onClose is then posted to this window.
            try {
                if (ServiceFactoryProducer.getServiceFactory().getAddInstanceService().AddServers(discoveredInstances)) {
                    WebUtil.showSuccessBoxThatStopsExecution("Labels.sql-safe.successfully-registered-instances-message");
                } else {
                    WebUtil.showErrorBox("Labels.sql-safe.instances.error-add-instances");
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.instances.error-add-instances");
            }
           
            
            Events.postEvent(Events.ON_CLOSE, getSelf(), null);
        }
    };

    /**
     * Handed to page three in doAfterCompose; opens page two and requests focus on its SQL login
     * username box.
     */
    public EventListener onClickSQLServerCredentialsSummaryItem = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            ixleriaWizard.gotoStep(2);
            Step2Composer step2Composer = (Step2Composer) ixleriaWizard.getStepComposer(2);
            step2Composer.setLoginUsernameSQLTextBoxFocus(true);
        }

    };

    /**
     * Same jump to page two as the SQL variant, but it focuses the WMI username box.
     */
    public EventListener onClickWMICredentialsSummaryItem = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            ixleriaWizard.gotoStep(2);
            Step2Composer step2Composer = (Step2Composer) ixleriaWizard.getStepComposer(2);
            step2Composer.setLoginUsernameWMITextBoxFocus(true);
        }

    };

    /**
     * Per-dialog state shared through the execution attribute; instanceNames starts as an empty
     * string rather than null.
     */
    public static class WizardData {
        private String instanceNames = "";  //semicolon-separated list of instance names
        private String sqlServerCredentialsSummary;
        private DiscoveredInstance discoveredInstance;

        public String getInstanceNames() {
            return instanceNames;
        }

        public void setInstanceNames(String instanceNames) {
            this.instanceNames = instanceNames;
        }

        public String getSqlServerCredentialsSummary() {
            return sqlServerCredentialsSummary;
        }

        public void setSqlServerCredentialsSummary(String sqlServerCredentialsSummary) {
            this.sqlServerCredentialsSummary = sqlServerCredentialsSummary;
        }
        
        public DiscoveredInstance getDiscoveredInstance() {
            return discoveredInstance;
        }

        public void setDiscoveredInstance(DiscoveredInstance discoveredInstance) {
            this.discoveredInstance = discoveredInstance;
        }
    }

    /**
     * Login types, each with its message key and the numeric security-model code copied into
     * DiscoveredInstance.
     */
    public enum AccountType {
        WINDOWS_USER_ACCOUNT("Messages.Main.windows-user-account", 0), 
        SQL_SERVER_USER_ACCOUNT(
                "Labels.UI.sql-server-login-account", 1);

        private String i18nKey;
        
        private int securityModel;

        private AccountType(String i18nKey, int securityModel) {
            this.i18nKey = i18nKey;
            this.securityModel = securityModel;
        }

        public String getI18nKey() {
            return i18nKey;
        }
        
        public int getSecurityModel() {
            return securityModel;
        }

        /**
         * Only 0 maps to the Windows account; every other value, e.g. 1 or 7, maps to the SQL
         * Server account.
         */
        public static AccountType getAccountType(int securityModel) {
            return securityModel == 0 ? WINDOWS_USER_ACCOUNT : SQL_SERVER_USER_ACCOUNT;
        }

        /**
         * Arrays.asList returns a fixed-size list in declaration order, with the Windows account
         * first.
         */
        public static List<AccountType> valuesAsList() {
            return Arrays.asList(AccountType.values());
        }
    }
}
