/*
 * Opens a dialog that lists the backup files of one virtual database and titles it with the
 * database name. showDialogbox passes the database through the execution arguments, and
 * doAfterCompose reads it to fill the list model and the title. A second dialog is not opened
 * while one with the same id is on the desktop.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.BackupFiles;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

@Init(superclass = true)
public class BackupFilesDetailsDialog {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/virtualDatabase/backupFiles.zul";
    private static final long serialVersionUID = 1L;
    public static final String VIRTUAL_DATABASE_OBJECT = "virtual_database_object";
    private Component view;
    public String title;
    private ListModelList<BackupFiles> backupFilesModel;

    /**
     * Returns early if a component with id backupFilesDetailsDialog already exists on the current
     * desktop, so repeated clicks open only one copy.
     */
    public void showDialogbox(VirtualDatabase virtualDatabase) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(VIRTUAL_DATABASE_OBJECT, virtualDatabase);
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "backupFilesDetailsDialog") != null) {
            return;
        }
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    @AfterCompose
    public void doAfterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(VIRTUAL_DATABASE_OBJECT) VirtualDatabase virtualDatabase) {

        // The model and title are set before wiring. The title is the database name, a space and
        // the localized label, e.g. "Sales" followed by the label text.
        populateBackupFileModel(virtualDatabase.getBackupFiles());
        title = virtualDatabase.getDatabaseName() + " " + ELFunctions.getLabel("Labels.sql-safe.virtual-database-files");
        Selectors.wireComponents(view, this, false);
        this.view = view;

    }

    /**
     * Copies the files into a new ListModelList in their original order; an empty list gives an
     * empty model.
     */
    private void populateBackupFileModel(List<BackupFiles> backupFiles) {
        backupFilesModel = new ListModelList<BackupFiles>();
        for (BackupFiles backupFile : backupFiles) {
            backupFilesModel.add(backupFile);
        }
    }

    @Command
    public void onCancel(@BindingParam("comp") Window x) {
        x.detach();
    }

    public ListModelList<BackupFiles> getBackupFilesModel() {
        return backupFilesModel;
    }

    public void setBackupFilesModel(ListModelList<BackupFiles> backupFilesModel) {
        this.backupFilesModel = backupFilesModel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
