/*
 * Drives the databases grid page: it defines the grid's filters, report and row-count label, and
 * tracks which rows the user has ticked. Ticking rows in doCheck feeds pickedDatabaseSet, which
 * updatePopupForBulkOps reads to switch each ticked row's action menu between the single-row popup
 * and a bulk or no-bulk popup. Menu commands open ZK dialog pages (backup, restore, policies, add
 * instance) with argument maps, after checking the instance state through the service factory
 * where needed. The per-row commands showOperations and showPolicies store a column filter in the
 * session and redirect to another page. createLogShippingPolicyForSelected chains a
 * primary-database check, a standby check and an optional recovery-model change before the
 * log-shipping dialog opens.
 */
package com.ixleria.sqlsafe.ui.databases;

import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.databases.Database;
import com.ixleria.sqlsafe.data.databases.DatabaseFacade;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.databases.converter.DatabaseIconURLConverter;
import com.ixleria.sqlsafe.ui.databases.filters.DatabaseFilter;
import com.ixleria.sqlsafe.ui.databases.filters.DatabaseFilterChild;
import com.ixleria.sqlsafe.ui.databases.filters.DatabasesFilters;
import com.ixleria.sqlsafe.ui.databases.filters.DatabasesOptionFilterValues;
import com.ixleria.sqlsafe.ui.dialog.ChangeDatabaseRecoveryViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.SelectionInstanceDatabaseInfo;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyDialog;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.DateConverter;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Image;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Window;

@Init(superclass = true)
@AfterCompose(superclass = true)
public class DatabasesGridViewModel extends CommonGridViewModel {

    /**
     * Exposed through a getter so page bindings can map a database row to its icon URL.
     */
    private DatabaseIconURLConverter iconURLConverter;
    /**
     * Databases whose row checkbox is ticked; membership and duplicates follow Database's equals
     * and hashCode, and clearSelection empties it.
     */
    private Set<Database> pickedDatabaseSet = new HashSet<>();
    /**
     * One converter per view model, handed to the page through getDateConverter for formatting
     * dates in bindings.
     */
    private DateConverter dateConverter = new DateConverter();

    public DatabasesGridViewModel(){
        // These inherited fields configure the common grid base class: the facade that loads rows,
        // the bean class used for export, and the session key under which grid preferences are
        // kept.
        entityFacade = new DatabaseFacade();
        exportBeanClass = Database.class;
        preferencesSessionVariableName = "DatabasesSessionDataBean";
        iconURLConverter = new DatabaseIconURLConverter();
    }

    public DatabaseIconURLConverter getIconURLConverter() {
        return iconURLConverter;
    }

    public void setIconURLConverter(DatabaseIconURLConverter iconURLConverter) {
        this.iconURLConverter = iconURLConverter;
    }

