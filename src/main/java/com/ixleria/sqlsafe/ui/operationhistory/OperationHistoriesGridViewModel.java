/*
 * Runs the operation history grid on top of CommonGridViewModel. The constructor names the facade,
 * the export bean and the session preference key. afterCompose can seed the status and operation
 * filters from a "filter" request parameter before the base setup runs, and getFiltersDefinition
 * adds this page's filter options. operationHistoryScheduler scans the loaded rows: it starts a
 * daemon Timer while any operation is queued or in progress and cancels it otherwise.
 * listenForRefresh subscribes once to a session event queue whose events reload the list, and
 * stops the timer when the desktop is cleaned up. The timer and listening fields are the state
 * shared between these methods.
 */
package com.ixleria.sqlsafe.ui.operationhistory;

import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistoryFacade;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.SQLSafeWebConstants;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryFilter;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryFilterChild;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryFilters;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryOptionFilterValues;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.DateConverter;

import java.util.Timer;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zul.ListModelList;

/**
 * Root view model of the operation history page (~./sqlsafe/history.zul): the operations grid,
 * reloaded while an operation is queued or in progress.
 */
@Init(superclass = true)
public class OperationHistoriesGridViewModel extends CommonGridViewModel {

	/**
	 * Milliseconds, since Timer.schedule takes ms: 10000 is 10 seconds, used both as the initial
	 * delay and as the period.
	 */
	private static final int REFRESH_PERIOD = 10000;

	/**
	 * Exposed to the zul through getDateConverter.
	 */
	private DateConverter dateConverter = new DateConverter();
	/**
	 * Non-null only while a refresh timer is scheduled; stopTimer resets it to null so a later
	 * scan can start a new one.
	 */
	private Timer timer;
	/**
	 * Set once and never reset, so the queue subscription and the cleanup listener are added at
	 * most once, even if the timer stops and later restarts.
	 */
	private boolean listening;

	public OperationHistoriesGridViewModel() {
		entityFacade = new OperationHistoryFacade();
		exportBeanClass = OperationHistory.class;
		preferencesSessionVariableName = SQLSafeWebConstants.HISTORY_SESSION_VARIABLE_NAME;
	}

