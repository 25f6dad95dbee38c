/*
 * Opens a location dialog with no arguments and backs it with a server list model that starts
 * empty; afterCompose creates that model, so getServerListModelList returns null if read before it
 * runs.
 */
package com.ixleria.sqlsafe.ui.dialog;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class SelectLocationViewModel {

    public static final String ZUL_URL = "parts/dialogs/selectLocationDialog.zul";

    public static void showSelectLocationDialog() {
        Window window = (Window) Executions.createComponents(ZUL_URL, null, null);
        window.doHighlighted();
    }

    private ListModelList<String> serverListModelList;

    public ListModelList<String> getServerListModelList() {
        return serverListModelList;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        this.serverListModelList = new ListModelList<String>();
    }

    @Command
    public void save(@BindingParam("comp") Window x) {
        // Closes the window without reading any selection, the same as closeDialog.
        x.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        x.detach();
    }
}
