/*
 * Shows a modal ZK dialog in which the user picks one server/database pair from a set, then
 * reports the choice to a listener. show passes the listener and the set as execution arguments
 * while building the page. afterCompose receives them, keeps the window and loads the set into the
 * list model the page binds to. onOk and onCancel call the listener and detach the window, except
 * that OK without a selection only warns and leaves the dialog open.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.virtualDatabase.DatabaseBackupInfo;
import com.ixleria.sqlsafe.enumerations.DialogActionResult;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class ChooseDatabaseViewModel {

    private static final String ZUL_URL = "parts/dialogs/virtualDatabase/chooseDatabase.zul";
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String DATABASE_BACKUP_INFO_ARG = "database_backup_info_arg";

    private  Component window;

    public interface DialogListener {
        public void onChooseDatabaseDialogClosed(DialogActionResult dialogActionResult, DatabaseBackupInfo databaseBackupInfo);
    }

    private DialogListener listener;

    private Set<DatabaseBackupInfo> databaseBackupInfoSet;

    private ListModelList<DatabaseBackupInfo> databaseBackupInfoLML = new ListModelList<DatabaseBackupInfo>();

    public static void show (DialogListener listener, Set<DatabaseBackupInfo> databaseBackupInfoSet) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(DATABASE_BACKUP_INFO_ARG, databaseBackupInfoSet);

        // Builds the page with no parent, passing args as execution arguments, and then makes the
        // window modal.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    /**
     * Called by the binder after the page is composed. The set's elements are copied into the list
     * model in the set's iteration order.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component window,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) final DialogListener listener,
                             @ExecutionArgParam(DATABASE_BACKUP_INFO_ARG) final Set<DatabaseBackupInfo> databaseBackupInfoSet) {
        this.window = window;
        this.listener = listener;
        this.databaseBackupInfoSet = databaseBackupInfoSet;

        this.databaseBackupInfoLML.addAll(databaseBackupInfoSet);
    }

    @Command
    public void onOk() {
        // A null result is treated as no selection.
        DatabaseBackupInfo selectedDatabaseBackupInfo = Utils.getSingleSelectedItem(databaseBackupInfoLML);

        if(selectedDatabaseBackupInfo != null) {
            if(listener != null) {
                listener.onChooseDatabaseDialogClosed(DialogActionResult.OK, selectedDatabaseBackupInfo);
            }
        } else {
            // Returns without detaching, so the user can select an entry and press OK again.
            WebUtil.showWarningBox("Labels.sql-safe.at-least-one-valid-full-backup-data-set-must-exist");
            return;
        }

        if(window != null) {
            window.detach();
        }
    }

    @Command
    public void onCancel() {
        // The listener gets CANCEL with a null database; BackupInfoListHelper then resets all its
        // backups.
        WebUtil.showInfoBox("Labels.sql-safe.database-selection-cancelled-by-user");
        if(listener != null) {
            listener.onChooseDatabaseDialogClosed(DialogActionResult.CANCEL, null);
        }

        if(window != null) {
            window.detach();
        }
    }

    /**
     * The page reads this model; a model passed to the setter replaces the one filled in
     * afterCompose.
     */
    public ListModelList<DatabaseBackupInfo> getDatabaseBackupInfoLML() {
        return databaseBackupInfoLML;
    }

    public void setDatabaseBackupInfoLML(ListModelList<DatabaseBackupInfo> databaseBackupInfoLML) {
        this.databaseBackupInfoLML = databaseBackupInfoLML;
    }
}
