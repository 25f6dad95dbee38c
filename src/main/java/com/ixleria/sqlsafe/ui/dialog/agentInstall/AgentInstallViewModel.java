/*
 * Backs a dialog that installs or upgrades backup agents. show opens the dialog and passes the
 * agents as an execution argument. afterCompose stores them, prepares the AgentInstallationInfo
 * that the dialog's options bind to, sets stored-procedure installation from the automatic-upgrade
 * preference and picks a title. The installUpdateAgent command builds one installation entry per
 * agent from those options, sends the entries to the restore service, optionally installs stored
 * procedures from the same list, publishes a session refresh event and closes the dialog. Service
 * failures appear in an error box and are not thrown, so the later steps still run.
 */
package com.ixleria.sqlsafe.ui.dialog.agentInstall;

import com.ixleria.sqlsafe.data.admin.GeneralAgentPreferences;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.dialogs.restore.AgentInstallationInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.AgentInstallationXpsInfo;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Window;

public class AgentInstallViewModel {
   private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/agentInstall/agentInstallDialog.zul";
   private static final String AGENT_LIST = "agent_list";
   /**
    * The name of the session-scoped event queue that other pages can listen on to refresh after an
    * install.
    */
   public static final String REFRESH_EVENT = "refreshEvent";

   private List<Agent> agents;
   private AgentInstallationInfo agentInstallationInfo;
   private List<AgentInstallationInfo> installationInfos;
   /**
    * Because this field is static, its value is shared by every instance of the class; chooseTitle
    * and setTitle both write it.
    */
   private static String title;

   public static void show(List<Agent> agents) {
      Map<String, Object> args = new HashMap<String, Object>();
      args.put(AGENT_LIST, agents);
      Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
      window.doHighlighted();
   }

   @AfterCompose
   public void afterCompose(@ExecutionArgParam(AGENT_LIST) List<Agent> agents) {
      this.agents = agents;
      this.installationInfos = new ArrayList<>();
      agentInstallationInfo = new AgentInstallationInfo();
      // The install log is on by default. The stored-procedure option follows the preference only
      // when the preference loads; otherwise it stays unset.
      agentInstallationInfo.setIncludeInstallLog(true);
      GeneralAgentPreferences generalAgentPreferences = getGeneralAgentPreferences();
      if (generalAgentPreferences != null) {
         agentInstallationInfo.setInstallStoredProcedure(generalAgentPreferences.getAutomaticUpgrade());
      }
      chooseTitle();
   }

   private GeneralAgentPreferences getGeneralAgentPreferences() {
      GeneralAgentPreferences generalAgentPreferences = null;
      try {
         generalAgentPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getAgentPreferences();
      } catch (ServiceException e) {
         // After the error is shown the method returns null, and afterCompose then skips the
         // preference.
         WebUtil.showErrorBox(e, "Messages.sql-safe-admin.general-agent-pref.failed-to-receive");
      }
      return generalAgentPreferences;
   }

   private void chooseTitle() {
      String install = null, upgrade = null;
      for (Agent agent : agents) {
         // For example, an installed agent that needs an update followed by an agent that is not
         // installed sets upgrade and then install, so the combined title wins and the loop stops.
         // An empty list leaves the title as it was.
         if (agent.isInstalled() && agent.isNeedUpdate() ) {
            title = ELFunctions.getLabel("Labels.sql-safe.upgrade-backup-agent-dialog");
            upgrade = title;
         } else {
            title = ELFunctions.getLabel("Labels.sql-safe.install-backup-agent-dialog");
            install = title;
         }
         if(upgrade!=null&& install!=null){
            title = ELFunctions.getLabel("Labels.sql-safe.install-upgrade-backup-agent-dialog");
            break;
         }
      }
   }

   @Command
   public void installUpdateAgent(@BindingParam("comp") Window x) {
      installUpdateAgent();
      // Stored procedures are installed from installationInfos, which the call above fills, so the
      // two calls must run in this order.
      if(agentInstallationInfo.isInstallStoredProcedure())
         installStoredProcedures();
      publishRefreshEvent();
      closeDialog(x);
   }

   private void publishRefreshEvent() {
      // Passing false means no queue is created here; the event is published only if a listener
      // already set up this queue in the session.
      EventQueue<Event> eq = EventQueues.lookup(REFRESH_EVENT, EventQueues.SESSION, false);
      if (eq != null) {
         eq.publish(new Event(Events.ON_CLICK, null, null));
      }
   }

   private void installStoredProcedures() {
      // This copy works because AgentInstallationInfo is assignable to AgentInstallationXpsInfo.
      List<AgentInstallationXpsInfo> agentInstallationXpsInfos = new ArrayList<>(installationInfos);
      try {
         ServiceFactoryProducer.getServiceFactory().getRestoreService().installXps(agentInstallationXpsInfos);
      } catch (ServiceException e) {
         WebUtil.showErrorBox(e, "Labels.sql-safe.agents.failed-to-install-agent");
      }
   }

   private void installUpdateAgent() {
      for (Agent agent : agents) {
         AgentInstallationInfo agentInstallationInfo = new AgentInstallationInfo();
         agentInstallationInfo.setId(agent.getAgentId());
         // The local variable shadows the field, so each per-agent entry copies the options that
         // the dialog bound on the shared field.
         agentInstallationInfo.setIncludeInstallLog(this.agentInstallationInfo.isIncludeInstallLog());
         agentInstallationInfo.setInstallStoredProcedure(this.agentInstallationInfo.isInstallStoredProcedure());
         // Override is true for an installed agent that needs an update and false for one that is
         // not installed; for an installed agent that is up to date it is not set.
         if (agent.isInstalled() && agent.isNeedUpdate()) {
            agentInstallationInfo.setOverride(true);
         } else if (!agent.isInstalled()) {
            agentInstallationInfo.setOverride(false);
         }
         installationInfos.add(agentInstallationInfo);
      }

      try {
         ServiceFactoryProducer.getServiceFactory().getRestoreService().installAgent(installationInfos);
      } catch (ServiceException e) {
         WebUtil.showErrorBox(e, "Labels.sql-safe.agents.failed-to-install-agent");
      }
   }

   public StringBuilder getServerName() {
      StringBuilder serverNames = new StringBuilder();
      for (Agent agent : agents) {
         serverNames.append(agent.getComputerName()).append(", ");
      }
      // "A, B, " loses its trailing separator and becomes "A, B"; an empty agent list gives an
      // empty builder.
      if (serverNames.length() >= 2) {
         serverNames.setLength(serverNames.length() - 2);
      }
      return serverNames;
   }

   public AgentInstallationInfo getAgentInstallationInfo() {
      return agentInstallationInfo;
   }

   public void setAgentInstallationInfo(AgentInstallationInfo agentInstallationInfo) {
      this.agentInstallationInfo = agentInstallationInfo;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   @Command
   public void closeDialog(@BindingParam("comp") Window x) {
      // Detaching the window removes it from the page, which closes the dialog.
      x.detach();
   }
}
