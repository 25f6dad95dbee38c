/*
 * A modal ZK dialog that lets the user edit the restore-as physical path of each database file
 * before a restore. show() passes the listener, file list and instance id as execution arguments,
 * and afterCompose reads them to fill a sorted list model of cloned entries. Path edits arrive
 * through onChangePath or through the folder browser's onBrowseOk callback, and both go through
 * setLocations, which can apply one path to every file of the same type. OK validates every path
 * and hands the model back to the listener, while Cancel reports CANCEL with a null list.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;
import com.ixleria.sqlsafe.enumerations.DialogActionResult;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFolderDialogViewModel;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class DatabaseFileLocationsViewModel implements BrowseForFolderDialogViewModel.DialogListener {

    private final static String ZUL_URL = "parts/dialogs/virtualDatabase/databaseFileLocations.zul";
    private final static String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private final static String DATABASE_FILE_INFO_LIST_AGR = "database_file_info_list_arg";
    public final static String INSTANCE_ID_ARG = "instance_id_arg";
    /**
     * Upper bound used by isAllPathsValid, so a 256-character restore-as path is rejected.
     */
    private final static int MAX_PATH_LENGTH = 255;

    private Component window;
    private DialogListener listener;
    private ListModelList<DatabaseFileInfo> databaseBackupInfoLML = new ListModelList<DatabaseFileInfo>();
    private Integer instanceId;
    private DatabaseFileInfo selectedDatabaseFileInfo;
    /**
     * True only while onChangePath runs; onOk and onCancel return without acting while it is set,
     * so a close command arriving during a path change is dropped.
     */
    private boolean onChangeEventInProgress = false;

    public static void show(DialogListener listener, List<DatabaseFileInfo> databaseFileInfoList, int instanceId) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(DATABASE_FILE_INFO_LIST_AGR, databaseFileInfoList);
        args.put(INSTANCE_ID_ARG, instanceId);

        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(
            @ContextParam(ContextType.VIEW) Component window,
            @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
            @ExecutionArgParam(DATABASE_FILE_INFO_LIST_AGR) List<DatabaseFileInfo> databaseFileInfoList,
            @ExecutionArgParam(INSTANCE_ID_ARG) Integer instanceId) throws CloneNotSupportedException {
        this.window = window;
        this.listener = listener;
        this.instanceId = instanceId;

        // Sorts the caller's list in place by logical filename, so entries are listed in string
        // order, for example "Data" before "Log".
        Collections.sort(databaseFileInfoList, new Comparator<DatabaseFileInfo>() {
            @Override
            public int compare(DatabaseFileInfo o1, DatabaseFileInfo o2) {
                return o1.getLogicalFilename().compareTo(o2.getLogicalFilename());
            }
        });

        // Each entry is cloned into the model, so edits made in the dialog act on these clones and
        // reach the caller through the list passed to the listener on OK.
        for (DatabaseFileInfo databaseFileInfo : databaseFileInfoList) {
            databaseBackupInfoLML.add((DatabaseFileInfo) databaseFileInfo.clone());
        }
    }

    @Command
    public void onOk() {
        if (onChangeEventInProgress == true) {
            return;
        }
        // If any path fails, an error box has already been shown and the dialog stays open without
        // notifying the listener.
        if (isAllPathsValid()) {
            if (listener != null) {
                listener.onDatabaseFileLocationsClosed(DialogActionResult.OK, databaseBackupInfoLML);
            }
            close();
        }
    }

    @Command
    public void onCancel() {
        if (onChangeEventInProgress == true) {
            return;
        }
        if (listener != null) {
            listener.onDatabaseFileLocationsClosed(DialogActionResult.CANCEL, null);
        }
        close();
    }

    @Command
    public void onChangePath(@BindingParam("selectedDatabaseFileInfo") DatabaseFileInfo selectedDatabaseFileInfo) {
        onChangeEventInProgress = true;
        this.selectedDatabaseFileInfo = selectedDatabaseFileInfo;

        // A null, empty or whitespace-only path skips setLocations, so no confirmation is asked
        // and no other entry changes.
        String path = selectedDatabaseFileInfo.getPhysicalFilenameRestoreAs();
        if (path != null && !path.trim().isEmpty()) {
            setLocations(path);
        }
        onChangeEventInProgress = false;
    }

    @Command
    public void onBrowse(@BindingParam("selectedDatabaseFileInfo") DatabaseFileInfo selectedDatabaseFileInfo) {
        // Remembered so that onBrowseOk, which receives only the chosen paths, knows which entry
        // to update.
        this.selectedDatabaseFileInfo = selectedDatabaseFileInfo;
        BrowseForFolderDialogViewModel.showForRemoteInstance(this, true, instanceId, "");
    }

    @Override
    public void onBrowseOk(List<String> paths) {
        // Only the first selected path is used.
        setLocations(paths.get(0));
    }

    private void close() {
        if (window != null) {
            window.detach();
        }
    }

    private boolean isAllPathsValid() {
        // Stops at the first invalid entry, so only one error box appears even when several paths
        // are bad, and its message names that entry's logical filename.
        for (DatabaseFileInfo databaseFileInfo : databaseBackupInfoLML) {
            String physicalFilenameRestoreAs = databaseFileInfo.getPhysicalFilenameRestoreAs();
            if (physicalFilenameRestoreAs.length() > MAX_PATH_LENGTH || !Utils.isAbsolutePathValid(physicalFilenameRestoreAs)) {
                WebUtil.showErrorBoxWithCustomTitleAndMessage("", ELFunctions.getMessageWithParams(
                        "Labels.sql-safe.location-of-database-file-must-be-a-valid",
                        databaseFileInfo.getLogicalFilename()));
                return false;
            }
        }
        return true;
    }

    private void setLocations(String path) {
        String question = "";
        // The confirmation text depends on the selected entry's type; a type that is neither LOG
        // nor ROWS leaves the question empty.
        if (selectedDatabaseFileInfo.getFileType() == DatabaseFileType.LOG.getId()) {
            question = ELFunctions.getLabelWithParams(
                    "Messages.sql-safe.confirm-message.put-all-log-files-in-same-locations", path);
        } else if (selectedDatabaseFileInfo.getFileType() == DatabaseFileType.ROWS.getId()) {
            question = ELFunctions.getLabelWithParams(
                    "Messages.sql-safe.confirm-message.put-all-data-files-in-same-locations", path);
        }

        // Yes applies the path to every entry with the selected entry's file type, e.g. choosing a
        // folder for one LOG file also sets it on all other LOG files; No changes only the
        // selected entry.
        if (WebUtil.showQuestionBoxWithIcon(question, ELFunctions.getLabel(
                "Messages.sql-safe.title.same-location-for-all-data-files"))) {
            for (DatabaseFileInfo databaseFileInfo : databaseBackupInfoLML) {
                if (databaseFileInfo.getFileType() == selectedDatabaseFileInfo.getFileType()) {
                    databaseFileInfo.setPhysicalFilenameRestoreAs(path);
                }
            }
        } else {
            selectedDatabaseFileInfo.setPhysicalFilenameRestoreAs(path);
        }
        // Notifies the binder that the whole list changed, since entries other than the selected
        // one may have been updated.
        BindUtils.postNotifyChange(null, null, this, "databaseBackupInfoLML");
    }

    public ListModelList<DatabaseFileInfo> getDatabaseBackupInfoLML() {
        return databaseBackupInfoLML;
    }

    public interface DialogListener {
        void onDatabaseFileLocationsClosed(DialogActionResult actionResult, List<DatabaseFileInfo> databaseFileInfoList);
    }
}
