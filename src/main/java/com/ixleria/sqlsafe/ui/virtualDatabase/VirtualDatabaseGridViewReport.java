/*
 * Turns a grid's entities into rows for a report: setDataMapForListInstance keeps only
 * VirtualDatabase entries and builds one ordered map per item, appended to dataMap, which getData
 * returns to the base report. getColumns exposes columnPropertiesMap, and getMessageWhenNoData
 * supplies the label key used when there are no rows.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase;

import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.virtualDatabase.columns.VirtualDatabaseColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.zkoss.zul.ListModelList;

public class VirtualDatabaseGridViewReport extends CommonGridViewReport {
    /**
     * Each map is one row keyed by column id, kept in insertion order so columns stay in the order
     * in which values are added.
     */
    protected List<LinkedHashMap<String,Object>> dataMap = new ArrayList<>();
    protected LinkedHashMap<String,IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

    public VirtualDatabaseGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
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
        return "Labels.sql-safe.virtual-database.not-found";
    }

    @Override
    public void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList) {
        boolean addColumn = true;
        // Any entity of another type is skipped, so a list with no VirtualDatabase entries yields
        // no rows.
        List<VirtualDatabase> virtualDatabaseModel = new ListModelList<>();
        for (CommonGridEntity commonGridEntity : modelList) {
            if(commonGridEntity instanceof VirtualDatabase){
                virtualDatabaseModel.add((VirtualDatabase) commonGridEntity);
            }
        }

        for (VirtualDatabase item : virtualDatabaseModel) {
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();
            // Status is turned into text through its i18n key with the English locale, independent
            // of the user's locale.
            addValidValueToMap(ELFunctions.getLabel(Locale.ENGLISH,item.getStatusText().getI18Nkey()), VirtualDatabaseColumns.STATUS.getColumnId(), VirtualDatabaseColumns.STATUS.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(item.getInstanceName(), VirtualDatabaseColumns.INSTANCE_NAME.getColumnId(), VirtualDatabaseColumns.INSTANCE_NAME.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(item.getDatabaseName(), VirtualDatabaseColumns.DATABASE_NAME.getColumnId(), VirtualDatabaseColumns.DATABASE_NAME.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(item.getPointInTime(), VirtualDatabaseColumns.POINT_IN_TIME.getColumnId(), VirtualDatabaseColumns.POINT_IN_TIME.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(item.getBackupFiles(), VirtualDatabaseColumns.BACKUP_FILES.getColumnId(), VirtualDatabaseColumns.BACKUP_FILES.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(item.getDescription(), VirtualDatabaseColumns.DESCRIPTION.getColumnId(), VirtualDatabaseColumns.DESCRIPTION.getLabelKey(), tmpMap, addColumn);
            // Rows are appended; this method does not clear dataMap first, so a second call adds
            // its rows after the earlier ones.
            dataMap.add(tmpMap);
            // Only the first item is added with addColumn true; every later item passes false, so
            // for three items the flag is true, false, false.
            addColumn = false;
        }
    }

}
