/*
 * Backs the dashboard's managed instances grid. After the page is composed, it wires its
 * components and gives the server version column version-aware sorting. It then sets up paging,
 * loads every managed instance from the dashboard service and builds the total rows label. The
 * page size command reads the rows box and falls back to the last accepted size. Each show command
 * stores a filter for another grid in the session and redirects there, so that page opens already
 * filtered on the chosen instance.
 */
package com.ixleria.sqlsafe.ui.dashboard.instances;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.databases.columns.DatabasesColumns;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryOptionFilterValues;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.VersionComparator;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;

public class ManagedInstancesListViewModel {

    protected static final Logger logger = Logger.getLogger(ManagedInstancesListViewModel.class);
    /**
     * Page size used on first load, for both the rows box and the paging control.
     */
    protected static final int DEFAULT_ROW_GRID_COUNT = 10;

    int rowsCount;
    @Wire
    Grid managedInstancesGrid;
    @Wire
    Paging miGridPageId;
    @Wire
    Intbox miGridRowsBox;

    @Wire
    Column serverVersionColumn;

    private List<ManagedInstance> managedInstancesList;
    private ListModelList<ManagedInstance> managedInstancesModel;
    private InstanceIconURLConverter iconURLConverter = new InstanceIconURLConverter();

    /**
     * Last page size applied to the paging control; it is the fallback when the rows box is empty
     * or holds invalid text.
     */
    private int prevPageSize;
    protected String lbTotalRows;

    public String getLbTotalRows() {
        return lbTotalRows;
    }

    public void setLbTotalRows(String lbTotalRows) {
        this.lbTotalRows = lbTotalRows;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Wiring must come first because every later step reads the wired grid, paging, rows box
        // and column fields.
        Selectors.wireComponents(view, this, false);
        serverVersionColumn.setSortAscending(new VersionComparator(true));
        serverVersionColumn.setSortDescending(new VersionComparator(false));
        // Instances must be loaded before setTotalRowsLabelValue, which reads managedInstancesList
        // and leaves the label unset while that list is null.
        initPagination();
        refreshManagementInstanceList();
        setTotalRowsLabelValue();
    }

    private void refreshManagementInstanceList() {
        managedInstancesModel = new ListModelList<>();
        try {
            managedInstancesList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getAllManagedInstances();
        } catch (ServiceException e) {
            // A failed service call is logged and shown as an empty grid rather than stopping page
            // composition, so the total label then counts zero rows.
            logger.error(e);
            managedInstancesList = Collections.emptyList();
        }
        managedInstancesModel.addAll(managedInstancesList);
        // Tells the binder that the model property was replaced, since the field now points to a
        // new ListModelList.
        BindUtils.postNotifyChange(null, null, this, "managedInstancesModel");
    }

    public ListModelList<ManagedInstance> getManagedInstancesModel() {
        return managedInstancesModel;
    }

    public void setManagedInstancesModel(ListModelList<ManagedInstance> managedInstancesModel) {
        this.managedInstancesModel = managedInstancesModel;
    }

    public InstanceIconURLConverter getIconURLConverter() {
        return iconURLConverter;
    }

    public void setIconURLConverter(InstanceIconURLConverter iconURLConverter) {
        this.iconURLConverter = iconURLConverter;
    }

    protected void initPagination() {
        rowsCount = ManagedInstancesListViewModel.DEFAULT_ROW_GRID_COUNT;
        prevPageSize = rowsCount;
        // Writing the default into the box first lets setGridRowsCount read it back, so the first
        // page size is 10.
        this.miGridRowsBox.setValue(rowsCount);
        setGridRowsCount();
        // Binds the grid to the external paging control, whose page size then governs how many
        // rows the grid shows.
        this.managedInstancesGrid.setPaginal(miGridPageId);
    }

    @Command("setGridRowsCount")
    public void setGridRowsCount() {
        try {
            Integer boxValue = miGridRowsBox.getValue();
            // an empty box keeps the previous page size
            int pageSize = boxValue != null ? boxValue : prevPageSize;
            miGridPageId.setPageSize(pageSize);
            prevPageSize = pageSize;
        } catch (WrongValueException exp) {
            miGridPageId.setPageSize(prevPageSize);
        }
    }

    @Command("showDatabases")
    public void showDatabases(@BindingParam("instanceName") String instanceName) {
        // A missing name leaves the user on the dashboard with no filter stored.
        if (instanceName == null) {
            return;
        }
        FilterData filterData = new FilterData();
        // The filter is keyed by the target grid's column id, not this grid's, so the databases
        // page applies it to its instance name column.
        filterData.put(DatabasesColumns.INSTANCE_NAME.getColumnId(), instanceName);
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("DatabasesSessionDataBean", filterData);
        Executions.sendRedirect("databases");
    }

    @Command("showPolicies")
    public void showPolicies(@BindingParam("instanceName") String instanceName) {
        if (instanceName == null) {
            return;
        }
        FilterData filterData = new FilterData();
        filterData.put(PoliciesColumns.INSTANCE.getColumnId(), instanceName);
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("PoliciesSessionDataBean", filterData);
        Executions.sendRedirect("policies");
    }

    @Command("showFailedOperations")
    public void showFailedOperations(@BindingParam("instanceName") String instanceName) {
        if (instanceName == null) {
            return;
        }
        FilterData filterData = new FilterData();
        filterData.put(OperationHistoryColumns.INSTANCE.getColumnId(), instanceName);
        // The status filter is stored as the string form of the error option's integer value, next
        // to the instance name, so the history page shows only failed operations for that
        // instance.
        filterData.put(OperationHistoryColumns.STATUS.getColumnId(), String.valueOf(OperationHistoryOptionFilterValues.STATUS_ERROR.getIntValue()));
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("OperationHistorySessionDataBean", filterData);
        Executions.sendRedirect("history");
    }

    protected void setTotalRowsLabelValue(){
        if(managedInstancesList != null) {
            int totalRows = managedInstancesList.size();
            // Exactly one row uses the singular key; any other count, including 0, uses the plural
            // key, e.g. 3 rows gives total-agents with 3.
            lbTotalRows = (totalRows == 1)
                    ? ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agent", totalRows)
                    : ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agents", totalRows);
        }
    }
}
