/*
 * Backs a ZK dialog that lists the non-system databases of one managed server instance and hands
 * the user's choice back to a caller-supplied listener. The static opener passes the instance,
 * listener, database role and primary database name as execution arguments, and afterCompose
 * copies them into fields before any getter runs. The list is fetched from the backup service each
 * time the bound model getter is read. On save, a primary pick is checked against existing log
 * shipping policies, standby state and recovery model, while a secondary pick is checked only
 * against the given primary name; a database in simple recovery goes through a recovery-change
 * dialog before the listener is told.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

public class SelectDatabaseFromServerViewModel {

    public static final String ZUL_URL = "parts/dialogs/selectDatabaseFromServerDialog.zul";

    private static final String DIALOG_LISTENER_ARG = "select-database-from-server-dialog-listener-arg";
    public static final String INSTANCE = "instance";
    public static final String DB_TYPE = "db-type";
    private static final String PRIMARY_DATABASE_NAME_ARG = "primary-database-name-arg";

    /**
     * Chooses which checks save applies to the selected database.
     */
    public enum DatabaseType { PRIMARY, SECONDARY }

    /**
     * Wired in afterCompose and used as the anchor for the inline errors shown by save and
     * checkIsDbPrimary.
     */
    @Wire
    Listbox lbDatabases;

    public static void showSelectDatabaseFromServerDialog(ManagedInstance instance, SelectDatabaseFromServerDialogListener listener,
                                                          DatabaseType databaseType, String primaryDatabaseName) {

        Map<String, Object> args = new HashMap<>();
        args.put(INSTANCE, instance);
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(DB_TYPE, databaseType);
        args.put(PRIMARY_DATABASE_NAME_ARG, primaryDatabaseName);

        // The args map becomes the execution arguments of the new components, which is how
        // afterCompose receives them.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    private SelectDatabaseFromServerDialogListener listener;
    private String serverName;
    private ManagedInstance instance;
    /**
     * Created once and refilled in place, so the binder always holds the same model object.
     */
    private ListModelList<FullDatabaseInfo> databaseListModelList = new ListModelList<FullDatabaseInfo>();
    private DatabaseType dbType;
    private Component view;
    private String primaryDatabaseName;

    public String getServerName() {
        // The label is joined directly to the server name, so any separator must be part of the
        // label text.
        return ELFunctions.getLabel("Labels.sql-safe.select-database-from-d.title") + serverName;
    }

    /**
     * Refills the model from the service on every read by the binder, so each notification of
     * databaseListModelList triggers a new query; it needs instance, so afterCompose must have
     * run. The okButtonDisabled notification is posted because the refill replaces the rows any
     * selection referred to.
     */
    public ListModelList<FullDatabaseInfo> getDatabaseListModelList() {
        databaseListModelList.clear();
        databaseListModelList.addAll(initializeDbSet(instance.getInstanceId()));
        BindUtils.postNotifyChange(null, null, this, "okButtonDisabled");
        return databaseListModelList;
    }

    public boolean isOkButtonDisabled() {
        // Zero selected rows gives true; one or more gives false.
        return (databaseListModelList.getSelection().size() > 0) ? false : true;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(INSTANCE) ManagedInstance instance,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) SelectDatabaseFromServerDialogListener listener,
                             @ExecutionArgParam(DB_TYPE) DatabaseType databaseType,
                             @ExecutionArgParam(PRIMARY_DATABASE_NAME_ARG) String primaryDatabaseName ) {
        // Wires lbDatabases before the fields are filled; instance must be non-null because its
        // name is read here.
        Selectors.wireComponents(view, this, false);
        this.view = view;
        this.serverName = instance.getName();
        this.instance = instance;
        this.listener = listener;
        this.primaryDatabaseName = primaryDatabaseName;
        this.dbType = databaseType;
    }

    /**
     * The NotifyChange alone makes the binder re-read getDatabaseListModelList, which performs the
     * fresh query.
     */
    @Command
    @NotifyChange("databaseListModelList")
    public void refreshDatabaseList() {

    }

    @Command
    @NotifyChange("okButtonDisabled")
    public void selectAllDatabases() {
        // Selects every row of the backing list; the NotifyChange refreshes the OK button state.
        databaseListModelList.setSelection(databaseListModelList.getInnerList());
    }

    /**
     * Bound to selection changes; the NotifyChange is what makes the binder re-evaluate
     * isOkButtonDisabled.
     */
    @Command
    @NotifyChange("okButtonDisabled")
    public void enableOkButton() {
    }

    /**
     * dbType is compared without a null check, so the dialog relies on a role having been passed
     * when it was opened. Each rejection shows an inline error on lbDatabases and leaves the
     * window open; the simple recovery branch also leaves it open until the recovery dialog
     * reports back.
     */
    @Command
    public void save(@BindingParam("comp") Window x) {
        FullDatabaseInfo selectedDb = Utils.getSingleSelectedItem(databaseListModelList);
        if (dbType.equals(DatabaseType.PRIMARY)) {
            // True means the database is already primary for a log shipping policy and the error
            // is already shown; a service failure yields false, so the later checks still run.
            if(checkIsDbPrimary(selectedDb)) {
                return;
            }
            if(selectedDb.isStandBy()){
                Clients.wrongValue(lbDatabases, ELFunctions.getLabelWithParams("Messages.sql-safe.database-is-in-standby-mode", selectedDb.getDatabaseName()));
                return;
            }
            // A database in simple recovery is not returned yet: the recovery dialog opens, and
            // changeDatabaseRecoveryDialogListener completes the selection only if the model is
            // changed.
            if(selectedDb.getRecoveryMode().equals(RecoveryModelType.SIMPLE.getName())) {
                selectedDb.setInstanceName(instance.getName());
                ChangeDatabaseRecoveryViewModel.showChangeDatabaseRecoveryDialog(changeDatabaseRecoveryDialogListener, serverName, selectedDb.getDatabaseName());
            } else {
                listener.onOk(selectedDb);
                x.detach();
            }
        } else if (dbType.equals(DatabaseType.SECONDARY)) {
            // Case-sensitive comparison with the primary name passed in; a null primary name never
            // matches.
            if (selectedDb.getDatabaseName().equals(primaryDatabaseName)) {
                Clients.wrongValue(lbDatabases, ELFunctions.getLabelWithParams("Labels.sql-safe.database-is-primary-for-this-policy", selectedDb.getDatabaseName(), instance.getName()));
            } else {
                listener.onOk(selectedDb);
                x.detach();
            }
        }
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        x.detach();
    }

    /**
     * Re-reads the current selection instead of keeping the database chosen in save, and detaches
     * the stored view because no window parameter reaches this callback. An unchanged recovery
     * model or onCancel leaves this dialog open.
     */
    private ChangeDatabaseRecoveryViewModel.ChangeDatabaseRecoveryDialogListener changeDatabaseRecoveryDialogListener = new ChangeDatabaseRecoveryViewModel.ChangeDatabaseRecoveryDialogListener() {
        @Override
        public void onOk(boolean recoveryModelTypeHasBeenChanged) {
            if(recoveryModelTypeHasBeenChanged) {
                listener.onOk(Utils.getSingleSelectedItem(databaseListModelList));
                view.detach();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Implemented by callers of showSelectDatabaseFromServerDialog; only onOk is invoked in this
     * class.
     */
    public interface SelectDatabaseFromServerDialogListener {
        void onOk(FullDatabaseInfo selectedDatabase);
        void onCancel();
    }

    /**
     * Keeps the service's order and drops entries whose isSysDb is true. On ServiceException the
     * error box is shown and an empty list returned, so the dialog shows no rows; because the
     * model getter calls this on every read, a lasting failure shows the box each time.
     */
    private List<FullDatabaseInfo> initializeDbSet(int instanceId) {
        try {
            List<FullDatabaseInfo> allDb = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(instanceId);
            List<FullDatabaseInfo> nonSystemDbs = new ArrayList<>();
            for(FullDatabaseInfo databaseInfo : allDb) {
                if(!databaseInfo.isSysDb()) {
                    nonSystemDbs.add(databaseInfo);
                }
            }
            return nonSystemDbs;
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
            return new ArrayList<>();
        }
    }

    /**
     * A null or empty policy name means no log shipping policy uses this database on this instance
     * as primary. Otherwise the error naming database, instance and policy is shown on the list
     * box and true is returned.
     */
    private boolean checkIsDbPrimary(FullDatabaseInfo databaseInfo){
        try {
            String policyName = ServiceFactoryProducer.getServiceFactory().
                    getPoliciesService().getLogShippingPolicyNameByPrimaryDatabase(databaseInfo.getDatabaseName(), instance.getName());
            if(policyName == null || policyName.isEmpty()){
                return false;
            }
            Clients.wrongValue(lbDatabases, ELFunctions.getLabelWithParams("Labels.sql-safe.database-can-not-be-primary", databaseInfo.getDatabaseName(), instance.getName(), policyName));
            return true;
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-verufy-primary-db");
            return false;
        }
    }
}
