/*
 * A ZK grid that lists the individual alerts sharing one metric, wraps each in a row object, and
 * reacts to the links inside each row. afterCompose wires the onClick$ handlers to child
 * components by naming convention, subscribes to a session queue, and binds the recommendations
 * list to the binder as "model". setSummaryObject fetches every alert from the dashboard service
 * and keeps those whose metric matches. setObjects then rebuilds the rows and reloads the binder.
 * Each row handler reads the clicked row's alert through WebUtil.getRowBindingData, then calls a
 * backup, restore, agent or dashboard service or opens a dialog. The backup-policy flow depends on
 * the DialogListener callbacks having set policyIdentity and addToBackupPolicy by the time
 * SelectBackupPolicyViewModel.show returns.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.ConnectionStatus;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertAdditionalInfo;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertMetrics;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.SelectBackupPolicyViewModel;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.SelectionInstanceDatabaseInfo;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.util.ConventionWires;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Alert unit grid controller.
 */
public class AlertUnitGrid extends Grid implements AfterCompose, SelectBackupPolicyViewModel.DialogListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Name of the session-scoped queue that the dismiss handler publishes to; the lookup there
	 * does not create it, so nothing is published unless another component has already created
	 * this queue.
	 */
	public static final String DISMISS_ALERT_EVENT = "dismissAlert";

	private boolean inOnClickEvent = false;

	protected AnnotateDataBinder binder;
	protected EventQueue<Event> recommendationsEventQueue;
	/**
	 * Set by setSummaryObject; the filtering there uses the argument's metric directly rather than
	 * reading this field.
	 */
	protected Alert summaryObject;
	/**
	 * Written only by initializePolicyId and read by the add-to-backup-policy handler to choose
	 * the policy that the edit dialog opens.
	 */
	private Long policyIdentity;
	/**
	 * Armed by initializePolicyId and cleared by cancelAddToBackupPolicy; it decides whether the
	 * policy dialog opens after the selection dialog returns.
	 */
	private boolean addToBackupPolicy;

	/**
	 * Row model that the binder exposes as "model"; setObjects clears and refills it in place, so
	 * the bound grid sees the same list object throughout.
	 */
	protected ListModelList<RefreshableSQLInstanceRecommendation> recommendations = new BindingListModelList(new ArrayList(), false);

	/**
	 * 
	 * Class that represents refreshable recommendations list for instance.
	 *
	 */
	public static class RefreshableSQLInstanceRecommendation {
		protected Alert alert;
		protected boolean refreshing;

		public RefreshableSQLInstanceRecommendation(Alert alert) {
			this.alert = alert;
		}

		public RefreshableSQLInstanceRecommendation(Alert alert, boolean refreshing) {
			this(alert);
			this.refreshing = refreshing;
		}

		public Alert getAlert() {
			return this.alert;
		}

		/**
		 * Builds the row header by passing one name into the metric's single-object header
		 * template. Agent metrics use the server name. An instance connection failure uses the
		 * instance name and falls back to the server name when that is null or empty; for example,
		 * instance null and server "SRV1" formats with "SRV1". Every other metric uses the
		 * database name. Null names become "", and a null metric returns "" without formatting.
		 */
		public String getPreview() {
			AlertMetrics metric = this.alert.getMetric();
			if (metric == null) {
				return "";
			}
			String returnValue;
			switch (metric) {
			case BACKUP_AGENT_CONNECTION_FAILURE:
			case BACKUP_AGENT_UPGRADE_NEEDED: {
				returnValue = this.alert.getServerName() != null ? this.alert.getServerName() : "";
				return MessageFormat.format(metric.getSingleObjectHeaderMsgTemplate(), new Object[] { returnValue });
			}

			case INSTANCE_CONNECTION_FAILURE: {
				returnValue = this.alert.getInstanceName() != null ? this.alert.getInstanceName() : "";
				if (returnValue.isEmpty()) {
					returnValue = this.alert.getServerName() != null ? this.alert.getServerName() : "";
				}
				return MessageFormat.format(metric.getSingleObjectHeaderMsgTemplate(), new Object[] { returnValue });
			}
			}
			returnValue = this.alert.getDatabaseName() != null ? this.alert.getDatabaseName() : "";
			return MessageFormat.format(metric.getSingleObjectHeaderMsgTemplate(), new Object[] { returnValue });
		}

		public int getAlertId() {
			return this.alert.getId();
		}

		/**
		 * Asks the dashboard service for the global refresh state, so every row gives the same
		 * answer whatever flag it was built with; a ServiceException reads as not refreshing.
		 */
		public boolean isRefreshing() {
			try {
				return ServiceFactoryProducer.getServiceFactory().getDashboardService().isAlertsRefreshing();

			} catch (ServiceException e) {
				return false;
			}
		}

		/**
		 * The link is disabled only when additional info is present and reports the agent as not
		 * installed; with no additional info it stays enabled.
		 */
		public boolean isStartRestartLinkDisabled() {
			boolean startRestartLinkDisabled = false;
			AlertAdditionalInfo additionalInfo = alert.getAlertAdditionalInfo();
			if (additionalInfo != null) {
				boolean agentIsInstalled = additionalInfo.isAgentIsInstalled();
				startRestartLinkDisabled = !agentIsInstalled ? true : false;
			}
			return startRestartLinkDisabled;
		}

		/**
		 * Disabled only for an installed agent that needs no update, for example installed=true
		 * and needUpdate=false; a missing agent, a pending update or absent additional info all
		 * leave it enabled.
		 */
		public boolean isInstallUpgradeLinkDisabled() {
			boolean installUpgradeLinkDisabled = false;
			AlertAdditionalInfo additionalInfo = alert.getAlertAdditionalInfo();
			if (additionalInfo != null) {
				boolean agentIsInstalled = additionalInfo.isAgentIsInstalled();
				boolean agentNeedUpdate = additionalInfo.isAgentNeedUpdate();
				installUpgradeLinkDisabled = agentIsInstalled && !agentNeedUpdate ? true : false;

			}
			return installUpgradeLinkDisabled;
		}
	}

	/**
	 * Subscribed to the session refresh queue in afterCompose; its handler is empty, so events on
	 * that queue change nothing in this grid.
	 */
	protected final EventListener<Event> recommendationsEventListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) throws Exception {
		}
	};


	/**
	 * The order matters: forwards are wired first, then the queue is subscribed, then the binder
	 * is built and loaded. Rows set through setObjects before this point are not reloaded there
	 * because binder is still null, so they appear at the loadComponent call here.
	 */
	public void afterCompose() {
		// adding forwards to this object and its children objects (you can add forward as several comma separated
		// relationship patterns)
		ConventionWires.addForwards(this, this);
		// Turns off the detailed page information on the grid's paging control.
		getPagingChild().setDetailed(false);

		// autoCreate is true, so the queue is created on first lookup and shared by all desktops
		// in the same session.
		recommendationsEventQueue = EventQueues.lookup("recommendation-refresh-event-queue",
				EventQueues.SESSION, true);
		if (recommendationsEventQueue != null) {
			recommendationsEventQueue.subscribe(recommendationsEventListener);
		}

		binder = new AnnotateDataBinder(this);
		// loading binder variables
		binder.bindBean("model", recommendations);
		// forcing initial data loading into components
		binder.loadComponent(this);
	}

	/**
	 * Reloads the rows for one metric, using the passed alert only as a filter key, and passes
	 * refreshing on to every row.
	 */
	public void setSummaryObject(Alert recommendationSummary, boolean refreshing) {
		this.summaryObject = recommendationSummary;
		try {
			List<Alert> detailRecsOld = ServiceFactoryProducer.getServiceFactory().getDashboardService()
					.getAlerts();
			List<Alert> detailRecs = new ArrayList<>();
			for (Alert detailRec : detailRecsOld) {
				// An alert with a null metric throws here, and the catch below then leaves the
				// current rows untouched.
				if (detailRec.getMetric().equals(recommendationSummary.getMetric())) {
					detailRecs.add(detailRec);
				}
			}
			this.setObjects(detailRecs != null ? detailRecs : new ArrayList(), refreshing);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Replaces all rows. An empty list leaves the grid empty, and the binder reload runs only
	 * after afterCompose has created it.
	 */
	public void setObjects(List<Alert> recommendations, boolean refreshing) {
		this.recommendations.clear();
		for (Alert e : recommendations) {
			this.recommendations.add(new RefreshableSQLInstanceRecommendation(e, refreshing));
		}
		if (binder != null) {
			binder.loadComponent(this);
		}
	}

	/**
	 * Asks for confirmation and returns without a change if it is refused. Otherwise it dismisses
	 * the alert, rebuilds the rows for the dismissed alert's metric and notifies the session
	 * queue.
	 */
	public void onClick$dismissIndividualItemLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		if (!WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.dismiss-alert-warning"),
				ELFunctions.getMessage("Messages.dismiss-alert"))) {
			return;
		}
		try {
			ServiceFactoryProducer.getServiceFactory().getDashboardService().dismissAlert(alert.getId());
		} catch (ServiceException se) {
			WebUtil.showErrorBox(se, "Errors.failed-to-dismiss-alert", new Object[0]);
		}
		// Runs even when the dismiss failed and the error box was shown, so the rows are always
		// re-read from the service after a confirmed dismiss.
		setSummaryObject(alert, false);

		EventQueue<Event> eq = EventQueues.lookup(DISMISS_ALERT_EVENT, EventQueues.SESSION, false);
		if (eq != null) {
			eq.publish(new Event(Events.ON_CLICK, null, null));
		}
		if (binder != null) {
			binder.loadComponent(this);
		}
	}

	/**
	 * Starts a refresh of all alerts through the dashboard service rather than of this row only,
	 * and does not reload the grid itself.
	 */
	public void onClick$refreshIndividualItemLink(Event event) {
		try {
			ServiceFactoryProducer.getServiceFactory().getDashboardService().startAlertsRefresh();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Messages.failed-to-refresh-alerts", new Object[0]);
		}
	}

	/**
	 * Opens the instance edit dialog with the alert's instance id under the "instance" argument
	 * and shows it highlighted.
	 */
	public void onClick$editInstanceLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		HashMap<String, Object> map = new HashMap();
		map.put("instance", alert.getInstanceId());
		Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/editInstanceDialog.zul", null, map);
		window.doHighlighted();
	}

	/**
	 * The backup dialog receives the alert's server name as its instanceName argument, together
	 * with the database name.
	 */
	public void onClick$backupLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		HashMap<String, Object> map = new HashMap();
		map.put("parameterType", BackupComposer.ParameterType.ByDatabase);
		map.put("instanceName", alert.getServerName());
		map.put("databaseName", alert.getDatabaseName());
		Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, map);
		window.doHighlighted();
	}

	/**
	 * Repeats the backup action recorded on the alert; the action id is widened to long for the
	 * service call.
	 */
	public void onClick$backupAgainLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		try {
			ServiceFactoryProducer.getServiceFactory().getBackupService().backupAgain((long) alert.getActionId());
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.error.backup-again", new Object[0]);
		}
	}

	/**
	 * Loads the earlier backup's settings and opens the backup dialog with them. The selected
	 * database names are joined with commas, and the final comma is trimmed, so db1 and db2 give
	 * "db1,db2". This expects at least one selected database.
	 */
	public void onClick$backupWithDiffOptionsLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		try {
			Backup backup = ServiceFactoryProducer.getServiceFactory().getBackupService()
					.backupWithDifferentOptions((long) alert.getActionId());
			HashMap<String, Object> map = new HashMap();
			map.put("parameterType", BackupComposer.ParameterType.WithDifferentOptions);
			map.put("backup", backup);
			StringBuilder parameters = new StringBuilder();
			for (FullDatabaseInfo item : backup.getSelectedDatabases()) {
				parameters.append(item.getDatabaseName()).append(',');
			}
			parameters.setLength(parameters.length() - 1);
			map.put("databaseName", parameters.toString());
			Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, map);
			window.doHighlighted();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.error.backup-with-diff-ops", new Object[0]);
		}
	}

	public void onClick$restoreLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		HashMap<String, Object> map = new HashMap();
		map.put("parameterType", RestoreComposer.ParameterType.ByDatabase);
		map.put("instanceName", alert.getServerName());
		map.put("databaseName", alert.getDatabaseName());
		Window window = (Window) Executions.createComponents("parts/dialogs/restore/restore.zul", null, map);
		window.doHighlighted();
	}

	/**
	 * Repeats the restore action recorded on the alert; any failure is reported in an error box.
	 */
	public void onClick$restoreAgainLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		try {
			ServiceFactoryProducer.getServiceFactory().getRestoreService().restoreAgain(Long.valueOf(alert.getActionId()), "");
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.error.restore-again", new Object[0]);
		}
	}

	/**
	 * Loads the earlier restore's settings and opens the restore dialog with them together with
	 * the alert's server and database names.
	 */
	public void onClick$restoreWithDiffOptionsLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		try {
			Restore restore = ServiceFactoryProducer.getServiceFactory().getRestoreService().startRestoreWithDifferentOptions((long) alert.getActionId());
			HashMap<String, Object> map = new HashMap();
			map.put("parameterType", RestoreComposer.ParameterType.WithDifferentOptions);
			map.put("restore", restore);
			map.put("instanceName", alert.getServerName());
			map.put("databaseName", alert.getDatabaseName());
			Window window = (Window) Executions.createComponents("parts/dialogs/restore/restore.zul", null, map);
			window.doHighlighted();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.error.backup-with-diff-ops", new Object[0]);
		}
	}

	/**
	 * Restarts only the agent on the alert's server; the success box appears only when the service
	 * call returns without an exception.
	 */
	public void onClick$startRestartLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		try {
			ServiceFactoryProducer.getServiceFactory().getAgentsService()
					.restartAgents(Arrays.asList(new Integer[]{alert.getServerId()}));
			WebUtil.showSuccessBox("Labels.sql-safe.backup-agent.start-restart");
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.agents.cant-restart-agents", new Object[0]);
		}
	}

	/**
	 * With no additional info nothing happens. A missing agent opens the install dialog with an
	 * agent in error status and no update flag. An installed agent that needs an update opens it
	 * with OK status and the update flag set. An installed agent that is up to date also opens
	 * nothing.
	 */
	public void onClick$installUpgradeLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		AlertAdditionalInfo additionalInfo = alert.getAlertAdditionalInfo();
		if (additionalInfo != null) {
			boolean agentIsInstalled = additionalInfo.isAgentIsInstalled();
			boolean agentNeedUpdate = additionalInfo.isAgentNeedUpdate();
			if (!agentIsInstalled) {
				Agent agent = new Agent();
				agent.setAgentId((long) alert.getServerId());
				agent.setComputerName(alert.getServerName());
				agent.setNeedUpdate(false);
				agent.setOnline(ConnectionStatus.ERROR.getCode());

				AgentInstallViewModel.show(Arrays.asList(agent));
			} else if ((agentIsInstalled && agentNeedUpdate)) {
				Agent agent = new Agent();
				agent.setAgentId((long) alert.getServerId());
				agent.setComputerName(alert.getServerName());
				agent.setNeedUpdate(true);
				agent.setOnline(ConnectionStatus.OK.getCode());

				AgentInstallViewModel.show(Arrays.asList(agent));
			}
		}
	}

	/**
	 * Always opens the dialog in upgrade mode, without checking the alert's additional info.
	 */
	public void onClick$upgradeLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		Agent agent = new Agent();
		agent.setAgentId((long) alert.getServerId());
		agent.setComputerName(alert.getServerName());
		agent.setNeedUpdate(true);
		agent.setOnline(ConnectionStatus.OK.getCode());
		AgentInstallViewModel.show(Arrays.asList(agent));
	}

	/**
	 * Opens the policy selection dialog with this grid as its listener, and then reads the flag
	 * that the listener callbacks set.
	 */
	public void onClick$addToBackupPolicyLink(Event event) {

		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		FullDatabaseInfo databaseInfo = new FullDatabaseInfo();
		databaseInfo.setDatabaseId(alert.getDatabaseId());
		databaseInfo.setDatabaseName(alert.getDatabaseName());

		SelectBackupPolicyViewModel.show(this, databaseInfo);
		// The flag is read as soon as show returns, so the edit dialog opens only if
		// initializePolicyId ran before then and cancelAddToBackupPolicy did not run after it.
		if (addToBackupPolicy) {
			BackupPolicyDialog.showWithDbSelection(policyIdentity, null,
					alert.getServerId(), alert.getDatabaseId(), "edit"); // add db to backup policy
		}

	}

	/**
	 * Called by the selection dialog with the chosen policy; it stores the id and arms the flag
	 * that the add-to-backup-policy handler reads.
	 */
	@Override
	public void initializePolicyId(Long policyIdentity) {
		this.policyIdentity = policyIdentity;
		addToBackupPolicy = true;
	}

	@Override
	public void cancelAddToBackupPolicy() {
		addToBackupPolicy = false;
	}

	/**
	 * Opens the new-policy dialog with the alert's server and database preselected as its single
	 * selection pair.
	 */
	public void onClick$createBackupPolicyLink(Event event) {
		Alert alert = ((RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event)).getAlert();
		BackupPolicyDialog.showWithDatabasesSelection(Arrays.asList(new SelectionInstanceDatabaseInfo(Long.valueOf(alert.getServerId()), Long.valueOf(alert.getDatabaseId()))));
	}
}
