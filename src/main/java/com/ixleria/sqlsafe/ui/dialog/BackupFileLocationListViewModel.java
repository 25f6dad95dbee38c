package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.BackupPolicyLocation;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.converters.BackupLocationImageConverter;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * View Model class for Backup File Location List Dialog
 * Allows selecting a backup policy location of a database
 */
public class BackupFileLocationListViewModel {

    public static final String ZUL_URL = "parts/dialogs/backupFileLocationListDialog.zul";
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String SERVER_ID_ARG = "server_id_arg";
    private static final String DATABASE_ID_ARG = "database_id_arg";

    @Wire
    private Button okButton;
    private BackupLocationImageConverter backupLocationImageConverter = new BackupLocationImageConverter();
    private DialogListener listener;
    /**
     * Filled once in afterCompose. Being a ListModelList, changes to it are shown by the bound
     * list without an explicit notify.
     */
    private ListModelList<BackupPolicyLocation> backupPolicyLocationList = new ListModelList<>();

    private long serverId;
    private long databaseId;

    public BackupLocationImageConverter getBackupLocationImageConverter() {
        return backupLocationImageConverter;
    }

    public ListModelList<BackupPolicyLocation> getBackupPolicyLocationList() {
        return backupPolicyLocationList;
    }

    /**
     * Dialog listener interface
     * Allows performing actions on clicking OK button
     */
    public interface DialogListener {
        /**
         * Action to perform on clicking OK button
         */
        void onOk(BackupPolicyLocation backupPolicyLocation);

        /**
         * Action to perform on clicking close button
         */
        void onCancel();
    }

    /**
     * Shows backup file location selection dialog
     *
     * @param listener dialog listener to perform on dialog action
     */
    public static void show(DialogListener listener, long serverId, long databaseId) {
        Map<String, Object> args = new HashMap<>();
        args.put(DIALOG_LISTENER_ARG, listener);
        // The long ids are boxed to Long in the map and unboxed again into the long parameters of
        // afterCompose.
        args.put(SERVER_ID_ARG, serverId);
        args.put(DATABASE_ID_ARG, databaseId);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    /**
     * Returns help URL for backup file location list dialog
     *
     * @return help URL for backup file location list dialog
     */
    public String getHelpUrl() {
        return "http://help.example/x/vQoh";
    }

    /**
     * Initializes backup file location list dialog components and widgets with corresponding listener
     * Sets default values
     *
     * @param view processed component
     * @param listener dialog listener to perform on dialog action
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
                             @ExecutionArgParam(SERVER_ID_ARG) long serverId,
                             @ExecutionArgParam(DATABASE_ID_ARG) long databaseId) {
        // Wiring must precede the okButton call below, otherwise okButton is still null.
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        this.serverId = serverId;
        this.databaseId = databaseId;
        loadList();
        // OK starts disabled and is enabled only once a row is selected. No code here disables it
        // again after that.
        okButton.setDisabled(true);
    }

    @Command
    public void onSelectListItem() {
        // A selection event that leaves nothing selected does not change the button state.
        if (Utils.getSingleSelectedItem(backupPolicyLocationList) != null) {
            okButton.setDisabled(false);
        }
    }

    private void loadList() {
        // Appends rather than replaces, so a second call would duplicate every row.
        backupPolicyLocationList.addAll(getList(serverId, databaseId));
    }

    /**
     * Static so the same lookup can be used without opening the dialog. The instance id is the
     * server id passed to show.
     */
    public static List<BackupPolicyLocation> getList(long instanceId, long databaseId) {
        List<BackupPolicyLocation> list = ServiceFactoryProducer.getServiceFactory().getBackupService()
                .getBackupPolicyLocationsForDatabase(instanceId, databaseId);
        return list;
    }

    /**
     * Retrieves chosen backup policy location and performs corresponding listener method
     *
     * @param window backup file location selection dialog
     */
    @Command
    public void onOk(@BindingParam("comp") Window window) {
        // Without a listener the selection is dropped, but the window is still closed.
        if (listener != null) {
            BackupPolicyLocation backupPolicyLocation = Utils.getSingleSelectedItem(backupPolicyLocationList);
            listener.onOk(backupPolicyLocation);
        }
        window.detach();
    }

    /**
     * Performs dialog close with corresponding listener method
     *
     * @param window backup file location selection dialog
     */
    @Command
    public void onCancel(@BindingParam("comp") Window window) {
        if (listener != null) {
            listener.onCancel();
        }
        window.detach();
    }
}
