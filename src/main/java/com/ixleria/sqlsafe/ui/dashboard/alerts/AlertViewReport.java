/*
 * Fills the table of an alert report that the base report class renders through getData and
 * getColumns. setDataForSummary adds one row for each action item with its severity and title.
 * setDataForDetailedReport adds the same kind of row and then one description row for each alert
 * under that item. Both methods add up the items' object counts and append a total message to the
 * subtitle when that sum is above zero.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertMetrics;
import com.ixleria.sqlsafe.server.web.report.SQLSafeBaseReport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class for Alerts report.
 *
 */
public class AlertViewReport  extends SQLSafeBaseReport {
    /**
     * Report rows in insertion order; each map is keyed by column id, such as "DESCRIPTION".
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<>();
    protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

    public AlertViewReport(String reportTitle, String reportSubTitle, String reportName) {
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

        // Message key returned to the base report when there are no rows.
        return "Labels.no-instances-found";
    }

    public void setDataForSummary(List<BaseActionItemsListComposer.ActionItem<Alert>> data) {
        // addColumn is passed as true only for the first action item and is false for every later
        // one.
        boolean addColumn = true;
        Integer totalItems = 0;
        for (BaseActionItemsListComposer.ActionItem<Alert> tmp : data) {
            totalItems = totalItems + tmp.getObjectCount();
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();
            addValidValueToMap(
                    tmp.getSeverity(),
                    "STATUS",
                    "Labels.status",
                    tmpMap,
                    addColumn,
                    true
            );
            addValidValueToMap(
                    tmp.getTitle(),
                    "DESCRIPTION",
                    "Labels.description",
                    tmpMap,
                    addColumn
             );
             dataMap.add(tmpMap);
             addColumn = false;
        }
        // The subtitle gets the two characters backslash and n, not a newline character, then the
        // total message. For example, items with counts 2 and 3 give a total of 5; a total of zero
        // leaves the subtitle unchanged.
        if (totalItems > 0) {
            setReportSubTitle(reportSubTitle + "\\n" + getFormattedTotalMessage(totalItems));
        }
    }

    /**
     * Like the summary, but every item row is followed by one row for each of its alerts, and the
     * level column is keyed "LEVEL" rather than "STATUS".
     */
    public void setDataForDetailedReport(List<BaseActionItemsListComposer.ActionItem<Alert>> data) {
        boolean addColumn = true;
        Integer totalItems = 0;
        for (BaseActionItemsListComposer.ActionItem<Alert> tmp : data) {
            LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();
            totalItems = totalItems + tmp.getObjectCount();
            addValidValueToMap(
                    tmp.getSeverity(),
                    "LEVEL",
                    "Labels.level",
                    tmpMap,
                    addColumn,
                    true
            );
            addValidValueToMap(
                    tmp.getTitle(),
                    "DESCRIPTION",
                    "Labels.description",
                    tmpMap,
                    addColumn
            );
            dataMap.add(tmpMap);
            addColumn = false;

            Alert tmpRecommendation = tmp.getObjects().size() > 0 ? tmp.getObjects().get(0) : new Alert();
            // Detail rows carry only a DESCRIPTION value, and addColumn is already false here. If
            // formatting an alert fails, the rest of that item's alerts are skipped, but rows
            // added before the failure remain.
            try {
                for (Alert detailRecs : tmp.getObjects()) {
                    LinkedHashMap<String, Object> detailsMap = new LinkedHashMap<>();
                    addValidValueToMap(
                            getMessageFromAlert(detailRecs),
                            "DESCRIPTION",
                            "Labels.description",
                            detailsMap,
                            addColumn
                    );
                    dataMap.add(detailsMap);
                }
            } catch (Exception ignored) {
            }
        }
        if (totalItems > 0) {
            setReportSubTitle(reportSubTitle + "\\n" + getFormattedTotalMessage(totalItems));
        }
    }

    /**
     *
     * @param alert Alert object.
     * @return alert message.
     */
    public static String getMessageFromAlert(Alert alert) {
        String returnValue = "";
        AlertMetrics metric = alert.getMetric();
        if (metric == null) {
            return returnValue;
        }
        switch (metric) {
            case BACKUP_AGENT_CONNECTION_FAILURE:
            case BACKUP_AGENT_UPGRADE_NEEDED:
                returnValue = alert.getServerName() != null ? alert.getServerName() : "";
                break;
            case INSTANCE_CONNECTION_FAILURE:
                returnValue = alert.getInstanceName() != null ? alert.getInstanceName() : "";
                if (returnValue.isEmpty()) {
                    returnValue = alert.getServerName() != null ? alert.getServerName() : "";
                }
                break;
            default:
                returnValue = alert.getDatabaseName() != null ? alert.getDatabaseName() : "";
                break;
        }
        return metric != null ? MessageFormat.format(metric.getSingleObjectShortDetailsMsgTemplate(), returnValue) : "";
    }

    /**
     * Formats the alert-count message with the summed object count as its only parameter.
     */
    protected String getFormattedTotalMessage(Integer totalCount) {
        return ELFunctions.getMessageWithParams("Messages.you-have-xxx-alerts", new Object[]{totalCount});
    }
}
