/*
 * Builds the data for an exported report of the policies grid. setDataMapForListInstance keeps
 * only the Policy entries of the grid model and builds one ordered row map per policy. It
 * registers column definitions only while handling the first policy. getData and getColumns hand
 * these collections to the base report. The columns are a status icon, status, type, name,
 * databases, instances, the last operation and the last operation with failures.
 */
package com.ixleria.sqlsafe.ui.policies;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.data.policies.PolicyStatus;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.zkoss.zul.ListModelList;

public class PoliciesGridViewReport extends CommonGridViewReport {

    /**
     * One map per policy. LinkedHashMap keeps the keys in the order they were put.
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<LinkedHashMap<String, Object>>();

    /**
     * Column definitions keyed by column id. Insertion order sets the order of the report's
     * columns.
     */
    protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap =
            new LinkedHashMap<String, ColumnProperties>();

    public PoliciesGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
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
        // Returns a label key, not display text.
        return "Labels.no-instances-found";
    }

    @Override
    public void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList) {
        // Stays true only while the first policy is processed, so each column definition is put
        // once.
        boolean addColumn = true;
        // Entries that are not Policy instances are left out of the report.
        List<Policy> policiesModel = new ListModelList<Policy>();
        for (CommonGridEntity entity : modelList) {
            if (entity instanceof Policy) {
                policiesModel.add((Policy) entity);
            }
        }
        for (Policy policy : policiesModel) {
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<String, Object>();

            // The icon path joins the inherited imagesPath, the status icon name and imagesExt.
            InputStream tmpUrl = GetResource.getResource(imagesPath + policy.getStatus().getIconForReportURL() +imagesExt);
            // A row gets stateImage only when its icon loads. The stateImage column is registered
            // only if the first policy's icon loads.
            if(tmpUrl != null){
                tmpMap.put("stateImage", tmpUrl);
                if (addColumn) {
                    ColumnProperties col = new ColumnProperties("");
                    col.setHorizontalAlign(HorizontalAlign.CENTER);
                    col.setFixedWidth(true);
                    getColumns().put("stateImage", col);
                }
            }

            // A disabled policy shows the DISABLED label whatever its stored status is. Both
            // labels are taken in English.
            if (policy.isEnabled()) {
                addValidValueToMap(ELFunctions.getLabel(Locale.ENGLISH,policy.getStatus().getI18Nkey()),
                        PoliciesColumns.STATUS.getColumnId(),
                        PoliciesColumns.STATUS.getLabelKey(), tmpMap, addColumn);
            } else {
                addValidValueToMap(ELFunctions.getLabel(Locale.ENGLISH, PolicyStatus.DISABLED.getI18Nkey()),PoliciesColumns.STATUS.getColumnId(),
                        PoliciesColumns.STATUS.getLabelKey(),tmpMap,addColumn);
            }
            addValidValueToMap(policy.getTypeLabel(), PoliciesColumns.POLICY_TYPE.getColumnId(),
                    PoliciesColumns.POLICY_TYPE.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(policy.getPolicyName(), PoliciesColumns.POLICY_NAME.getColumnId(),
                    PoliciesColumns.POLICY_NAME.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(policy.getDatabases(), PoliciesColumns.DATABASES_COVERED.getColumnId(),
                    PoliciesColumns.DATABASES_COVERED.getLabelKey(), tmpMap, addColumn);
            addValidValueToMap(policy.getInstances(), PoliciesColumns.INSTANCES_COVERED.getColumnId(),
                    PoliciesColumns.INSTANCES_COVERED.getLabelKey(), tmpMap, addColumn);

            // A null date becomes an empty string, so the cell is blank instead of null.
            Object lastDateTime = policy.getLastDateTime() != null ? policy.getLastDateTime() : "";
            addValidValueToMap(lastDateTime, PoliciesColumns.LAST_OPERATION.getColumnId(),
                    PoliciesColumns.LAST_OPERATION.getLabelKey(), tmpMap, addColumn, false);

            Object lastFailureDateTime = policy.getLastFailureDateTime() != null ? policy.getLastFailureDateTime() : "";
            addValidValueToMap(lastFailureDateTime, PoliciesColumns.LAST_OPERATION_WITH_FAILURES.getColumnId(),
                    PoliciesColumns.LAST_OPERATION_WITH_FAILURES.getLabelKey(), tmpMap, addColumn, false);

            dataMap.add(tmpMap);
            // Once the first row is done, later rows only add values and define no columns.
            if (addColumn) {
                addColumn = false;
            }
        }

    }
}