	@Override
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		String type = Executions.getCurrent().getParameter("filter");
		// For example, ?filter=failedbackups stores the error status code and the backup operation
		// code as strings; any other value leaves the saved filters untouched.
		if ("failedbackups".equals(type) || "failedrestores".equals(type)) {
			FilterData filterData = new FilterData();
			filterData.put(OperationHistoryColumns.STATUS.getColumnId(), String.valueOf(OperationHistoryOptionFilterValues.STATUS_ERROR.getIntValue()));
			filterData.put(OperationHistoryColumns.OPERATION.getColumnId(), String.valueOf(("failedbackups".equals(type)
					? OperationHistoryOptionFilterValues.OPERATION_BACKUP : OperationHistoryOptionFilterValues.OPERATION_RESTORE).getIntValue()));
			// This replaces the page's whole FilterData in the session, dropping any other filters
			// saved earlier, and it runs before super.afterCompose.
			PreferencesUtil.getInstance().setGridFilterPreferencesInSession(preferencesSessionVariableName, filterData);
		}
		super.afterCompose(view);
	}

	public DateConverter getDateConverter() {
		return dateConverter;
	}

	@Override
	protected ListModelList<Filter> getFiltersDefinition() {
		// Appends to the base list in this order: Status, Instance, Database, Operation, Backup
		// type, Policy.
		ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();

		Filter filter = new OperationHistoryFilter(OperationHistoryFilters.STATUS);
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_QUEUED));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_IN_PROGRESS));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_SUCCESSFUL));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_SUCCESSFUL_WITH_WARNING));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_ERROR));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_CANCELED));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_SKIPPED));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.STATUS_DELETED));
		filtersDefinition.add(filter);

		// Instance and Database get no option children, unlike the other filters.
		filtersDefinition.add(new OperationHistoryFilter(OperationHistoryFilters.INSTANCE));
		filtersDefinition.add(new OperationHistoryFilter(OperationHistoryFilters.DATABASE));

		filter = new OperationHistoryFilter(OperationHistoryFilters.OPERATION);
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_BACKUP));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_RESTORE));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_VERIFY));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_INSTANT_RESTORE));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_HYDRATE));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_VIRTUAL_DATABASE));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.OPERATION_OLR));
		filtersDefinition.add(filter);

		filter = new OperationHistoryFilter(OperationHistoryFilters.BACKUP_TYPE);
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.BACKUP_TYPE_FULL));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.BACKUP_TYPE_DIFFERENTIAL));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.BACKUP_TYPE_LOG));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.BACKUP_TYPE_FILE));
		filtersDefinition.add(filter);

		filter = new OperationHistoryFilter(OperationHistoryFilters.POLICY);
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.INCLUDE_POLICY));
		filter.addFilterChild(new OperationHistoryFilterChild(OperationHistoryOptionFilterValues.EXCLUDE_POLICY));
		filtersDefinition.add(filter);

		return filtersDefinition;
	}

	/**
	 * Reload the grid every REFRESH_PERIOD while an operation is queued or in progress
	 */
	@Override
	protected void operationHistoryScheduler() {
		boolean running = false;
		// The cast requires every entity in entitiesList to be an OperationHistory.
		for (CommonGridEntity entity : entitiesList) {
			String status = ((OperationHistory) entity).getStatus();
			// Status is held as text, so it is compared with the string form of each option's int
			// code.
			if (String.valueOf(OperationHistoryOptionFilterValues.STATUS_QUEUED.getIntValue()).equals(status)
					|| String.valueOf(OperationHistoryOptionFilterValues.STATUS_IN_PROGRESS.getIntValue()).equals(status)) {
				running = true;
				break;
			}
		}
		// Example: the first scan that finds a queued row starts the timer. Later scans while rows
		// are still running do nothing, because timer is already set. The first scan with no
		// running row stops the timer, and a later queued row then starts a fresh one.
		if (running && timer == null) {
			listenForRefresh();
			// Timer(true) runs on a daemon thread, so it does not keep the JVM alive.
			timer = new Timer(true);
			timer.schedule(new SchedulerForRefreshingOperationHistory(), REFRESH_PERIOD, REFRESH_PERIOD);
		} else if (!running) {
			stopTimer();
		}
	}

	/**
	 * Reload the grid on each tick of the timer, and stop the timer with the page
	 */
	private void listenForRefresh() {
		if (listening) {
			return;
		}
		listening = true;
		// autoCreate is true, so the queue exists even before anything publishes to it. SESSION
		// scope shares it across the session's desktops, and each event reloads this view model's
		// list.
		EventQueues.lookup(SQLSafeWebConstants.SCHEDULER_FOR_REFRESHING_OPERATION_HISTORY, EventQueues.SESSION, true)
				.subscribe(new EventListener<Event>() {
					@Override
					public void onEvent(Event event) throws Exception {
						refreshEntitiesList();
					}
				});
		// Needs a current execution, because it takes the desktop from Executions.getCurrent();
		// cleanup cancels the timer when the desktop goes away.
		Executions.getCurrent().getDesktop().addListener(new DesktopCleanup() {
			@Override
			public void cleanup(Desktop desktop) throws Exception {
				stopTimer();
			}
		});
	}

	/**
	 * Synchronized because it is reached both from the desktop cleanup and from
	 * operationHistoryScheduler.
	 */
	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Command
	public void showOperationDetails(@BindingParam("actionId") Long actionId) {
		// String.valueOf turns a null actionId into the text "null".
		new OperationDetailsDialog().showDialogbox(String.valueOf(actionId));
	}

	@Override
	protected void clearSelection() {
	}

	@Override
	protected CommonGridViewReport makeCommonGridViewReport() {
		// The report is built from entitiesModel, the model currently bound to the grid.
		OperationHistoriesGridViewReport report = new OperationHistoriesGridViewReport("Operation History", "", "Operation History Summary");
		report.setDataMapForListInstance(entitiesModel);
		return report;
	}

	@Override
	protected void setTotalRowsLabelValue() {
		// lbTotalRows is left unchanged while entitiesModel is null. The singular key is used only
		// for exactly one row, so 0 rows gets the plural key.
		if (entitiesModel != null) {
			int totalRows = entitiesModel.getSize();
			lbTotalRows = ELFunctions.getMessageWithParams(totalRows == 1
					? "Labels.sql-safe.instances.total-agent" : "Labels.sql-safe.instances.total-agents", totalRows);
		}
	}
}
