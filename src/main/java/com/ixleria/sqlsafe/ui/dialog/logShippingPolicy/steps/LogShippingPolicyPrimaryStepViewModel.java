/*
 * Drives the primary-server step of the log shipping policy wizard. It loads managed instances
 * into a selectable list and lets the user pick a primary database, a backup schedule and backup
 * options through dialogs, writing each choice into the shared wizard entity. onAfterWire fills
 * the list once: in edit mode it lists and preselects only the saved server, and otherwise it
 * lists every enabled instance and preselects any instance or database passed in as a wizard
 * argument. isValid checks the selection, then runs license, agent, edition and SQL Agent checks,
 * and onBeforeNext copies the server name and id into the entity.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import static com.ixleria.sqlsafe.server.web.ELFunctions.getLabel;
import static com.ixleria.sqlsafe.server.web.ELFunctions.getMessageWithParams;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.BackupOptions;
import com.ixleria.sqlsafe.data.DiagnoseBackupAgentResult;
import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.LicenseState;
import com.ixleria.sqlsafe.enumerations.SqlAgentState;
import com.ixleria.sqlsafe.enumerations.SqlServerEditionType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.BackupOptionsViewModel;
import com.ixleria.sqlsafe.ui.dialog.ScheduleDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.SelectDatabaseFromServerViewModel;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class LogShippingPolicyPrimaryStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyPrimaryView.zul";

    @Wire
    Div primaryLogShippingPolicyView;

    @Wire
    Textbox textboxDatabaseName;

    @Wire
    Combobox cbServer;

    private Binder binder;

    /**
     * Starts as the placeholder label text. isValid treats that exact text as "no database
     * chosen", so both places must use the same label key.
     */
    private String databaseName = getLabel("Labels.sql-safe.log-shipping-policy.primary.database-placeholder");
    /**
     * Created in onAfterWire. The getters, isDisabledSelectDb, isValid and the commands all
     * dereference it, so they need onAfterWire to have run first.
     */
    private ListModelList<ManagedInstance> serverListModelList;

    /**
     * Returns the schedule's summary, or a fixed marker string when no schedule is set. The
     * schedule listener posts a change for this property so the label refreshes after the dialog
     * closes.
     */
    public String getScheduleSummaryText() {
        Schedule schedule = getEntity().getSchedule();
        return schedule != null ? schedule.getSummaryText() : "#NULL#";
    }

    /**
     * Stores the schedule confirmed in the schedule dialog on the entity. Cancel keeps the
     * previous schedule.
     */
    private ScheduleDialogViewModel.ScheduleDialogListener scheduleDialogListener = new ScheduleDialogViewModel.ScheduleDialogListener() {
        @Override
        public void onOk(Schedule schedule) {
            getEntity().setSchedule(schedule);
            // The property name must match getScheduleSummaryText, or the binder will not reload
            // the label.
            BindUtils.postNotifyChange(null, null, LogShippingPolicyPrimaryStepViewModel.this, "scheduleSummaryText");
        }

        @Override
        public void onCancel() {
            // do nothing
        }
    };

    /**
     * Stores the confirmed options without a notify, because no getter of this class exposes them.
     * If the user never confirms this dialog, onBeforeNext fills in the defaults.
     */
    private BackupOptionsViewModel.BackupOptionsDialogListener backupOptionsDialogListener = new BackupOptionsViewModel.BackupOptionsDialogListener() {
        @Override
        public void onOk(BackupOptions backupOptions) {
            getEntity().setBackupOptions(backupOptions);
        }

        @Override
        public void onCancel() {
            // do nothing
        }
    };

    /**
     * Keeps three copies in step: the entity's database name, the entity's full primary database,
     * and the local databaseName shown in the textbox.
     */
    private SelectDatabaseFromServerViewModel.SelectDatabaseFromServerDialogListener selectDatabaseFromServerDialogListener = new SelectDatabaseFromServerViewModel.SelectDatabaseFromServerDialogListener() {
        @Override
        public void onOk(FullDatabaseInfo db) {
            getEntity().setDatabaseName(db.getDatabaseName());
            getEntity().setPrimaryDatabase(db);
            databaseName = db.getDatabaseName();
            BindUtils.postNotifyChange(null, null, LogShippingPolicyPrimaryStepViewModel.this, "databaseName");
        }

        @Override
        public void onCancel() {
            // do nothing
        }
    };

    public String getDatabaseName() {
        return databaseName;
    }

    public ListModelList<ManagedInstance> getServerListModelList() {
        return serverListModelList;
    }

    /**
     * True while no server is selected, for example before any pick or when the list failed to
     * load. The database picker is disabled through this.
     */
    public boolean isDisabledSelectDb() {
        return this.serverListModelList.getSelection() == null || this.serverListModelList.getSelection().isEmpty();
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyLocationView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.example/x/63qFBwI";
    }

    @Override
    public String getTips() {
        return getLabel("Labels.sql-safe.log-shipping-policy.primary.tips");
    }

    @Override
    public void onAfterWire() {
        // Recreated on each call so that wiring again does not add the same instances twice.
        this.serverListModelList = new ListModelList<>();

        try {
            List<ManagedInstance> instanceList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getAllManagedInstances();

            if (getParentWizardViewModel().isEditable()) {
                for (ManagedInstance instance : instanceList) {
                    // Edit mode keeps the policy's server fixed, so only the instance whose id
                    // matches the saved server id is listed and selected. If nothing matches, the
                    // list stays empty and isValid rejects the step.
                    if (instance.getInstanceId() == getEntity().getServerId()) {
                        this.serverListModelList.add(instance);
                        this.serverListModelList.setSelection(Collections.singletonList(instance));
                    }
                }
                // Replaces the placeholder with the saved name so validation passes without
                // reselecting.
                this.databaseName = getEntity().getDatabaseName();
            } else {
                // New policy: only enabled instances are offered.
                for (ManagedInstance instance : instanceList) {
                    if (instance.isEnabled()) {
                        this.serverListModelList.add(instance);
                    }
                }

                // Runs after the list is filled, because instance preselection searches the list.
                // Both helpers also return early in edit mode.
                selectInstanceByWizardArg();
                selectDatabaseByWizardArg();
            }
        } catch (ServiceException e) {
            // On failure the list stays empty, so isValid keeps failing with the instance error.
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
        }
    }

    /**
     * Selects the first listed instance whose id equals the wizard-supplied id. An instance that
     * is disabled is not in the list, so nothing gets selected.
     */
    private void selectInstanceByWizardArg() {
        if (getParentWizardViewModel().isEditable() || getParentWizardViewModel().getInstanceIdForSelection() == null) {
            return;
        }
        for (ManagedInstance instance : serverListModelList) {
            if (instance.getInstanceId() == getParentWizardViewModel().getInstanceIdForSelection()) {
                serverListModelList.setSelection(Collections.singletonList(instance));
                return;
            }
        }
    }

    /**
     * Applies the wizard-supplied primary database the same way a confirmed database dialog does:
     * the entity's name, the full database and the displayed name.
     */
    private void selectDatabaseByWizardArg() {
        if (getParentWizardViewModel().isEditable() || getParentWizardViewModel().getPrimaryDBForSelection() == null) {
            return;
        }
        getEntity().setDatabaseName(getParentWizardViewModel().getPrimaryDBForSelection().getDatabaseName());
        getEntity().setPrimaryDatabase(getParentWizardViewModel().getPrimaryDBForSelection());
        databaseName = getParentWizardViewModel().getPrimaryDBForSelection().getDatabaseName();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        // Fills the @Wire fields from the view. The binder is kept for the guest check in onShow.
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    @Override
    public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        // Runs on every display of the step, after the base class has handled the entity.
        WebUtil.disableComponentsIfGuest(primaryLogShippingPolicyView, this.binder);
    }

    /**
     * Checks run in order and stop at the first failure. First a server must be selected, then the
     * database name must not be null, blank or the placeholder, and then validateAgentAndServer
     * runs, which may open dialogs and call services.
     */
    @Override
    public boolean isValid() {
        if (serverListModelList.getSelection() == null || serverListModelList.getSelection().isEmpty()) {
            Clients.wrongValue(cbServer, getLabel("Labels.sql-safe.log-shipping-policy.instance-error"));
            return false;
        }

        if(databaseName == null || databaseName.trim().isEmpty() || databaseName.equals(getLabel("Labels.sql-safe.log-shipping-policy.primary.database-placeholder"))) {
            Clients.wrongValue(textboxDatabaseName, getLabel("Labels.sql-safe.log-shipping-policy.primary.database-error"));
            return false;
        }
        return validateAgentAndServer();
    }

    @Override
    public void onBeforeNext(LogShippingPolicyModel wizardSaveEntity) {
        // Relies on exactly one selected server, which isValid requires.
        getEntity().setServerName(Utils.getSingleSelectedItem(serverListModelList).getName());
        getEntity().setServerId(Utils.getSingleSelectedItem(serverListModelList).getInstanceId());
        // Defaults are applied only when no options exist yet, so options the user confirmed
        // survive moving back and forward.
        if(getEntity().getBackupOptions() == null) {
            getEntity().setBackupOptions(BackupOptionsViewModel.getDefaultBackupOptions());
        }
    }

    @Command
    public void selectDatabase() {
        // Needs a selected server. The dialog lists PRIMARY databases of that instance and reports
        // the choice through selectDatabaseFromServerDialogListener.
        SelectDatabaseFromServerViewModel.showSelectDatabaseFromServerDialog(Utils.getSingleSelectedItem(serverListModelList), selectDatabaseFromServerDialogListener, SelectDatabaseFromServerViewModel.DatabaseType.PRIMARY, null);
    }

    @Command
    public void scheduleBackup() {
        ScheduleDialogViewModel.show(getLabel("Labels.sql-safe.primary-database-backup-schedule-title"), scheduleDialogListener, getEntity().getSchedule());
    }

    @Command
    public void showBackupOptions() {
        // The dialog gets the current options, which may still be null, and the edit flag. A
        // confirmed result comes back through backupOptionsDialogListener.
        BackupOptionsViewModel.showBackupOptionsDialog(getEntity().getBackupOptions(), getParentWizardViewModel().isEditable(), backupOptionsDialogListener);
    }

    @Command
    @NotifyChange("disabledSelectDb")
    public void enableSelectBtn() {
        // Opens the database dialog. The NotifyChange makes the binder recompute disabledSelectDb.
        selectDatabase();
    }

    /**
     * A service failure shows an error box and returns an empty list instead of throwing.
     */
    private List<FullDatabaseInfo> initializeDbList(int instanceId) {
        List<FullDatabaseInfo> result;
        try {
            result = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(instanceId);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public WizardTab getTab() {
        // Tab at position 2 with a 115px width.
        return new LogShippingPolicyWizardTab(getLabel("Labels.sql-safe.primary"), this, 2, "115px");
    }

    /**
     * Validate selected server. If selected server doesn't have managed agent then installing the new one will be proposed.
     *
     */
    private boolean validateAgentAndServer() {
        // The selected id is stored on the entity before any check, so it is set even when a later
        // check fails. In edit mode every check below is skipped and the step passes.
        Integer instanceId = Utils.getSingleSelectedItem(serverListModelList).getInstanceId();
        getEntity().setServerId(instanceId);
        if (!getParentWizardViewModel().isEditable()) {
            try {
                // Diagnoses only this instance and reads the first result. A license state other
                // than OK is the only outcome here that blocks the step. The install and upgrade
                // prompts are advisory, and the step passes whatever the user answers.
                DiagnoseBackupAgentResult result = ServiceFactoryProducer.getServiceFactory().getPoliciesService().diagnoseBackupAgent(Arrays.asList(instanceId)).get(0);
                if(result.getLicenseState() != LicenseState.OK.getId()) {
                    WebUtil.showInfoBox(null, getMessageWithParams("Labels.sql-safe.server-has-invalid-license", Utils.getSingleSelectedItem(serverListModelList).getName()));
                    return false;
                }
                if(!result.isInstalled()) {
                    boolean isAgreed = WebUtil.showConfirmationBoxWithoutTranslateMessages(getMessageWithParams("Messages.sql-safe.log-shipping-policy.install-message", Utils.getSingleSelectedItem(serverListModelList).getName()),
                            getLabel("Labels.sql-safe.sql-safe-backup-agent"));
                    if(isAgreed) {
                        AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
                    }
                }

                if(result.isUpgradable()) {
                    boolean isAgreed = WebUtil.showConfirmationBoxWithoutTranslateMessages(getMessageWithParams("Messages.sql-safe.log-shipping-policy.upgrade-message", Utils.getSingleSelectedItem(serverListModelList).getName(), result.getCurrentVersion()),
                            getLabel("Labels.sql-safe.sql-safe-backup-agent"));
                    if(isAgreed) {
                        AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
                    }
                }
            } catch (ServiceException e) {
                // A failed diagnosis shows an error box but does not block the step.
                WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-backup-agent-version");
            }

            // These checks run only for the SQL Server Agent action, and only until
            // agentWasValidated is set. Every pass that reaches the end of this method sets it.
            if(getEntity().getActionTypeIndex() == LogShippingPolicyGeneralStepViewModel.Action.SQL_SERVER_AGENT.getId() && !isAgentWasValidated()) {
                try {
                    List<KeyValue> editionResponse = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getInstanceEdition(Arrays.asList(instanceId));
                    // Parses the first returned value as an edition id. Express and Desktop
                    // editions switch the policy's action to the SQL Safe backup agent and show a
                    // message. The agent state check below still runs in this same pass.
                    SqlServerEditionType editionType = SqlServerEditionType.getById(Integer.valueOf(editionResponse.get(0).getValue()));
                    if (editionType.equals(SqlServerEditionType.EXPRESS)) {
                        WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-express-instance");
                        getEntity().setActionTypeIndex(LogShippingPolicyGeneralStepViewModel.Action.SQL_SAFE_BACKUP_AGENT.getId());
                    } else if(editionType.equals(SqlServerEditionType.DESKTOP)) {
                        WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-desktop-instance", Utils.getSingleSelectedItem(serverListModelList).getSqlServerVersion());
                        getEntity().setActionTypeIndex(LogShippingPolicyGeneralStepViewModel.Action.SQL_SAFE_BACKUP_AGENT.getId());
                    }
                } catch (ServiceException e ) {
                    WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-sql-server-version-edition");
                }

				try {
					List<KeyValue> response = ServiceFactoryProducer.getServiceFactory().getPoliciesService()
							.getSqlAgentState(Arrays.asList(instanceId));
					// FAILED or UNKNOWN only shows an error. STOPPED or STOPPING offers to start
					// the agent. A non-null first value from startAgent is shown as an error
					// message, and declining shows a warning. None of these outcomes blocks the
					// step.
					SqlAgentState state = SqlAgentState.getById(Integer.valueOf(response.get(0).getValue()));
					if (state.equals(SqlAgentState.FAILED) || state.equals(SqlAgentState.UNKNOWN)) {
						WebUtil.showErrorBox(new ServiceException("Labels.sql-safe.cant-verify-sql-agent-state"), null);
					} else if (state.equals(SqlAgentState.STOPPED) || state.equals(SqlAgentState.STOPPING)) {
						boolean isAgreed = WebUtil.showConfirmationBoxWithoutTranslateMessages(ELFunctions.getLabelWithParams("Labels.sql-safe.start-sql-agent", Utils.getSingleSelectedItem(serverListModelList).getName()), ELFunctions.getLabel("Labels.sql-safe.question"));
						if (isAgreed) {
							List<KeyValue> result = ServiceFactoryProducer.getServiceFactory().getPoliciesService()
									.startAgent(Arrays.asList(instanceId));
							if (result != null && !result.isEmpty() && result.get(0).getValue() != null) {
								WebUtil.showErrorBox(new ServiceException(result.get(0).getValue()),
										ELFunctions.getLabel("Labels.sql-safe.could-not-start-sql-server-agent"));
							}
						} else {
							WebUtil.showWarningBox("Labels.sql-safe.warning-sql-server-agent-not-running", Utils.getSingleSelectedItem(serverListModelList).getName());
						}
					}
				} catch (ServiceException e) {
					WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-sql-agent-state");
				}
            }
        }
        // Later Next presses skip the SQL Server Agent checks. The license and agent diagnosis
        // still run again each time outside edit mode.
        setAgentWasValidated(true);
        return true;
    }

    /**
     * Builds the Agent that the install dialog needs from the diagnosis and the selected instance.
     * The version is taken from the instance's SQL Server version.
     */
    private Agent initializeAgent(DiagnoseBackupAgentResult result) {
        Agent agent = new Agent();
        agent.setAgentId(result.getServerId());
        agent.setNeedUpdate(result.isUpgradable());
        agent.setAgentInstalled(result.isInstalled());
        agent.setComputerName(Utils.getSingleSelectedItem(serverListModelList).getName());
        agent.setVersion(Utils.getSingleSelectedItem(serverListModelList).getSqlServerVersion());
        return agent;
    }
}
