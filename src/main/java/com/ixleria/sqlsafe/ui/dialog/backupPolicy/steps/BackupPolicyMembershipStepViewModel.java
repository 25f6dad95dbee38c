/*
 * Runs the membership step of the backup policy wizard, where the user picks SQL Server instances
 * and, for each one, which databases the policy covers. Each chosen instance is wrapped in a
 * Membership row inside a bindable list. The instance and database dialogs call back through the
 * two listener methods, which rebuild or patch those rows along with their summary link and
 * message text. Validation first checks each row's selection mode, then, when the parent wizard is
 * not editable, asks the policies service about backup agent licence, install and upgrade state,
 * server edition and SQL Server Agent state, prompting the user along the way. onBeforeNext copies
 * the rows' instances and wildcard settings back to the shared wizard entity.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.DiagnoseBackupAgentResult;
import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.enumerations.LicenseState;
import com.ixleria.sqlsafe.enumerations.SqlAgentState;
import com.ixleria.sqlsafe.enumerations.SqlServerEditionType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.EditDatabaseSelectionViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.EditInstanceSelectionViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.data.Membership;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;

public class BackupPolicyMembershipStepViewModel extends BackupPolicyAbstractBaseStepViewModel implements 
    EditInstanceSelectionViewModel.DialogListener, EditDatabaseSelectionViewModel.DialogListener {
  public final static String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyMembershipView.zul";
  /**
   * Rows shown in the instances listbox, one per selected instance. It is created in afterCompose,
   * so every other method here assumes afterCompose has already run.
   */
  private ListModelList<Membership> memberships;
  /**
   * Row captured by selectDatabases or editDatabases, together with selectedDatabaseType below, so
   * that addDatabasesForInstance knows which row and mode the database dialog's result belongs to.
   */
  private Membership membership;
  private DatabaseType selectedDatabaseType;
  /**
   * Map from instance id to instance, rebuilt on each validateAgentAndServer run. Service results
   * carry only ids, so this map turns them back into names and versions.
   */
  private Map<Integer, SelectedInstance> instanceMap;
  private Binder binder;
  
  @Wire
  public Div membershipBackupPolicyView;
  @Wire
  public Listbox instancesListbox;
  
  @Override
  public String getNextStepZul() {
    return "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyOptionsView.zul";
  }
  
  @Override
  public boolean isValid() {
    // Clears any earlier error marker first, so a message from a previous attempt does not stay
    // after the user corrects the rows.
    Clients.clearWrongValue(instancesListbox);
    if (memberships != null && !memberships.isEmpty()) {
      for (Membership membership : memberships) {
        DatabaseType selectedDatabaseType = Utils.<DatabaseType> getSingleSelectedItem(membership.getDatabaseTypes());
        // A row still on CHOOSE_DATABASES counts as having no mode picked, so the step fails on
        // the first such row and names its instance.
        if (selectedDatabaseType.equals(DatabaseType.CHOOSE_DATABASES)) {
          Clients.wrongValue(instancesListbox, ELFunctions.getLabelWithParams(
              "Messages.sql-safe.backup-policy.membership-step.selection-mode-not-chosen",
              membership.getInstance().getInstanceName()));
          return false;
        } 
        if (selectedDatabaseType.equals(DatabaseType.SPECIFIC_DATABASES)) {
          List<FullDatabaseInfo> databaseInfoList = membership.getInstance().getSelectedDatabases();
          // A null database list skips this check. Specific mode fails only when a list exists and
          // no entry in it is included; for example, three databases that are all excluded give
          // false.
          if (databaseInfoList != null) {
            boolean isValid = false;
            for (FullDatabaseInfo databaseInfo : databaseInfoList) {
              if (databaseInfo.isIncluded()) {
                isValid = true;
                break;
              }
            }
            if (!isValid) {
              Clients.wrongValue(instancesListbox, ELFunctions.getLabelWithParams(
                  "Messages.sql-safe.backup-policy.membership-step.no-databases-are-specified",
                  membership.getInstance().getInstanceName()));
              return false;
            }
          }
        }
      }
      // Reached only when every row passes the mode checks, so service calls happen only for a
      // complete selection. The result is true unless a licence problem is found.
      return validateAgentAndServer();
    } else {
      // An empty or null row list marks the listbox and falls through to return false.
      Clients.wrongValue(instancesListbox,
          ELFunctions.getLabel("Messages.sql-safe.backup-policy.membership-step.must-select-instance-or-database"));
    }
    return false;
  }
  
  @Override
  public String getHelpUrl() {
    return "https://docs.example/x/AHd2BwI";
  }

  @Override
  public boolean isFirst() {
    return false;
  }
  
  @Override
  public String getTips() {
    return ELFunctions.getLabel("Labels.sql-safe.backup-policy.membership-step-tip");
  }
  
  @Override
  public void onBeforeNext(BackupPolicyModel wizardSaveEntity) {
    // Collects each row's instance in list order. The wildcard and its flag are overwritten on
    // each pass, so the entity keeps the values of the last row, or null and false when there are
    // no rows.
    List<SelectedInstance> selectedInstances = new ArrayList<SelectedInstance>();
    String wildCard = null;
    boolean wildCardIncluded = false;
    for (Membership membership : memberships) {
      selectedInstances.add(membership.getInstance());
      wildCard = membership.getWildCard();
      wildCardIncluded = membership.isWildCardIncluded();
    }
    getEntity().setWildCard(wildCard);
    getEntity().setWildCardIncluded(wildCardIncluded);
    getEntity().setSelectedInstances(selectedInstances);
  }
  
  @Init
  public void init(Component component) {
  }
  
  @AfterCompose
  public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
      @ContextParam(ContextType.BINDER) Binder binder) {
    // Binds the @Wire fields to the view's components by id and registers event listeners. It then
    // keeps the binder and creates the empty collections the other methods rely on.
    Selectors.wireComponents(view, this, false);
    Selectors.wireEventListeners(view, this);
    this.binder = binder;
    memberships = new ListModelList<>();
    instanceMap = new HashMap<>();
  }
  
  @Override
  public void onAfterWire() {
    List<SelectedInstance> selectedInstances = getEntity().getSelectedInstances();
    // When the entity already holds instances, such as when the user returns to this step, the
    // rows are rebuilt from them together with the entity's wildcard settings. A null list leaves
    // the current rows unchanged.
    if (selectedInstances != null) {
      memberships.clear();
      memberships.addAll(initializeMemberships(selectedInstances, getEntity().getWildCard(),
          getEntity().isWildCardIncluded()));
    }
  }
  
  @Override
  public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForward) {
    super.onShow(wizardSaveEntity, wasMovedForward);
    WebUtil.disableComponentsIfGuest(membershipBackupPolicyView, binder);
  }
  
  @Command
  @NotifyChange({"selectedInstances", "databaseTypes"})
  public void addRemoveInstances() {
    // Returns without opening anything when a component with this id is already on the desktop,
    // which keeps the instance dialog from being stacked.
    if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "editInstanceSelection") != null) {
      return;
    }
    EditInstanceSelectionViewModel.show(this, getInstances(memberships));
  }
  
  @Override
  public void addInstancesForPolicy(ListModelList<SelectedInstance> selectedInstancesModel) {
    // Callback from the instance dialog. It replaces every row, so each wildcard resets to "" with
    // included set to true, while each row's mode comes from the returned instance's own selection
    // mode.
    memberships.clear();
    memberships.addAll(initializeMemberships(selectedInstancesModel, "", true));
  }
  
  @Command
  public void selectDatabases(@BindingParam("comp") Membership membership) {
    // Stores the row and its newly selected mode for the dialog callback. Choosing
    // CHOOSE_DATABASES clears the instance's database list and refreshes the row at once without a
    // dialog. Any other mode opens the database dialog with editing off.
    this.membership = membership;
    selectedDatabaseType = Utils.<DatabaseType> getSingleSelectedItem(membership.getDatabaseTypes());
    if (selectedDatabaseType.equals(DatabaseType.CHOOSE_DATABASES)) {
      SelectedInstance selectedInstance = membership.getInstance();
      selectedInstance.setDatabaseSelectionMode(selectedDatabaseType.getId());
      selectedInstance.setSelectedDatabases(new ArrayList<>());
      editMembership(selectedInstance, membership.getWildCard(), membership.isWildCardIncluded());
    } else {
      membership.setEditDatabases(false);
      EditDatabaseSelectionViewModel.show(this, membership);
    }
  }
  
  @Override
  public void addDatabasesForInstance(ListModelList<FullDatabaseInfo> allDatabases, String wildCard, boolean wildCardIncluded) {
    // Relies on membership and selectedDatabaseType having been set by the command that opened the
    // dialog. It writes the mode id and the dialog's database list onto that instance, then
    // refreshes the matching row.
    SelectedInstance selectedInstance = membership.getInstance();
    selectedInstance.setDatabaseSelectionMode(selectedDatabaseType.getId());
    selectedInstance.setSelectedDatabases(allDatabases);
    editMembership(selectedInstance, wildCard, wildCardIncluded);
  }
  
  @Command
  public void editDatabases(@BindingParam("comp") Membership membership) {
    // Same capture as selectDatabases, but keeps the row's current mode and opens the database
    // dialog with editing turned on.
    this.membership = membership;
    selectedDatabaseType = Utils.<DatabaseType> getSingleSelectedItem(membership.getDatabaseTypes());
    membership.setEditDatabases(true);
    EditDatabaseSelectionViewModel.show(this, membership);
  }
  
  private List<SelectedInstance> getInstances(List<Membership> memberships) {
    List<SelectedInstance> selectedInstances = new ArrayList<>();
    for (Membership membership : memberships) {
      selectedInstances.add(membership.getInstance());
    }
    return selectedInstances;
  }

  @Override
  public WizardTab getTab() {
    return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.membership"), this,
        2, "140px");
  }

  public ListModelList<Membership> getMemberships() {
    return memberships;
  }
  
  private void editMembership(SelectedInstance selectedInstance, String wildCard, boolean wildCardIncluded) {
    // Finds the row by instance id and returns after the first match; when no row matches, nothing
    // changes.
    for (Membership membership : memberships) {
      if (membership.getInstance().getInstanceId() == selectedInstance.getInstanceId()) {
        membership.setWildCard(wildCard);
        membership.setWildCardIncluded(wildCardIncluded);
        membership.setInstance(selectedInstance);
        membership.setLink(initializeLink(selectedInstance));
        membership.setMessage(initializeMessage(selectedInstance));
        // The row's fields change in place, and the list model does not report that by itself, so
        // the change is posted explicitly to redraw the listbox.
        BindUtils.postNotifyChange(null, null, this, "memberships");
        return;
      }
    }
  }
  
  private List<Membership> initializeMemberships(List<SelectedInstance> selectedInstances, String wildCard, boolean wildCardIncluded) {
    // Returns a new list; the callers clear the bound model and add these rows to it. Each row's
    // database type selection is set to the single type mapped from the instance's mode id.
    List<Membership> memberships = new ArrayList<>();
    for (SelectedInstance instance : selectedInstances) {
      Membership membership = new Membership();
      membership.setWildCard(wildCard);
      membership.setWildCardIncluded(wildCardIncluded);
      membership.setInstance(instance);
      membership.getDatabaseTypes().setSelection(Arrays.asList(DatabaseType.getById(instance.getDatabaseSelectionMode())));
      membership.setLink(initializeLink(instance));
      membership.setMessage(initializeMessage(instance));
      memberships.add(membership);
    }
    return memberships;
  }
  
  private String initializeLink(SelectedInstance instance) {
    // Maps the selection mode to the row's link: none for CHOOSE_DATABASES, the include link for
    // specific databases, and the exclude link for the three "all" modes. Any other id gives "".
    if (instance.getDatabaseSelectionMode() == DatabaseType.CHOOSE_DATABASES.getId()) {
      return "";
    }
    if (instance.getDatabaseSelectionMode() == DatabaseType.SPECIFIC_DATABASES.getId()) {
      return Membership.LINK_INCLUDE;
    }
    if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_DATABASES.getId()
        || instance.getDatabaseSelectionMode() == DatabaseType.ALL_USER_DATABASES.getId()
        || instance.getDatabaseSelectionMode() == DatabaseType.ALL_SYSTEM_DATABASES.getId()) {
      return Membership.LINK_EXCLUDE;
    }
    return "";
  }
  
  private String initializeMessage(SelectedInstance instance) {
    StringBuilder databasesNames = null;
    if (instance.getDatabaseSelectionMode() == DatabaseType.CHOOSE_DATABASES.getId()) {
      return "";
    }
    // Specific mode lists the included database names. Each name is followed by ", ", and the last
    // separator is cut off: included A and B build "A, B, " (length 6), which is trimmed by 2 to
    // "A, B".
    if (instance.getDatabaseSelectionMode() == DatabaseType.SPECIFIC_DATABASES.getId()) {
      databasesNames = new StringBuilder();
      for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {
        if (databaseInfo.isIncluded()) {
          databasesNames.append(databaseInfo.getDatabaseName());
          databasesNames.append(", ");
        }
      }
      if (databasesNames.length() == 0) {
        return Membership.MESSAGE_NO_DATABASES_INCLUED;
      }
      databasesNames.setLength(databasesNames.length() - ", ".length());
      return databasesNames.toString();
    }
    // The "all" modes list the excluded names instead. The user variant keeps only non-system
    // databases and the system variant keeps only system ones.
    if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_DATABASES.getId()) {
      databasesNames = new StringBuilder();
      for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {
        if (!databaseInfo.isIncluded()) {
          databasesNames.append(databaseInfo.getDatabaseName());
          databasesNames.append(", ");
        }
      }
    }
    if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_USER_DATABASES.getId()) {
      databasesNames = new StringBuilder();
      for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {
        if (!databaseInfo.isIncluded() && !databaseInfo.isSysDb()) {
          databasesNames.append(databaseInfo.getDatabaseName());
          databasesNames.append(", ");
        }
      }
    }
    if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_SYSTEM_DATABASES.getId()) {
      databasesNames = new StringBuilder();
      for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {
        if (!databaseInfo.isIncluded() && databaseInfo.isSysDb()) {
          databasesNames.append(databaseInfo.getDatabaseName());
          databasesNames.append(", ");
        }
      }
    }
    // Shared tail for the three "all" modes: no excluded names gives the no-excluded message,
    // otherwise the trailing ", " is trimmed as above.
    if (databasesNames.length() == 0) {
      return Membership.MESSAGE_NO_DATABASES_EXCLUDED;
    }
    databasesNames.setLength(databasesNames.length() - ", ".length());
    return databasesNames.toString();
  }
  
  private boolean validateAgentAndServer() {
    // Rows with the same instance id collapse into a single map entry, so each instance is queried
    // once. The id list follows HashMap key order.
    instanceMap.clear();
    for (Membership membership : memberships) {
      instanceMap.put(membership.getInstance().getInstanceId(), membership.getInstance());
    }
    List<Integer> instanceList = new ArrayList<>(instanceMap.keySet());
    // Service checks run only when the parent wizard is not editable. Otherwise the method goes
    // straight to marking the agent as validated and returns true.
    if (!getParentWizardViewModel().isEditable()) {
      try {
        List<DiagnoseBackupAgentResult> results = ServiceFactoryProducer.getServiceFactory()
            .getPoliciesService().diagnoseBackupAgent(instanceList);
        for (DiagnoseBackupAgentResult result : results) {
          // A licence state other than OK shows an info box and returns false at once, which skips
          // the remaining results, the later checks and the validated flag.
          if (result.getLicenseState() != LicenseState.OK.getId()) {
            WebUtil.showInfoBox(null, 
                ELFunctions.getMessageWithParams("Labels.sql-safe.server-has-invalid-license", instanceMap.get(result.getInstanceId()).getInstanceName()));
            return false;
          }
          // A missing agent, or an upgradable one, opens the install dialog for that single agent,
          // but only if the user agrees in the prompt.
          if (!result.isInstalled() && WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessageWithParams(
              "Messages.sql-safe.log-shipping-policy.install-message", instanceMap.get(result.getInstanceId()).getInstanceName()), 
              ELFunctions.getLabel("Labels.sql-safe.sql-safe-backup-agent"))) {
            AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
          }
          if (result.isUpgradable() && WebUtil.showQuestionBoxWithIcon(ELFunctions.getMessageWithParams(
              "Messages.sql-safe.log-shipping-policy.upgrade-message", instanceMap.get(result.getInstanceId()).getInstanceName(), result.getCurrentVersion()), 
              ELFunctions.getLabel("Labels.sql-safe.sql-safe-backup-agent"))) {
            AgentInstallViewModel.show(Collections.singletonList(initializeAgent(result)));
          }
        }
      } catch (ServiceException e) {
        // A diagnosis failure is reported but does not block the step; checking continues with the
        // edition and agent state.
        WebUtil.showErrorBox(e, ELFunctions.getMessage("Labels.sql-safe.cant-verify-backup-agent-version"));
      }
      // Edition and agent-state checks run only for the SQL Server Agent action and only while the
      // agent has not been validated yet. The flag set at the end makes them run once.
      if (getEntity().getActionTypeIndex() == Action.SQL_SERVER_AGENT.getId() && !isAgentWasValidated()) {
        try {
          List<KeyValue> editionResponses = ServiceFactoryProducer.getServiceFactory()
              .getPoliciesService().getInstanceEdition(instanceList);
          for (KeyValue keyValue : editionResponses) {
            // Each key holds an instance id and each value holds an edition id as strings. An
            // Express or Desktop edition switches the entity's action to the backup agent and
            // shows an info box.
            SqlServerEditionType editionType = SqlServerEditionType.getById(Integer.valueOf(keyValue.getValue()));
            if (editionType.equals(SqlServerEditionType.EXPRESS)) {
              WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-express-instance");
              getEntity().setActionTypeIndex(Action.SQL_SAFE_BACKUP_AGENT.getId());
            } else if (editionType.equals(SqlServerEditionType.DESKTOP)) {
             WebUtil.showInfoBox("Messages.sql-safe.detectes-sql-server-desktop-instance", 
                 instanceMap.get(Integer.parseInt(keyValue.getKey())).getSqlServerVersion());
             getEntity().setActionTypeIndex(Action.SQL_SAFE_BACKUP_AGENT.getId());
            }
          }
        } catch (ServiceException e) {
          WebUtil.showErrorBox(e, "Labels.sql-safe.cant-verify-sql-server-version-edition");
        }
        try {
          List<KeyValue> responses = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getSqlAgentState(instanceList);
          for (KeyValue response : responses) {
            SqlAgentState state = SqlAgentState.getById(Integer.valueOf(response.getValue()));
            // FAILED or UNKNOWN only reports an error. STOPPED or STOPPING asks whether to start
            // the agent for that instance; any other state needs no action.
            if (state.equals(SqlAgentState.FAILED) || state.equals(SqlAgentState.UNKNOWN)) {
              WebUtil.showErrorBox(new ServiceException(ELFunctions.getMessage("Labels.sql-safe.cant-verify-sql-agent-state")), null);
            } else if (state.equals(SqlAgentState.STOPPED) || state.equals(SqlAgentState.STOPPING)){
              if (WebUtil.showQuestionBoxWithIcon(ELFunctions.getLabelWithParams("Labels.sql-safe.start-sql-agent", 
                  instanceMap.get(Integer.valueOf(Integer.parseInt(response.getKey()))).getInstanceName()),
                  ELFunctions.getLabel("Labels.sql-safe.question"))) {
                List<KeyValue> results = ServiceFactoryProducer.getServiceFactory()
                    .getPoliciesService().startAgent(Collections.singletonList(Integer.valueOf(Integer.parseInt(response.getKey()))));
                for (KeyValue result : results) {
                  // An empty or null value means the start request succeeded; any other value is
                  // shown as the error text.
                  if (result.getValue() == null || result.getValue().isEmpty()) {
                    continue;
                  }
                  WebUtil.showErrorBox(new ServiceException(result.getValue()),
                      ELFunctions.getLabel("Labels.sql-safe.could-not-start-sql-server-agent"));
                }
              } else {
                WebUtil.showWarningBox("Labels.sql-safe.warning-sql-server-agent-not-running",
                    instanceMap.get(Integer.parseInt(response.getKey())).getInstanceName());
              }
            }
          }
        } catch (ServiceException e) {
          WebUtil.showErrorBox(e, ELFunctions.getMessage("Labels.sql-safe.cant-verify-sql-agent-state"));
        }
      }
    }
    // Reached on every path except a licence failure, so later validations skip the SQL Server
    // Agent checks.
    setAgentWasValidated(true);
    return true;
  }
  
  /**
   * Builds the install dialog's agent from a diagnosis result. The agent id comes from the server
   * id, and the name and version come from instanceMap, so the map must already be filled.
   */
  private Agent initializeAgent(DiagnoseBackupAgentResult result) {
    Agent agent = new Agent();
    agent.setAgentId(result.getServerId());
    agent.setNeedUpdate(result.isUpgradable());
    agent.setAgentInstalled(result.isInstalled());
    agent.setComputerName(instanceMap.get(result.getInstanceId()).getInstanceName());
    agent.setVersion(instanceMap.get(result.getInstanceId()).getSqlServerVersion());
    return agent;
  }
}
