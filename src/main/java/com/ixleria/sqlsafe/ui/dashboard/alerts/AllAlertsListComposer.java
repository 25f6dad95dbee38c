/*
 * Loads dashboard alerts, groups them into one action item per alert metric, and runs a ZK grid of
 * those items with dismiss, refresh, expand-details and export handlers. loadActionItems fetches
 * the alerts and passes them to generateActionItemsFromAlert, which buckets them by metric, fills
 * each item's message keys from its first alert and sorts the items by descending severity.
 * Clicking a row's heading or details link flips that item's detail flag; on expand, the item is
 * rebuilt from its objects and the row's first empty Div receives a detail grid chosen from the
 * metric-to-ZUL map. The actionItems model, actionItemsGrid, binder and showActionItemsGrid are
 * inherited state that these handlers share with the base composer.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.Link;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertMetrics;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Div;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Subclass of {@link BaseActionItemsListComposer} which implements in particular the method for retrieving
 * alerts from the dashboard service and grouping them into action items by their alert metric
 */
public class AllAlertsListComposer extends BaseActionItemsListComposer<Alert> {

    protected static final String INSTANCE_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertInstanceGrid.zul";
    protected static final String BACKUP_AGENT_UPGRADE_NEEDED_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertBackupAgentUpgradeNeededGrid.zul";
    protected static final String BACKUP_AGENT_CONNECTION_FAILURE_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertBackupAgentConnectionFailureGrid.zul";
    protected static final String DATABASE_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseGrid.zul";
    protected static final String DATABASE_B1_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseBackup1Grid.zul";
    protected static final String DATABASE_B2_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseBackup2Grid.zul";
    protected static final String DATABASE_R1_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseRestore1Grid.zul";
    protected static final String DATABASE_R2_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseRestore2Grid.zul";
    protected static final String DATABASE_NEVER_BACKED_UP_OBJECTS_LIST = "~./sqlsafe/parts/dashboard/widgets/alertDatabaseNeverBackedUpGrid.zul";
    /**
     * Maps each alert metric to the ZUL page for its expanded detail grid, and several metrics
     * share one page: BACKUPS_FAILED, BACKUPS_COMPLETED_WITH_WARNINGS and BACKUPS_SUCCEEDED all
     * use the Backup2 grid. A metric missing here gets no detail grid, because toggleDetails skips
     * a null lookup.
     */
    protected static final Map<AlertMetrics, String> ALERT_METRIC_TO_OBJECT_LIST_MAP = new HashMap<>();
    static {
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_CONNECTION_FAILURE, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUP_AGENT_CONNECTION_FAILURE, BACKUP_AGENT_CONNECTION_FAILURE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUP_AGENT_UPGRADE_NEEDED, BACKUP_AGENT_UPGRADE_NEEDED_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASES_NEVER_BACKED_UP, DATABASE_NEVER_BACKED_UP_OBJECTS_LIST);

        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_FAILED, DATABASE_B2_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_DID_NOT_START_AS_SCHEDULED, DATABASE_B1_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_WERE_SKIPPED, DATABASE_B1_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_WERE_CANCELLED_BY_USER, DATABASE_B1_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_COMPLETED_WITH_WARNINGS, DATABASE_B2_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.BACKUPS_SUCCEEDED, DATABASE_B2_OBJECTS_LIST);

        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.RESTORES_FAILED, DATABASE_R2_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.RESTORES_DID_NOT_START_AS_SCHEDULED, DATABASE_R1_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.RESTORES_WERE_CANCELLED_BY_USER, DATABASE_R1_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.RESTORES_COMPLETED_WITH_WARNINGS, DATABASE_R2_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.RESTORES_SUCCEEDED, DATABASE_R2_OBJECTS_LIST);

        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.LOG_SHIPPING_DATA_TOO_OLD, DATABASE_OBJECTS_LIST);
    }

    @Override
    protected String getShowActionItemsGridDataKey() {
        return null;
    }

    @Override
    protected String getFormattedTotalMessage(Integer totalCount) {
        // The total count is the single parameter substituted into the localized alert-count
        // label.
        return ELFunctions.getMessageWithParams("Labels.sql-safe-dashboard.alerts.you_have_x_alerts", new Object[]{totalCount});
    }

    @Override
    protected void loadActionItems() {
        try {
            // Any exception, from the service or from grouping, leaves actionItems unchanged, so
            // the model is replaced only after both steps succeed.
            List<Alert> alertList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getAlerts();
            actionItems = new BindingListModelList(new ArrayList<ActionItem>(generateActionItemsFromAlert(alertList)), false);
        } catch (Exception ex) {
            //ignore - the previous action items are kept
        }
    }

    /**
     * Null or empty input gives an empty list. For example, alerts with metrics BACKUPS_FAILED,
     * BACKUPS_FAILED and RESTORES_FAILED give two items, one with objectCount 2 and one with
     * objectCount 1. Each bucket keeps the input order of its alerts.
     */
    public static List<ActionItem<Alert>> generateActionItemsFromAlert(List<Alert> alertList) {
        List<ActionItem<Alert>> actionItemList = new ArrayList<>();
        Map<AlertMetrics, List<Alert>> actionItemMap = new HashMap<>();
        if(alertList != null && !alertList.isEmpty()) {
            for(Alert alert : alertList) {
                // HashMap accepts a null key, so alerts with no metric are bucketed together under
                // null and later skipped.
                List<Alert> actionItemAlerts = actionItemMap.get(alert.getMetric());
                if(actionItemAlerts != null && !actionItemAlerts.isEmpty()) {
                    actionItemAlerts.add(alert);
                } else {
                    actionItemAlerts = new ArrayList<>();
                    actionItemAlerts.add(alert);
                    actionItemMap.put(alert.getMetric(), actionItemAlerts);
                }
            }
        }
        ActionItem<Alert> actionItem = null;
        for(Map.Entry<AlertMetrics, List<Alert>> entry : actionItemMap.entrySet()) {
            // Buckets are created with one alert, so get(0) always exists; that first alert alone
            // supplies the alert type, severity and the name used in single-object messages.
            Alert alert = entry.getValue().get(0);
            AlertMetrics metric = alert.getMetric();
            if (metric == null) {
                continue;
            }
            actionItem = new ActionItem<>();
            actionItem.setAlertType(alert.getAlertType());
            actionItem.setObjects(entry.getValue());
            actionItem.setObjectCount(actionItem.getObjects().size());
            actionItem.setSeverity(alert.getMetric().getSeverityLevel());

            // The name depends on the metric: server name for agent metrics, instance name falling
            // back to server name for instance connection failures, and database name otherwise; a
            // null name becomes an empty string.
            String returnValue = "";
            if( metric != null){
                switch (metric){
                    case BACKUP_AGENT_CONNECTION_FAILURE:
                    case BACKUP_AGENT_UPGRADE_NEEDED:
                        returnValue = (alert.getServerName() != null) ? alert.getServerName() : "";
                        break;
                    case INSTANCE_CONNECTION_FAILURE:
                        returnValue = (alert.getInstanceName() != null) ? alert.getInstanceName() : "";
                        if(returnValue.isEmpty())
                            returnValue = (alert.getServerName() != null) ? alert.getServerName() : "";
                        break;
                    default:
                        returnValue = (alert.getDatabaseName() != null) ? alert.getDatabaseName() : "";
                        break;
                }
            }

            // MessageFormat fills placeholder {0} of the metric's template with the chosen name.
            actionItem.setSingleObjectHeaderMsgKey(MessageFormat.format(metric.getSingleObjectHeaderMsgTemplate(), returnValue));
            actionItem.setSingleObjectShortDetailsMsgKey(MessageFormat.format(metric.getSingleObjectShortDetailsMsgTemplate(), returnValue));

            // The multi-object header receives the count as a number, so MessageFormat applies
            // locale formatting; for example, 1234 becomes "1,234" in an English locale.
            actionItem.setMultiObjectHeaderMsgKey(MessageFormat.format(metric.getMultiObjectHeaderMsgTemplate(), actionItem.getObjectCount()));
            actionItem.setMultiObjectShortDetailsMsgKey(metric.getMultiObjectShortDetailsMsgTemplate());
            actionItem.setLongDetailsMsgKey(metric.getLongDetailsMsgTemplate());
            actionItemList.add(actionItem);
        }
        // Collections.sort is stable, but items of equal severity keep HashMap iteration order,
        // which is unspecified.
        Collections.sort(actionItemList, ALERT_SEVERITY_COMPARATOR);
        return actionItemList;
    }

    @Override
    @Listen("onClick = #dismissItemLink")
    public void onClickDismissItemLink(Event event) {
        // If the user declines the confirmation, nothing is dismissed and the grid is not redrawn.
        if(!WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.dismiss-alert-warning"), ELFunctions.getMessage("Messages.dismiss-alert"))) {
            return;
        }
        try {
            // The group to dismiss is identified only by the alert type of the action item bound
            // to the clicked row.
            ServiceFactoryProducer.getServiceFactory().getDashboardService().dismissAlertsGroup(((ActionItem)WebUtil.getRowBindingData(event)).getAlertType());
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Errors.failed-to-dismiss-alert");
        }
        // The grid is redrawn even after a failed dismiss, once the error box has been shown.
        displayActionItems();
    }

    @Override
    @Listen("onClick = #refreshItemLink")
    public void onClickRefreshItemLink(Event event) {
        try {
            // Only starts the refresh; this handler does not redraw the grid afterwards.
            ServiceFactoryProducer.getServiceFactory().getDashboardService().startAlertsRefresh();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Messages.failed-to-refresh-alerts");
        }
    }

    @Override
    @Listen("onClick = #toggleDetailsLink")
    public void onClickToggleDetailsLink(Event event) {
        toggleDetails(event);
    }

    @SuppressWarnings("unchecked")
    protected void toggleDetails(Event event) {
        // Walks up from the clicked component to its enclosing Row; clicks outside a row, or on a
        // row with no bound item, are ignored.
        Row row = WebUtil.getParentByClass(event.getTarget(), Row.class);
        if (row == null) {
            return;
        }
        ActionItem<Alert> actionItem = (ActionItem<Alert>) row.getValue();
        if (actionItem == null) {
            return;
        }
        // The flag flips first, so collapsing skips the block below and only reloads the row's
        // bindings.
        actionItem.setDetailVisible(!actionItem.isDetailVisible());

        if (actionItem.isDetailVisible()) {
            //And now try to reload the recommendation data in the row (in case it changed)
            try {
                // Rebuilds the item bound to the row matching this item's first metric; if no row
                // matches, the null row throws and the catch keeps the current values.
                Row actionItemRow = findRowByMetric(actionItem.getObjects().get(0).getMetric());
                updateActionItemFromRecommendation((ActionItem) actionItemRow.getValue());
            } catch(Exception ex) {
                //just ignore and update from current object list
            }
            // The refreshing state is read once and passed to the new detail grid.
            boolean isRefreshing = actionItem.isRefreshing();
            // Divs are searched recursively; a Div that already has children is skipped, so
            // expanding again does not add a second grid, and the loop stops after the first grid
            // is built.
            for(Div div : WebUtil.getChildrenByClass(row, Div.class, true)) {
                if(div.getChildren().isEmpty()) {
                    //only an empty detail div gets the object grid
                    String objectListZUL = ALERT_METRIC_TO_OBJECT_LIST_MAP.get(actionItem.getObjects().get(0).getMetric());
                    if(objectListZUL != null) {
                        AlertUnitGrid grid = buildDetailGrid(objectListZUL, div);
                        grid.setSummaryObject(actionItem.getObjects().get(0), isRefreshing);
                        break;
                    }
                }
            }
        }
        // Reloading the row's bindings shows the new detail state and any rebuilt messages.
        binder.loadComponent(row);
    }

    /**
     * Recomputes count, type, severity and message keys from the item's current objects using the
     * same name rules as generateActionItemsFromAlert, and replaces the links with an empty list.
     * It needs at least one object, and that object's metric must be non-null because
     * getSeverityLevel is called on it.
     */
    public static void updateActionItemFromRecommendation(ActionItem<Alert> actionItem) {
        Alert alert = actionItem.getObjects().get(0);
        AlertMetrics metric = alert.getMetric();
        actionItem.setObjectCount(actionItem.getObjects().size());
        actionItem.setAlertType(alert.getAlertType());
        actionItem.setSeverity(alert.getMetric().getSeverityLevel());

        String returnValue = "";
        if( metric != null){
            switch (metric){
                case BACKUP_AGENT_CONNECTION_FAILURE:
                case BACKUP_AGENT_UPGRADE_NEEDED:
                    returnValue = (alert.getServerName() != null) ? alert.getServerName() : "";
                    break;
                case INSTANCE_CONNECTION_FAILURE:
                    returnValue = (alert.getInstanceName() != null) ? alert.getInstanceName() : "";
                    if(returnValue.isEmpty())
                        returnValue = (alert.getServerName() != null) ? alert.getServerName() : "";
                    break;
                default:
                    returnValue = (alert.getDatabaseName() != null) ? alert.getDatabaseName() : "";
                    break;
            }
        }

        actionItem.setSingleObjectHeaderMsgKey(MessageFormat.format(metric.getSingleObjectHeaderMsgTemplate(), returnValue));
        actionItem.setSingleObjectShortDetailsMsgKey(MessageFormat.format(metric.getSingleObjectShortDetailsMsgTemplate(), returnValue));
        actionItem.setMultiObjectHeaderMsgKey(MessageFormat.format(metric.getMultiObjectHeaderMsgTemplate(), actionItem.getObjectCount()));
        actionItem.setMultiObjectShortDetailsMsgKey(metric.getMultiObjectShortDetailsMsgTemplate());
        actionItem.setLongDetailsMsgKey(metric.getLongDetailsMsgTemplate());
        ArrayList<Link> links = new ArrayList<>();
        actionItem.setLinks(links);
    }

    protected AlertUnitGrid buildDetailGrid(String objectListZUL, Div div) {
        // Creates the components of the ZUL page under the given Div with no arguments; the page's
        // root component must be an AlertUnitGrid or the cast fails.
        return (AlertUnitGrid) Executions.getCurrent().createComponents(objectListZUL, div, null);
    }

    /**
     * Returns the first grid row whose bound ActionItem's first object is an Alert with an equal
     * metric, or null if the metric is null or no row matches.
     */
    protected Row findRowByMetric(AlertMetrics metric) {
        if (metric == null) {
            return null;
        }
        for (Row row : WebUtil.getChildrenByClass(actionItemsGrid.getRows(), Row.class)) {
            Object value = WebUtil.getRowBindingByComponent(row);
            // Rows not bound to an ActionItem, such as header or placeholder rows, are skipped.
            if (!(value instanceof ActionItem)) continue;

            Object obj = ((ActionItem) value).getObjects().get(0);
            if (!(obj instanceof Alert) || !((Alert) obj).getMetric().equals(metric)) continue;

            return row;
        }
        return null;
    }

    @Override
    @Listen("onClick = #headingLink")
    public void onClickHeadingLink(Event event) {
        toggleDetails(event);
    }

    @Override
    @Listen("onClick = #exportReportsLink")
    public void onClickExportReportsLink(Event evt) {
        // check if open
        if(WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "exportRecommendationsDialog") != null) {
            return;
        }

        Map<String, Object> valueMap = new HashMap<>();
        // The whole action item model is passed to the dialog as its "messageMap" argument.
        valueMap.put("messageMap", actionItems);
        if(showActionItemsGrid) {
            // echoEvent queues onRestoreDetailGrids for the grid to handle in a later request, so
            // it runs after the dialog below has been created.
            Events.echoEvent("onRestoreDetailGrids", actionItemsGrid, null);
        }
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dashboard/widgets/alertsExportDialog.zul", null, valueMap);
        window.doHighlighted();
    }

    /**
     * Null items sort last; otherwise o2's severity is compared before o1's, giving descending
     * order, so severities 1 and 3 put the severity-3 item first. CompareToBuilder treats a null
     * severity as lower than any value, so such items follow those that have one.
     */
    public static final Comparator<ActionItem<Alert>> ALERT_SEVERITY_COMPARATOR = new Comparator<ActionItem<Alert>>() {
        @Override
        public int compare(ActionItem<Alert> o1, ActionItem<Alert> o2) {
            if(o1 == null && o2 != null) {
                return 1;
            } else if(o1 != null && o2 == null) {
                return -1;
            } else if(o1 == null && o2 == null) {
                return 0;
            }
            return new CompareToBuilder().append(o2.getSeverity(), o1.getSeverity()).toComparison();
        }
    };
}
