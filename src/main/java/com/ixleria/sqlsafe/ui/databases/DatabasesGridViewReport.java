/*
 * Builds the table data for an exported report of database grid rows. setDataMapForListInstance
 * keeps only the Database entries from the grid model, turns each one into an ordered map from
 * column id to cell value, and appends that map to dataMap. While it handles the first row, it
 * also fills columnPropertiesMap with the column definitions. The base report reads both through
 * getData and getColumns, so the setter must run before rendering. Calling it again appends more
 * rows rather than replacing the existing ones.
 */
package com.ixleria.sqlsafe.ui.databases;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.databases.Database;
import com.ixleria.sqlsafe.ui.databases.columns.DatabasesColumns;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class DatabasesGridViewReport extends CommonGridViewReport {

    /**
     * One ordered map per database row; its key order follows the order in which
     * setDataMapForListInstance adds the cells.
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<LinkedHashMap<String, Object>>();
    /**
     * Column definitions keyed by the same ids as the row maps; they are filled only while the
     * first row is processed.
     */
    protected LinkedHashMap<String,IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<String,IxleriaBaseReport.ColumnProperties>();

    public DatabasesGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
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
        // Returns a label key rather than display text.
        return "Labels.no-instances-found";
    }
    @Override
    public void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList) {
        // True only during the first loop iteration, so column definitions are registered once
        // rather than once per row.
        boolean addColumn = true;
        // Entries of other CommonGridEntity types are dropped, so an empty model or one with no
        // Database entries leaves dataMap unchanged.
        ListModelList<Database> databasesModel = new ListModelList<Database>();
        for (CommonGridEntity entity : modelList) {
            if (entity instanceof Database) {
                databasesModel.add((Database) entity);
            }
        }
        for (Database database : databasesModel) {
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<String, Object>();
            // The icon path is the inherited images path, then the status icon name, then the
            // inherited extension; when no resource is found, the row gets no stateImage entry.
            InputStream tmpUrl = GetResource.getResource(imagesPath + database.getStatus().getIconURL() + imagesExt);
            if (tmpUrl != null) {
                tmpMap.put("stateImage", tmpUrl);
                // The status column is defined only if the first row's icon resolves.
                if (addColumn) {
                    IxleriaBaseReport.ColumnProperties col = new IxleriaBaseReport.ColumnProperties("Labels.sql-safe.status");
                    col.setHorizontalAlign(HorizontalAlign.CENTER);
                    col.setFixedWidth(true);
                    getColumns().put("stateImage", col);
                }
            }
            addValidValueToMap(database.getInstanceName(), DatabasesColumns.INSTANCE_NAME.getColumnId(), DatabasesColumns.INSTANCE_NAME.getLabelKey(), tmpMap, addColumn, false);
            addValidValueToMap(database.getDatabaseName(), DatabasesColumns.DATABASE_NAME.getColumnId(), DatabasesColumns.DATABASE_NAME.getLabelKey(), tmpMap, addColumn, false);
            addValidValueToMap(database.getDatabaseTypeLabel(), DatabasesColumns.DATABASE_TYPE.getColumnId(), DatabasesColumns.DATABASE_TYPE.getLabelKey(), tmpMap, addColumn, false);

            // A missing backup time becomes an empty string, so a non-null value is always passed
            // for the cell.
            Object lastFullBackup = database.getLastFullBackup() != null ? database.getLastFullBackup() : "";
            addValidValueToMap(lastFullBackup, DatabasesColumns.LAST_FULL_BACKUP.getColumnId(), DatabasesColumns.LAST_FULL_BACKUP.getLabelKey(), tmpMap, addColumn, false);

            Object lastDiffBackup = database.getLastDiffBackup() !=null ? database.getLastDiffBackup() : "";
            addValidValueToMap(lastDiffBackup, DatabasesColumns.LAST_DIFF_BACKUP.getColumnId(), DatabasesColumns.LAST_DIFF_BACKUP.getLabelKey(), tmpMap, addColumn, false);

            Object lastLogBackup =  database.getLastLogBackup() != null ? database.getLastLogBackup() : "";
            addValidValueToMap(lastLogBackup, DatabasesColumns.LAST_LOG_BACKUP.getColumnId(), DatabasesColumns.LAST_LOG_BACKUP.getLabelKey(), tmpMap, addColumn, false);

            addValidValueToMap(database.getNumberOfPolicies(), DatabasesColumns.NUMBER_OF_POLICES.getColumnId(),
                    DatabasesColumns.NUMBER_OF_POLICES.getLabelKey(), tmpMap, addColumn, false);

            addValidValueToMap(database.getSpaceUsed(), DatabasesColumns.SPACE_USED.getColumnId(), DatabasesColumns.SPACE_USED.getLabelKey(), tmpMap, addColumn, false);

            dataMap.add(tmpMap);
            // Cleared after the first row so later rows only add values.
            addColumn = false;
        }
    }
}