    /**
     * Returns filters for databases grid view.
     * @return filters definition for databases grid view
     */
    @Override
    protected ListModelList<Filter> getFiltersDefinition() {
        // Appends to the base class's definitions rather than replacing them, so any filters the
        // base supplies stay first and these follow in the order added.
        ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();

        // Only the status and database-type filters get fixed option children; the other filters
        // are added with no children.
        Filter filter = new DatabaseFilter(DatabasesFilters.STATUS);
        filter.addFilterChild(new DatabaseFilterChild(DatabasesOptionFilterValues.STATUS_OK));
        filter.addFilterChild(new DatabaseFilterChild(DatabasesOptionFilterValues.STATUS_WARNING));
        filter.addFilterChild(new DatabaseFilterChild(DatabasesOptionFilterValues.STATUS_ERROR));
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.INSTANCE_NAME);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.DATABASE_NAME);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.DATABASE_TYPE);
        filter.addFilterChild(new DatabaseFilterChild(DatabasesOptionFilterValues.TYPE_SYSTEM));
        filter.addFilterChild(new DatabaseFilterChild(DatabasesOptionFilterValues.TYPE_USER));
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.LAST_FULL_BACKUP);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.LAST_DIFF_BACKUP);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.LAST_LOG_BACKUP);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.NUMBER_OF_POLICIES);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.SPACE_USED);
        filtersDefinition.add(filter);

        filter = new DatabaseFilter(DatabasesFilters.POLICY_NAME);
        filtersDefinition.add(filter);

        return filtersDefinition;
    }

    @Override
    protected void clearSelection() {
        // Only the tick set is cleared here; row menus already switched to bulk popups are not
        // reset by this method.
        pickedDatabaseSet.clear();
    }

    @Override
    protected CommonGridViewReport makeCommonGridViewReport() {
        // The report is filled from the current entitiesModel, so it reflects whatever rows the
        // grid holds at export time.
        DatabasesGridViewReport databasesGridViewReport = new DatabasesGridViewReport("Databases", "", "Databases Summary");
        databasesGridViewReport.setDataMapForListInstance(entitiesModel);
        return databasesGridViewReport;
    }

    /**
     * Set text for total entities (rows) label in Databases Grid View.
     */
    @Override
    protected void setTotalRowsLabelValue() {
        // With no model loaded the label keeps its previous value; otherwise the count selects a
        // singular key for exactly one row and a plural key for any other count, zero included.
        if (entitiesModel != null) {
            int totalRows = entitiesModel.getSize();
            if (totalRows == 1) {
                lbTotalRows = ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agent", totalRows);
            } else {
                lbTotalRows = ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agents", totalRows);
            }
        }
    }

    @Command
    @NotifyChange(value = {"pickedDatabaseSet"})
    public void doCheck(@BindingParam("checked") boolean isPicked, @BindingParam("picked") Database item){
        // Ticking a second or later row turns every ticked row's menu into a bulk menu; ticking
        // the first row leaves its single-row menu in place.
        if(isPicked){
            pickedDatabaseSet.add(item);
            if(pickedDatabaseSet.size() > 1)
                updatePopupForBulkOps();
        } else {
            pickedDatabaseSet.remove(item);

            // The unticked row's own action link goes back to its per-row popup and plain gear
            // icon, found by ids built from the database id.
            A actionLink = (A) entitiesGrid.getFellow("makeActionLink" + item.getDatabaseId());
            actionLink.setPopup((Menupopup) actionLink.getFellow("actionsMenuPopup" + item.getDatabaseId()));
            Image actionLinkImage = (Image) actionLink.getFirstChild(); //getting image from Action link
            actionLinkImage.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-16x16")); //setting Gear icon
            // If two or more rows remain ticked, the bulk menus are rebuilt so their database list
            // and instance check no longer include the unticked row.
            if (pickedDatabaseSet.size() > 1)
                updatePopupForBulkOps();
            // With exactly one row left, that row is reset to its single-row menu, e.g. ticked {A,
            // B}, untick B: B is reset above and A here; with none left nothing more is done.
            if (pickedDatabaseSet.size() == 1){
                for (Database itemS : pickedDatabaseSet) {
                    A actionLinkS = (A) entitiesGrid.getFellow("makeActionLink" + itemS.getDatabaseId());
                    actionLinkS.setPopup((Menupopup) actionLinkS.getFellow("actionsMenuPopup" + itemS.getDatabaseId()));
                    Image actionLinkImageS = (Image) actionLinkS.getFirstChild(); //getting image from Action link
                    actionLinkImageS.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-16x16")); //setting Gear icon
                }
            }
        }
    }

    /**
     * Builds a comma-joined list of ticked database names and decides whether bulk actions are
     * allowed: only when every ticked database has the same instance name as the first one seen,
     * e.g. A and B on SQL1 plus C on SQL2 gives the no-bulk popup.
     */
    public void updatePopupForBulkOps() {
        StringBuilder parameters = new StringBuilder();
        boolean bulkAvailable = true;
        // Instance name and id are taken from the first item the HashSet yields (the name from the
        // first non-empty one), so with mixed instances which one is recorded depends on set
        // order.
        String currentInstance = "";
        Integer currentInstanceId = null;

        for (final Database item : pickedDatabaseSet) {
            parameters.append(item.getDatabaseName()).append(',');
            if (currentInstance.isEmpty()) {
                currentInstance = item.getInstanceName();
            }
            if (currentInstanceId == null) {
                currentInstanceId = item.getInstanceId();
            }
            bulkAvailable &= currentInstance.equals(item.getInstanceName());
        }

        // remove last comma
        parameters.setLength(parameters.length() - 1);

        // An explicit iterator is used so rows whose action link can no longer be found in the
        // grid can be dropped from the selection while looping.
        Iterator<Database> iter = pickedDatabaseSet.iterator();
        while (iter.hasNext()) {
            Database item = iter.next();
            try {
                A actionLink = (A) entitiesGrid.getFellow("makeActionLink" + item.getDatabaseId());
                // Every ticked row gets the same popup choice and the bulk gear icon, whichever
                // popup was chosen.
                if (bulkAvailable) {
                    setMenuPopupForBulkOps(actionLink, currentInstance, parameters.toString(), currentInstanceId);
                } else {
                    setMenuPopupForNoBulkOps(actionLink);
                }
                Image actionLinkImage = (Image) actionLink.getFirstChild();
                actionLinkImage.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-bulk-16x16"));
            } catch (ComponentNotFoundException e) {
                iter.remove();
            }
        }
    }

    /**
     * Points the link at the shared bulk popup and rewires its two menu items; the listeners
     * capture the instance name, name list and id as they are at this call.
     */
    public void setMenuPopupForBulkOps(A actionLink, final String currentInstance, final String parameters, final Integer currentInstanceId) {
        actionLink.setPopup((Menupopup) actionLink.getFellow("bulkActionsMenuPopup"));
        Component backupDatabasesMenuItem = actionLink.getFellow("backupDatabasesMenuItem");
        // Old onClick listeners are removed first because this runs on every selection change;
        // without it each rebuild would add another handler and one click would open several
        // dialogs.
        WebUtil.removeAllOnClickEventListeners(backupDatabasesMenuItem, "onClick");
        backupDatabasesMenuItem.addEventListener("onClick", new EventListener<Event>(){
            @Override
            public void onEvent(Event event) throws Exception {
                adHocBackupBulk(currentInstance, parameters, currentInstanceId);
            }
        });

        Component restoreDatabasesMenuItem = actionLink.getFellow("restoreDatabasesMenuItem");
        WebUtil.removeAllOnClickEventListeners(restoreDatabasesMenuItem, "onClick");
        restoreDatabasesMenuItem.addEventListener("onClick", new EventListener<Event>(){
            @Override
            public void onEvent(Event event) throws Exception {
                // The comma-joined names are passed as the databaseName argument, so the restore
                // dialog receives all ticked databases as one string.
                adHocRestore(currentInstance, parameters, currentInstanceId);
            }
        });
    }

    public void setMenuPopupForNoBulkOps(A actionLink) {
        // The no-bulk popup is set alone; no menu items are rewired for it.
        actionLink.setPopup((Menupopup) actionLink.getFellow("noBulkActionsMenuPopup"));
    }

    @Command(value = "openAddInstanceDialog")
    public void openAddInstanceDialog(){
        // Returns early if a wizard with this id already exists on the desktop, so a second copy
        // is not opened; the "~./" prefix loads the page from the class path.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null) return;
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/addInstance.zul", null, null);
        window.doHighlighted();
    }

    @Command(value = "openBackupDialog")
    public void openBackupDialog(){
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "backupWizard") != null) return;
        Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, null);
        window.doHighlighted();
    }

    @Command(value = "openRestoreDialog")
    public void openRestoreDialog() {
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "restoreWizard") != null) return;
        Window window = (Window) Executions.createComponents("parts/dialogs/restore/restore.zul", null, null);
        window.doHighlighted();
    }

    @Command(value = "openOLRDialog")
    public void openOLRDialog() {
        // Checks the same "restoreWizard" id as openRestoreDialog, so this wizard is not opened
        // while that id is present.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "restoreWizard") != null) return;
        Window window = (Window) Executions.createComponents("parts/dialogs/restore/olrWizard/restoreOLR.zul", null, null);
        window.doHighlighted();
    }

    /**
     * Ad-hoc backup for one database
     */
    @Command(value = "adHocBackup")
    public void adHocBackup(@BindingParam("instanceName") String instanceName, @BindingParam("databaseName") String databaseName, @BindingParam("instanceId") Integer instanceId){
        // A missing instance id and a failed state check both show the generic error; only a
        // non-empty result from checkServerState shows the message with the instance name. In each
        // of these cases no dialog opens.
        if (instanceId != null) {
            try {
                if (!ServiceFactoryProducer.getServiceFactory().getInstancesService().checkServerState(instanceId).isEmpty()) {
                    WebUtil.showErrorBox("Problems during connection to instance - " + instanceName);
                    return;
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox("Problems during connection to instance");
                return;
            }
        } else {
            WebUtil.showErrorBox("Problems during connection to instance");
            return;
        }

        // The map becomes the dialog's creation arguments; fromAdhoc marks an ad-hoc start and
        // parameterType tells the composer to preselect by database.
        HashMap<String,Object> map = new HashMap<>();
        map.put("parameterType", BackupComposer.ParameterType.ByDatabase);
        map.put("instanceName", instanceName);
        map.put("databaseName", databaseName);
        map.put("fromAdhoc", true);
        Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, map);
        window.doHighlighted();
    }

    /**
     * Ad-hoc restore for one database
     */
    @Command(value = "adHocRestore")
    public void adHocRestore(@BindingParam("instanceName") String instanceName, @BindingParam("databaseName") String databaseName, @BindingParam("instanceId") Integer instanceId){
        if (instanceId != null) {
            try {
                if (!ServiceFactoryProducer.getServiceFactory().getInstancesService().checkServerState(instanceId).isEmpty()) {
                    WebUtil.showErrorBox("Problems during connection to instance - " + instanceName);
                    return;
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox("Problems during connection to instance");
                return;
            }
        } else {
            WebUtil.showErrorBox("Problems during connection to instance");
            return;
        }

        // Same argument shape as adHocBackup, but for the restore page and composer type.
        HashMap<String, Object> map = new HashMap<>();
        map.put("parameterType", RestoreComposer.ParameterType.ByDatabase);
        map.put("instanceName", instanceName);
        map.put("databaseName", databaseName);
        map.put("fromAdhoc", true);
        Window window = (Window) Executions.createComponents("parts/dialogs/restore/restore.zul", null, map);
        window.doHighlighted();
    }

    /**
     * Ad-hoc backup for multiple selected databases
     */
    public void adHocBackupBulk(String instanceName, String databaseName, Integer instanceId){
        if (instanceId != null) {
            try {
                if (!ServiceFactoryProducer.getServiceFactory().getInstancesService().checkServerState(instanceId).isEmpty()) {
                    WebUtil.showErrorBox("Problems during connection to instance - " + instanceName);
                    return;
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox("Problems during connection to instance");
                return;
            }
        } else {
            WebUtil.showErrorBox("Problems during connection to instance");
            return;
        }

        HashMap<String,Object> map = new HashMap<>();
        String databases =  "";
        // Each name is followed by a comma, so {A, B} gives "A,B," (order follows the HashSet),
        // unlike the list from updatePopupForBulkOps, whose last comma is trimmed.
        for (Database database: pickedDatabaseSet) {
            databases += database.getDatabaseName() + ",";
        }
        // Falls back to the passed-in name only when nothing is ticked at click time.
        if (databases.isEmpty())
            databases += databaseName;
        map.put("parameterType", BackupComposer.ParameterType.ByDatabase);
        map.put("instanceName", instanceName);
        map.put("databaseName", databases);
        map.put("fromAdhoc", true);
        Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, map);
        window.doHighlighted();
    }

    @Command(value = "showOperations")
    public void showOperations(@BindingParam("databaseName") String instanceName) {
        if (instanceName == null) {
            return;
        }
        FilterData filterData = new FilterData();
        filterData.put(OperationHistoryColumns.DATABASE.getColumnId(), instanceName);
        // The filter is stored under the history grid's session key before redirecting, so that
        // grid opens already filtered to this database.
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("OperationHistorySessionDataBean", filterData);
        Executions.sendRedirect("history");
    }

    @Command(value = "showPolicies")
    public void showPolicies(@BindingParam("databaseName") String instanceName) {
        if (instanceName == null) {
            return;
        }
        FilterData filterData = new FilterData();
        filterData.put(PoliciesColumns.DATABASE.getColumnId(), instanceName);
        // Same pattern as showOperations, but stored under the policies grid's key before
        // redirecting to that page.
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("PoliciesSessionDataBean", filterData);
        Executions.sendRedirect("policies");
    }

    @Command
    public void createLogShippingPolicy(){
        LogShippingPolicyDialog.show(null, null, null);
    }

    @Command
    public void createRestorePolicy() {
        RestorePolicyDialog.show();
    }

    @Command
    public void createBackupPolicy(){
        BackupPolicyDialog.show(null, null, null);
    }

    @Command
    public void createBackupPolicyForDatabase(@BindingParam("database") Database database){
        // The instance id is widened to Long because SelectionInstanceDatabaseInfo takes a Long;
        // the dialog opens with this one database preselected.
        BackupPolicyDialog.showWithDatabasesSelection(Arrays.asList(new SelectionInstanceDatabaseInfo(Long.valueOf(database.getInstanceId()), database.getDatabaseId())));
    }

    @Command
    public void createBackupPolicyForSelectedDatabases(){
        // One selection entry per ticked database, possibly spanning several instances; with
        // nothing ticked the dialog gets an empty list.
        List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList = new ArrayList<>();
        for (Database pickedDatabase: pickedDatabaseSet) {
            selectionInstanceDatabaseInfoList.add(new SelectionInstanceDatabaseInfo(Long.valueOf(pickedDatabase.getInstanceId()), pickedDatabase.getDatabaseId()));
        }
        BackupPolicyDialog.showWithDatabasesSelection(selectionInstanceDatabaseInfoList);
    }

    @Command
    public void createRestorePolicyForSelected(@BindingParam("instanceId") int instanceId,@BindingParam("databaseId") long databaseId) {
        RestorePolicyDialog.showWithDbSelection(instanceId, databaseId,null);
    }

    @Command
    public void createLogShippingPolicyForSelected(@BindingParam("instanceId") int instanceId, @BindingParam("instanceName") String instanceName, @BindingParam("databaseName") String databaseName) {
        // The database details are loaded before the checks because the standby flag and recovery
        // mode come from this object.
        FullDatabaseInfo primaryDB = ServiceFactoryProducer.getServiceFactory().getBackupService().getDatabaseById(databaseName, instanceId);
        // Stops if the database is already the primary of a log-shipping policy; checkIsDbPrimary
        // has shown the error in that case.
        if (checkIsDbPrimary(databaseName, instanceName)) return;
        if (primaryDB.isStandBy()) {
            WebUtil.showErrorBox(new ServiceException(ELFunctions.getLabelWithParams("Messages.sql-safe.database-is-in-standby-mode", databaseName)), "");
            return;
        }
        // Used only in the SIMPLE recovery branch: the policy dialog opens after the recovery
        // dialog's OK, and only if the recovery model was actually changed; cancel does nothing.
        ChangeDatabaseRecoveryViewModel.ChangeDatabaseRecoveryDialogListener changeDatabaseRecoveryDialogListener = new ChangeDatabaseRecoveryViewModel.ChangeDatabaseRecoveryDialogListener() {
            @Override
            public void onOk(boolean recoveryModelTypeHasBeenChanged) {
                if (recoveryModelTypeHasBeenChanged) {
                    LogShippingPolicyDialog.showWithDbSelection(instanceId, primaryDB, null);
                }
            }

            @Override
            public void onCancel() {

            }
        };
        // A database in SIMPLE recovery first goes through the change-recovery dialog; any other
        // mode opens the log-shipping dialog straight away with this database as primary.
        if (primaryDB.getRecoveryMode().equals(RecoveryModelType.SIMPLE.getName())) {
			ChangeDatabaseRecoveryViewModel.showChangeDatabaseRecoveryDialog(changeDatabaseRecoveryDialogListener, instanceName, databaseName);
        } else {
            LogShippingPolicyDialog.showWithDbSelection(instanceId, primaryDB, null);
        }
    }

    /**
     * Returns true, after showing an error naming the policy, when a log-shipping policy already
     * uses this database as primary; a null or empty policy name means none. If the lookup fails
     * the error is shown but false is returned, so the caller carries on.
     */
    private boolean checkIsDbPrimary(String databaseName, String instanceName) {
        try {
            String policyName = ServiceFactoryProducer.getServiceFactory().getPoliciesService().getLogShippingPolicyNameByPrimaryDatabase(databaseName, instanceName);
            if (policyName == null || policyName.isEmpty()) {
                return false;
            } else {
                WebUtil.showErrorBox(new ServiceException(ELFunctions.getLabelWithParams("Labels.sql-safe.database-can-not-be-primary", databaseName, instanceName, policyName)), "");
                return true;
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-verufy-primary-db");
            return false;
        }
    }
    /**
     * Gives page bindings this view model's DateConverter.
     */
    public  DateConverter getDateConverter() { return dateConverter; }

}
