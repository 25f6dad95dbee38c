/*
 * Base ZK view model that loads entities through a facade into a paged, sortable and filterable
 * grid. It keeps the user's page size, sort column and filters in session preferences.
 * afterCompose wires the components, sets up paging, loads the filters and data, reapplies the
 * stored sort, and subscribes to session event queues that re-filter or reload the grid.
 * applyFilter turns FilterData into filterRequest, reloads through refreshEntitiesList, and
 * redraws the chips for the applied filters. While loaded agents report a refresh status, a timer
 * keeps running, and desktop cleanup cancels it.
 */
package com.ixleria.sqlsafe.common.grid;

import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.agents.SchedulerForRefreshingAgents;
import com.ixleria.sqlsafe.ui.components.filter.control.FilterSelector;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.elements.VisualFilter;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.preferences.CommonGridPreferencesBean;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.jasperreports.engine.JRException;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.SortEvent;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;

/**
 * The class is base class for CommonGridViewModule.
 * It should be extended for creation of the same component
 * for other modules.
 * 
 *
 */
public abstract class CommonGridViewModel{

	/**
	 * Source of the grid rows. A subclass must set it before afterCompose, because
	 * refreshEntitiesList calls it without a null check.
	 */
	protected CommonFacade entityFacade; 
	/**
	 * Its simple name is handed to filterSelector as the page class in applyFilter, so it must be
	 * non-null by then.
	 */
	protected Class exportBeanClass;
	/**
	 * Latest facade result. Null is treated as a load failure and shows the error panel, while an
	 * empty list is not.
	 */
	protected List<CommonGridEntity> entitiesList;
	protected ListModelList<CommonGridEntity> entitiesModel;
	protected ListModelList<Filter> filtersModel;
	protected FilterData filterData;
	/**
	 * Rebuilt from scratch by applyFilterData. Keys are filter ids, and range filters use the id
	 * plus "From" and "To".
	 */
	protected Map<String,Object> filterRequest = new TreeMap<String,Object>();
	/**
	 * Session key for this grid's preferences. Subclasses can change it so that each grid keeps
	 * its own page size, sort and filters.
	 */
	protected String preferencesSessionVariableName = "CommonGridSessionDataBean"; 
	/**
	 * Default page size, used when the stored preference is not positive.
	 */
	protected int rowsCount=10;
	protected String lbTotalRows;
	/**
	 * Non-null only while agent refresh scheduling runs. agentsScheduler uses it as the running
	 * flag.
	 */
	private Timer timer;
	private SchedulerForRefreshingAgents schedulerForRefreshingAgents;
	private EventListener<Event> refreshingAgentsListener;
	/**
	 * Timer period in milliseconds, so 30000 means a run every 30 seconds.
	 */
	private static final int REPEATED_TIME = 30000;

	/**
	 * Return entities to draw them in the grid 
	 * @return
	 */
	public ListModelList<CommonGridEntity> getEntitiesModel() {
		return entitiesModel;
	}

	/**
	 * Return filter definition for applied filters. Used in both filter windows
	 * @return
	 */
	public ListModelList<Filter> getFiltersModel() {
		return filtersModel;
	}

	/**
	 * Return filters definition for filter detail window
	 * @return
	 */	
	protected ListModelList<Filter> getFiltersDefinition() {
		// An empty definition list means applyFilterData and updateCurrentlyAppliedFilters have
		// nothing to process.
		return new ListModelList<Filter>();
	}



	/**
	 * Filled by the subclass in setTotalRowsLabelValue, which runs on each reload.
	 */
	public String getLbTotalRows() {
		return lbTotalRows;
	}


