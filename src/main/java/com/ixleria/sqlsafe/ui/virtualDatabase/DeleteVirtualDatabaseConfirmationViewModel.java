/*
 * Shows a modal dialog asking whether selected virtual databases should be deleted and reports the
 * answer through a listener. show packs the listener, the id list and the selection count into
 * execution arguments, the ZUL page is created with them, and afterCompose reads them back by the
 * same keys; yes and no then pass true or false to the listener and close the window.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase;

import com.ixleria.sqlsafe.server.web.ELFunctions;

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
import org.zkoss.zul.Window;

public class DeleteVirtualDatabaseConfirmationViewModel {

    private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/virtualDatabase/deleteVirtualDatabaseConfirmation.zul";
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String VIRTUAL_DATABASE_ARG = "virtual_database_arg";
    private static final String SELECTED_VIRTUAL_DATABASE_ARG = "selected_virtual_database_arg";
    /**
     * Resolved once, when the view model is constructed.
     */
    private String titleMessage = ELFunctions.getLabel("Labels.sql-safe.remove-virtual-databases");
    private String messageGrid;
    private DialogListener listener;

    public static void show(DialogListener listener, List<Long> virtualDBIdList, int selectedVDBs) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(VIRTUAL_DATABASE_ARG, virtualDBIdList);
        args.put(SELECTED_VIRTUAL_DATABASE_ARG, selectedVDBs);
        // createComponents hands args to the new page, which is why afterCompose can read them by
        // the key constants above.
        final Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) final DialogListener listener,
                             @ExecutionArgParam(VIRTUAL_DATABASE_ARG) final List<Long> virtualDBIdList,
                             @ExecutionArgParam(SELECTED_VIRTUAL_DATABASE_ARG) final int selectedVDBs) {
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // The message is built from the selection count, so for example 3 selected items fill the
        // label's parameter with 3.
        this.messageGrid = ELFunctions.getLabelWithParams("Labels.sql-safe.virtual-databases-delete-vdb-items", selectedVDBs);
    }


    @Command
    public void yes(@BindingParam("comp") Window window) {
        // The listener is told the answer before the window passed in as comp is detached.
        listener.setDeleteVirtualDB(true);
        window.detach();
    }

    @Command
    public void no(@BindingParam("comp") Window window) {
        listener.setDeleteVirtualDB(false);
        window.detach();
    }

    /**
     * Receives true from yes and false from no.
     */
    public static interface DialogListener {

        void setDeleteVirtualDB(boolean t);
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public String getMessageGrid() {
        return messageGrid;
    }

    public void setMessageGrid(String messageGrid) {
        this.messageGrid = messageGrid;
    }
}
