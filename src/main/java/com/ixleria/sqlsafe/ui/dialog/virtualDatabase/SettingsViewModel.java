/*
 * Backs a modal ZK dialog that edits the default location for virtual database files. show()
 * builds the window from the ZUL page. On composition, the view model wires its components and
 * loads the current settings from the virtual database service, copying the stored location into
 * path, which the page binds to. browse() opens a folder picker whose result replaces path through
 * onBrowseOk. ok() validates path, saves the location only if it changed, then closes the window.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseSettings;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFolderDialogViewModel;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SettingsViewModel implements BrowseForFolderDialogViewModel.DialogListener {
    private static final String ZUL_URL = "parts/dialogs/virtualDatabase/settings.zul";
    /**
     * Upper bound on the location length checked in ok(). A 256-character path is rejected before
     * the absolute-path check even runs, because the length test comes first in the condition.
     */
    private static final int MAX_PATH_LENGTH = 255;
    private Component window;
    private VirtualDatabaseSettings virtualDatabaseSettings;
    private String path;

    @Wire
    public Textbox pathTextbox;

    public static void show() {
        Window window = (Window) Executions.createComponents(ZUL_URL, null, null);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component window) {
        // Wiring must happen first so that pathTextbox is assigned before ok() can report an error
        // against it.
        Selectors.wireComponents(window, this, false);
        this.window = window;
        initializeVirtualDatabaseSettings();
    }

    @Command
    public void ok() {
        // The rejection throws WrongValueException bound to pathTextbox, which ZK shows as an
        // error on that field. The window stays open because the detach below is never reached.
        if (path.length() > MAX_PATH_LENGTH || !Utils.isAbsolutePathValid(path)) {
            throw new WrongValueException(pathTextbox, ELFunctions.getLabel("Labels.sql-safe.default-database-file-location-is-not-valid"));
        }
        // The comparison ignores case, so changing only letter case (for example C:\Data to
        // c:\data) counts as no change and nothing is saved.
        if (!virtualDatabaseSettings.getDefDatabaseFileLocation().equalsIgnoreCase(path)) {
            virtualDatabaseSettings.setDefDatabaseFileLocation(path);
            try {
                ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().setVdbApplicationSettings(virtualDatabaseSettings);
            } catch (ServiceException e) {
                // The in-memory settings already hold the new location at this point. The failure
                // is rethrown unchecked, so the window is not detached.
                throw new RuntimeException(e);
            }
        }
        if (window != null) {
            window.detach();
        }
    }

    @Command
    public void cancel() {
        if (window != null) {
            window.detach();
        }
    }

    @Command
    public void cleanUp() {

    }

    @Command
    public void browse() {
        BrowseForFolderDialogViewModel.show(this, false, "");
    }

    @Override
    public void onBrowseOk(List<String> paths) {
        // Only the first chosen path is used. The notify call makes the binder refresh the bound
        // textbox from getPath().
        path = paths.get(0);
        BindUtils.postNotifyChange(null, null, this, "path");
    }

    private void initializeVirtualDatabaseSettings() {
        try {
            // Runs once, from afterCompose. A service failure is rethrown unchecked, which aborts
            // composition of the dialog.
            virtualDatabaseSettings = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().getVirtualDatabaseSettings();
            path = virtualDatabaseSettings.getDefDatabaseFileLocation();
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDialogHelpLink() {
        return "http://docs.example/x/HYQlB";
    }
}