	/**
	 * Wired by Selectors.wireComponents in afterCompose, matching component ids to field names.
	 */
	@Wire
	protected Grid entitiesGrid;
	@Wire
	Paging gridPageId;
	@Wire	
	Intbox gridRowsBox;
	@Wire
	Label filteredByLabel;
	@Wire
	Div currentlySelectedFiltersComponentDiv;
	@Wire
	Label errorLabel;
	@Wire
	FilterSelector filterSelector;

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		// Wiring must come first, because every following step touches the wired components.
		// initFiltersAndGrid must precede applyGridPreferences, since it creates entitiesModel
		// through refreshEntitiesList.
		Selectors.wireComponents(view, this, false);
		initPagination();
		initFiltersAndGrid();
		applyGridPreferences();
		subscribeToFilterChangeEvent();
		subscribeForSortEvent();
		subscribeForLoadEvent();
		subscribeForRefreshEvent();
		// Stops the agent refresh timer when the desktop goes away, so scheduled runs do not
		// outlive the page.
		view.getDesktop().addListener(new DesktopCleanup() {
			@Override
			public void cleanup(Desktop desktop) throws Exception {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
	}

	/**
	 * Get common grid preferences bean
	 * @return
	 */
	protected CommonGridPreferencesBean getGridPreferencesInSession(){
		return PreferencesUtil.getInstance().getGridPreferencesInSession(preferencesSessionVariableName);
	}

	/**
	 * Initialize pagination
	 */
	protected void initPagination() {
		CommonGridPreferencesBean gp = getGridPreferencesInSession();
		// A stored count of 25 gives 25 rows per page, while a stored 0 keeps the default of 10.
		if (gp.getGridRowsCount() > 0) {
			rowsCount = gp.getGridRowsCount();
		}
		// Seeds the fallback that setGridRowsCount uses when the box is empty or invalid. It must
		// be set before that call.
		prevPageSize = rowsCount;
		gridRowsBox.setValue(rowsCount);
		setGridRowsCount();
		entitiesGrid.setPaginal(gridPageId);
	}	

	/**
	 * Setup listener for changing sorting direction
	 */
	protected void subscribeForSortEvent() {
		// Records each header sort in the session, keyed by the column's component id, so
		// applyGridPreferences can restore it on the next load.
		Columns columns = entitiesGrid.getColumns();
		List<Component> columnComponents = columns.getChildren();

		for (Component columnComponent : columnComponents) {
			columnComponent.addEventListener("onSort", new EventListener<SortEvent>() {
				@Override
				public void onEvent(SortEvent event) throws Exception {
					PreferencesUtil.getInstance().setGridSortingPreferencesInSession(
							preferencesSessionVariableName,
							event.getTarget().getId(),
							event.isAscending());
				}
			});
		}
	}

	/**
	 * Apply preference according to grid options in user preferences
	 */
	protected void applyGridPreferences() {

		CommonGridPreferencesBean gp = getGridPreferencesInSession();

		// Does nothing when no sort was stored or when no column id matches the stored one.
		if (gp.getSortedColumnId() != null && gp.getSortedColumnId().length() > 0) {
			Columns columns = entitiesGrid.getColumns();

			List<Component> columnComponents = columns.getChildren();
			for (Component columnComponent : columnComponents) {
				if (columnComponent.getId().equals(gp.getSortedColumnId())) {

					Comparator<CommonGridEntity> columnComparator;
					if (gp.isAscendingSortDirection()) {
						// Takes the comparator configured on the matching Column and applies it to
						// the model.
						columnComparator = (Comparator<CommonGridEntity>) ((Column) columnComponent).getSortAscending();
					} else {
						columnComparator = (Comparator<CommonGridEntity>) ((Column) columnComponent).getSortDescending();
					}

					// Relies on entitiesModel having been created by an earlier
					// refreshEntitiesList.
					entitiesModel.sort(columnComparator, gp.isAscendingSortDirection());

					((Column) columnComponent).setSortDirection(gp.isAscendingSortDirection() ? "ascending" : "descending");
					break;
				}
			}
		}
	}

	/**
	 * Update list and redraw entitiesGrid  
	 */
	protected void refreshEntitiesList(){
		// filterRequest must already be rebuilt by applyFilterData. agentsScheduler runs on every
		// reload, so the timer starts or stops as agent statuses change.
		entitiesList = entityFacade.getAllEntities(filterRequest);
		agentsScheduler();
		// Only the first element's type decides whether the operation-history hook runs.
		if (entitiesList != null && !entitiesList.isEmpty() && entitiesList.get(0) instanceof OperationHistory) {
			operationHistoryScheduler();
		}

		// A null list becomes an empty model and reveals the parent container of errorLabel.
		if(entitiesList==null){
			entitiesModel = new ListModelList<CommonGridEntity>();

			errorLabel.getParent().setVisible(true);
		}
		else{

			entitiesModel = new ListModelList<CommonGridEntity>(entitiesList);

			errorLabel.getParent().setVisible(false);
		}
		setTotalRowsLabelValue();
		// Each reload creates a new model instance, so bound components must be told to re-read
		// both properties.
		BindUtils.postNotifyChange(null,null,this, "entitiesModel");
		BindUtils.postNotifyChange(null,null,this, "lbTotalRows");
	}

	/**
	 * Default implementation does nothing. 
	 * Implemented for corresponding page in their ViewModels
	 */
	protected void operationHistoryScheduler(){}

	/**
	 * Scans the list in order. The first non-Agent element returns and leaves the timer as it is.
	 * The first agent with a non-zero refresh status starts the timer if it is not running, then
	 * returns. Only when every element is an agent with status 0, or the list is empty, is the
	 * timer cancelled. For example, [status 0, status 2] starts it.
	 */
	public void agentsScheduler() {
		if (entitiesList == null) {
			return;
		}
		for (CommonGridEntity commonGridEntity : entitiesList) {
			if (commonGridEntity instanceof Agent) {
				Agent agent = (Agent) commonGridEntity;
				if (agent.getRefreshStatus() != 0) {
					if (timer == null) {
						launchSchedulerForRefreshingAgents();
					}
					return;
				}
			} else {
				return;
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Launch scheduler to update agents information according to event queue.
	 */
	public void launchSchedulerForRefreshingAgents() {
		// Looks up the session queue, creating it if absent. It subscribes at most once per view
		// model, so an event on the queue reloads the list.
		EventQueue<Event> q = EventQueues.lookup("SchedulerForRefreshingAgents",
				EventQueues.SESSION, true);
		if (q != null && refreshingAgentsListener == null) {
			refreshingAgentsListener = new EventListener<Event>() {

				@Override
				public void onEvent(Event arg) throws Exception {
					refreshEntitiesList();
				}
			};
			q.subscribe(refreshingAgentsListener);
		}


		// Starts a new timer that runs immediately and then every REPEATED_TIME. Callers check
		// that timer is null first.
		timer = new Timer();
		schedulerForRefreshingAgents = new SchedulerForRefreshingAgents();
		timer.schedule(schedulerForRefreshingAgents, 0, REPEATED_TIME);
	}
	
	/**
	 * Initialize filters
	 * and apply filters if they are in preferences
	 */
	protected void initFiltersAndGrid(){
		// Takes the filter definitions from the subclass and the stored FilterData from the
		// session, then loads the grid through applyFilter.
		filtersModel = getFiltersDefinition();
		filterData = getGridPreferencesInSession().getFilters();
		applyFilter();
		BindUtils.postNotifyChange(null,null,this, "filtersModel");
	}

	/**
	 * Configure event listener to allow applying changed filter on open grid
	 */
	@SuppressWarnings("rawtypes")
	protected void subscribeToFilterChangeEvent() {
		// Session-scoped queue created if absent. Published event data must be FilterData or the
		// cast fails.
		EventQueue<Event> eq =
				EventQueues.lookup("changeFilter",
						EventQueues.SESSION, true);
		eq.subscribe(new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				filterData = (FilterData) event.getData();
				applyFilter();
			}
		});
	}

	/**
	 * Configure event listener on loading saved
	 * filter on open grid with existing filter
	 */
	@SuppressWarnings("rawtypes")
	protected void subscribeForLoadEvent() {
		EventQueue<Event> eq =
				EventQueues.lookup("loadFilter",
						EventQueues.SESSION, true);
		eq.subscribe(new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				filterData = (FilterData) event.getData();
				applyFilter();
			}
		});
	}

	/**
	 * Configure event listener to allow refreshing Common Grid View on open grid
	 */
	@SuppressWarnings("rawtypes")
	protected void subscribeForRefreshEvent() {
		EventQueue<Event> eq =
				EventQueues.lookup("refreshEvent",
						EventQueues.SESSION, true);
		eq.subscribe(new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				refreshEntitiesList();
			}
		});
	}


	/**
	 * This method is called in two cases: 
	 * 1) on init filters with loaded filterData from preferences;
	 * 2) on apply(click) button in window filter details, or
	 * on double click filter in window load filters
	 */
	protected void applyFilter() {

		// Null FilterData is not written back, so the stored filters stay as they were.
		if (filterData != null) {
			PreferencesUtil.getInstance().setGridFilterPreferencesInSession(preferencesSessionVariableName,filterData);
		}
		// Must run before the reload, because it builds the filterRequest that the facade reads.
		applyFilterData();

		refreshEntitiesList();

		// set the filters
		filterSelector.setPageClass(exportBeanClass.getSimpleName());
		filterSelector.setFilters(filtersModel);
		filterSelector.setViewsNames();
		updateCurrentlyAppliedFilters();
		// after filter has been applied, clear whatever has been selected
		clearSelection();	
	}
	
	/**
	 * Called at the end of every applyFilter.
	 */
	protected abstract void clearSelection();


	/**
	 * Update filtersModel according to filterData  
	 */
	@SuppressWarnings("incomplete-switch")
	protected void applyFilterData() {
		// Cleared first so that filters removed since the last call no longer reach the facade.
		filterRequest.clear();
		if (filterData != null && filterData.size() > 0) {
			for (Filter filter : filtersModel) {

				// Filters with no entry in filterData are skipped, and their earlier set value is
				// left unchanged.
				if (filterData.get(filter.getColumnId()) == null) {
					continue;
				}

				filter.setSetValue(filterData.get(filter.getColumnId()));

				switch (filter.getFilterType().getInputType()) {
				case OPTIONS:
				case TEXT:
					// Option and text filters pass their raw string under the filter id.
					filterRequest.put(filter.getFilterId(), filterData.get(filter.getColumnId()));
					break;
				case DIGIT_RANGE:
					// A value such as "5--20" splits into From=5 and To=20. Any other number of
					// parts adds nothing, and a non-numeric part makes Integer.valueOf throw
					// NumberFormatException.
					String[] digitValues = filterData.get(filter.getColumnId()).split("\\-\\-");
					if (digitValues.length == 2) 
					{
						filterRequest.put(filter.getFilterId() + "From", Integer.valueOf(digitValues[0]));
						filterRequest.put(filter.getFilterId() + "To", Integer.valueOf(digitValues[1]));
					}
					break;
				case DATE_RANGE:
					String[] dateValues = filterData.get(filter.getColumnId()).split("\\-\\-");
					// Dates are parsed with the application date format and sent as
					// "/Date(millis)/" strings. If only the end date fails to parse, the From
					// entry has already been added.
					SimpleDateFormat dateFormat = new SimpleDateFormat(new DateUtils().getDateFormat());
					if (dateValues.length == 2) 
					{
						try {
							filterRequest.put(filter.getFilterId() + "From", "/Date(" + String.valueOf(dateFormat.parse(dateValues[0]).getTime()) + ")/");
							// upper bound is the last millisecond of the end day
							filterRequest.put(filter.getFilterId() + "To", "/Date(" + String.valueOf(dateFormat.parse(dateValues[1]).getTime() + 86399999L) + ")/");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
		BindUtils.postNotifyChange(null,null,this, "filtersModel");
	}
	
	/**
	 * private method which update the current state of the applied filters
	 * (will be displayed near the filter options)
	 */
	private void updateCurrentlyAppliedFilters()
	{
		// Rebuilds the chips from scratch. Filters whose set value is null or empty get no chip.
		currentlySelectedFiltersComponentDiv.getChildren().clear();

		for (Filter filter : filtersModel) 
		{
			if (filter.getSetValue() == null
					|| filter.getSetValue().equals("")) {
				continue;
			}

			switch (filter.getFilterType().getInputType()) 
			{

			case OPTIONS:
				// One chip per selected option, showing the label of the child that matches the
				// stored value.
				for (String filterChildValue : filter.getTextValues()) {
					VisualFilter visualFilter = new VisualFilter(filter,
							filter.getFilterChildForIntValue(filterChildValue)
									.getValue());
					updateVisualFilter(visualFilter);
				}
				break;
			case TEXT:
				for (String filterChildValue : filter.getTextValues()) {
					VisualFilter visualFilter = new VisualFilter(filter,
							filterChildValue);
					updateVisualFilter(visualFilter);
				}
				break;

			case DIGIT_RANGE:

				// A range gets a single chip that shows its raw "from--to" value.
				VisualFilter visualFilter = new VisualFilter(filter,
						filter.getSetValue());
				updateVisualFilter(visualFilter);

				break;

			case DATE_RANGE:

				visualFilter = new VisualFilter(filter, filter.getSetValue());
				updateVisualFilter(visualFilter);

			}
		}

		// The label is shown only while at least one chip exists.
		filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv
				.getChildren().isEmpty());
	}

	/**
	 * private method for update the visual filter and set the action for the onclick
	 * event
	 * 
	 * @param visualFilter
	 */
	private void updateVisualFilter(VisualFilter visualFilter)
	{
		visualFilter.setOnClickEventListener(getCurrentFilterOnClickEventListener());

		currentlySelectedFiltersComponentDiv.appendChild(visualFilter);
	}

	/**
	 * This method returns the listener for the onclick event
	 * for the visual filter options
	 * 
	 * @return
	 */
	private EventListener<Event> getCurrentFilterOnClickEventListener()
	{
		// Removes the clicked value from filterSelector and deletes its chip. This listener does
		// not reload the grid itself.
		return new EventListener<Event>() {

			@Override
			public void onEvent(Event event) throws Exception 
			{
				VisualFilter visualFilter = VisualFilter
						.getVisualFilterFromEvent(event);

				// Clicks that cannot be resolved to a chip, filter and value are ignored.
				if (visualFilter == null || visualFilter.getFilter() == null
						|| visualFilter.getFilterValue() == null) 
				{
					return;
				}

				Filter filter = visualFilter.getFilter();

				String filterValue = visualFilter.getFilterValue();

				filterSelector.removeSpecificFilter(filter, filterValue);

				currentlySelectedFiltersComponentDiv.removeChild(event.getTarget());

				filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv
						.getChildren().isEmpty());
			}
		};
	}

	/**
	 * Last accepted page size, used when the box is empty or rejects its input.
	 */
	private int prevPageSize;	
	
	/**
	 * Set grid row count from the grid rows Intbox 
	 * and put to preferences bean variable
	 */
	@Command("setGridRowsCount")
	public void setGridRowsCount(){

		try {
			int pageSize = gridRowsBox.getValue() != null ? gridRowsBox.getValue() : prevPageSize;

			// Caps the size at 100. For example, 250 shows a warning and resets the box to 100.
			if (pageSize > 100) {
				Clients.showNotification(ELFunctions.getLabel("Labels.sql-safe-grid.page-size-error"), "warning", gridRowsBox, "end_center", 3000);
				pageSize = 100;
				gridRowsBox.setValue(pageSize);
			}

			gridPageId.setPageSize(pageSize);

			prevPageSize = pageSize;
		}
		catch(WrongValueException exp){
			// Invalid box input keeps the previous page size.
			gridPageId.setPageSize(prevPageSize);
		}

		// Saves whatever size the pager ended up with, on every path.
		PreferencesUtil.getInstance().setGridPagingPreferencesInSession(preferencesSessionVariableName,gridPageId.getPageSize());
	}

	/**
	 * Generate pdf report
	 * @throws JRException
	 * @throws IOException
	 */
	@Command("exportToPdf")
	public void exportToPdf() throws JRException, IOException {    
		// Each export builds a fresh report through the subclass.
		makeCommonGridViewReport().generatePDFReport();
	}

	/**
	 * Generate Excel report
	 * @throws JRException
	 * @throws IOException
	 */
	@Command("exportToExcel")
	public void exportToExcel() throws JRException, IOException {
		makeCommonGridViewReport().generateXLSReport();
	}

	/**
	 * Generate XML report
	 * @throws JRException
	 * @throws IOException
	 */
	@Command("exportToXml")
	public void exportToXml() throws JRException, IOException, TransformerException, ParserConfigurationException {
		makeCommonGridViewReport().generateXMLReport();
	}

	/**
	 * Config CommonGridReport object for report export
	 * @return
	 */
	protected abstract CommonGridViewReport makeCommonGridViewReport();
	
	/**
	 * Set total rows message
	 */
	protected abstract void setTotalRowsLabelValue();
}
