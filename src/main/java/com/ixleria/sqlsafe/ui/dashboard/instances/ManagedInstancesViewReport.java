/*
 * Turns a list of managed instances into the row maps and column definitions that the base report
 * reads through getData and getColumns. setDataMapForListInstance must run before the report is
 * generated. Each call appends one row per instance to dataMap. Column definitions are recorded
 * only while the first instance of the call is processed, and the report's columns follow their
 * insertion order.
 */
package com.ixleria.sqlsafe.ui.dashboard.instances;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.server.web.report.SQLSafeBaseReport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Export of the dashboard's managed-instances list: status icon, name, SQL Server version, status text and the
 * numbers of databases, policies and failed operations of each instance.
 */
public class ManagedInstancesViewReport extends SQLSafeBaseReport {
    /**
     * One map per instance, keyed by column id; getData hands out this same list, not a copy.
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<>();
    /**
     * Column id to column definition, kept in insertion order so the report shows the status image
     * first and the failure count last.
     */
    protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

    public ManagedInstancesViewReport(String reportTitle, String reportSubTitle, String reportName) {
        super(reportTitle, reportSubTitle, reportName);
    }

    @Override
    protected List<LinkedHashMap<String, Object>> getData() {
        return dataMap;
    }

    @Override
    protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> getColumns() {
        return columnPropertiesMap;
    }

    @Override
    protected String getMessageWhenNoData() {
        return "Labels.no-instances-found";
    }

    public void setDataMapForListInstance(List<ManagedInstance> instances) {
        // True only for the first instance, so columns are defined once per call: with three
        // instances the columns are put during the first pass, and passes two and three add only
        // row values.
        boolean addColumn = true;
        for (ManagedInstance instance : instances) {
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();
            // The icon is looked up from the status's icon URL placed between the inherited image
            // path and extension; when no resource is found the row gets no image, and on the
            // first pass no status column is defined.
            InputStream tmpUrl = GetResource.getResource(imagesPath + instance.getStatus().getIconURL() + imagesExt);
            if (tmpUrl != null) {
                tmpMap.put("stateImage", tmpUrl);
                if (addColumn) {
                    IxleriaBaseReport.ColumnProperties col = new IxleriaBaseReport.ColumnProperties(ManagedInstanceColumns.STATUS.getLabelKey());
                    col.setHorizontalAlign(HorizontalAlign.CENTER);
                    col.setFixedWidth(true);
                    columnPropertiesMap.put("stateImage", col);
                }
            }
            addValidValueToMap(instance.getName(), ManagedInstanceColumns.NAME.getColumnId(), ManagedInstanceColumns.NAME.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(instance.getSqlServerVersion(), ManagedInstanceColumns.SQL_SERVER_VERSION.getColumnId(), ManagedInstanceColumns.SQL_SERVER_VERSION.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(instance.getStatusText(), ManagedInstanceColumns.STATUS_TEXT.getColumnId(), ManagedInstanceColumns.STATUS_TEXT.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(instance.getDatabases(), ManagedInstanceColumns.NUM_OF_DBS.getColumnId(), ManagedInstanceColumns.NUM_OF_DBS.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(instance.getPolicies(), ManagedInstanceColumns.NUM_OF_POLICIES.getColumnId(), ManagedInstanceColumns.NUM_OF_POLICIES.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(instance.getFailedOperations(), ManagedInstanceColumns.NUM_OF_FAILURES.getColumnId(), ManagedInstanceColumns.NUM_OF_FAILURES.getLabelKey(), tmpMap, addColumn);
            dataMap.add(tmpMap);
            addColumn = false;
        }
    }
}
