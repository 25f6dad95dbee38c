/*
 * Turns operation history grid rows into the data the base report renders.
 * setDataMapForListInstance keeps only the OperationHistory entities of the grid model and, for
 * each one, builds an ordered map of sixteen values keyed by OperationHistoryColumns ids, then
 * appends it to dataMap. getData and getColumns hand dataMap and columnPropertiesMap to the base
 * class as they stand. The addColumn flag passed to addValidValueToMap is true for the first row
 * and false for the rest.
 */
package com.ixleria.sqlsafe.ui.operationhistory;

import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.operationhistory.OperationHistory;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class OperationHistoriesGridViewReport extends CommonGridViewReport {

    /**
     * Appended to on each call and never cleared here, so a second call adds its rows after those
     * of the first call.
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<LinkedHashMap<String, Object>>();
    /**
     * LinkedHashMap keeps column entries in the order they are put.
     */
    protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

    public OperationHistoriesGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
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
        boolean addColumn = true;
        // A ListModelList serves only as a plain list here; entities of any other type are skipped
        // without error.
        List<OperationHistory> operationHistoriesModel = new ListModelList<>();
        for(CommonGridEntity entity : modelList) {
            if(entity instanceof OperationHistory) {
                operationHistoriesModel.add((OperationHistory)entity);
            }
        }
        // Rows are built in the grid model's order, so the report lists operations in the order
        // the grid held them.
        for (OperationHistory operationHistory : operationHistoriesModel) {
            // A LinkedHashMap per row keeps the values in call order, from STATUS first to THREADS
            // last.
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();

            addValidValueToMap(operationHistory.getStatusLabel(), OperationHistoryColumns.STATUS.getColumnId(), OperationHistoryColumns.STATUS.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getInstance(), OperationHistoryColumns.INSTANCE.getColumnId(), OperationHistoryColumns.INSTANCE.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getDatabase(), OperationHistoryColumns.DATABASE.getColumnId(), OperationHistoryColumns.DATABASE.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getOperationLabel(), OperationHistoryColumns.OPERATION.getColumnId(), OperationHistoryColumns.OPERATION.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getBackupTypeLabel(), OperationHistoryColumns.BACKUP_TYPE.getColumnId(), OperationHistoryColumns.BACKUP_TYPE.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getPolicy(), OperationHistoryColumns.POLICY.getColumnId(), OperationHistoryColumns.POLICY.getLabelKey(), tmpMap, addColumn);
            // Numeric values are boxed as Double or Integer, so the report receives numbers, not
            // formatted text.
            addValidValueToMap(Double.valueOf(operationHistory.getCompressed()), OperationHistoryColumns.COMPRESSED.getColumnId(), OperationHistoryColumns.COMPRESSED.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(Double.valueOf(operationHistory.getUncompressed()), OperationHistoryColumns.UNCOMPRESSED.getColumnId(), OperationHistoryColumns.UNCOMPRESSED.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(Double.valueOf(operationHistory.getRatio()), OperationHistoryColumns.RATIO.getColumnId(), OperationHistoryColumns.RATIO.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(Double.valueOf(operationHistory.getDatabaseSize()), OperationHistoryColumns.DB_SIZE.getColumnId(), OperationHistoryColumns.DB_SIZE.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getCompressionLabel(), OperationHistoryColumns.COMPRESSION.getColumnId(), OperationHistoryColumns.COMPRESSION.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(operationHistory.getEncryptionLabel(), OperationHistoryColumns.ENCRYPTION.getColumnId(), OperationHistoryColumns.ENCRYPTION.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(Integer.valueOf(operationHistory.getDuration()), OperationHistoryColumns.DURATION.getColumnId(), OperationHistoryColumns.DURATION.getLabelKey(), tmpMap, addColumn);
            // A missing start or end time becomes an empty string, so a non-null value is always
            // passed for these two keys.
            Object startTime = operationHistory.getStartTime() != null ? operationHistory.getStartTime() : "";
            addValidValueToMap(startTime, OperationHistoryColumns.START.getColumnId(), OperationHistoryColumns.START.getLabelKey(), tmpMap, addColumn);
            Object endTime = operationHistory.getEndTime() != null ? operationHistory.getEndTime() : "";
            addValidValueToMap(endTime, OperationHistoryColumns.END.getColumnId(), OperationHistoryColumns.END.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(Integer.valueOf(operationHistory.getThreads()), OperationHistoryColumns.THREADS.getColumnId(), OperationHistoryColumns.THREADS.getLabelKey(), tmpMap, addColumn);

            dataMap.add(tmpMap);
            // Cleared after the first row, so only that row is added with the flag set; with an
            // empty model no row carries it.
            addColumn = false;
        } // end of for
    }
}
