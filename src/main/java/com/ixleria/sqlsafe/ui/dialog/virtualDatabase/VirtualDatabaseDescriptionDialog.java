/*
 * View model for a highlighted dialog that edits the description of one virtual database.
 * showDialogbox passes the database and a listener to the ZUL page as execution arguments.
 * doAfterCompose receives them, builds the title from the database name and fills the textbox with
 * the current description. On the editDescription command, the text and the database's id are
 * copied into a VirtualDatabaseDescription and handed to the listener before the window closes.
 * onCancel closes the window without calling the listener.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseDescription;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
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
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Init(superclass = true)
public class VirtualDatabaseDescriptionDialog {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/virtualDatabase/description.zul";
    private static final long serialVersionUID = 1L;
    public static int actionId = -1;
    /**
     * One instance serves the whole dialog. editDescription overwrites both of its fields each
     * time it runs.
     */
    VirtualDatabaseDescription virtualDatabaseDescription = new VirtualDatabaseDescription();
    VirtualDatabase virtualDatabase = new VirtualDatabase();
    private Component view;
    public String title;

    @Wire
    Textbox virtualDatabaseDescriptionTextbox;
    private DialogListener listener;
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    public static final String VIRTUAL_DATABASE_OBJECT = "virtual_database_object";

    /**
     * Creates and displays the virtual database description dialog, unless it is already open
     *
     * @param listener instance to listen to the description dialog result
     */
    public void showDialogbox(DialogListener listener, VirtualDatabase virtualDatabase) {
        Map<String, Object> args = new HashMap<>();
        args.put(VIRTUAL_DATABASE_OBJECT, virtualDatabase);
        args.put(DIALOG_LISTENER_ARG, listener);
        // The dialog is looked up by component id on the current desktop. If one is already open,
        // the method returns without opening a second one, and the arguments built above are
        // discarded.
        Component dialog = WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "virtualDatabaseDescriptionDialog");

        if (dialog != null)
            return;

        // The argument map becomes the execution arguments that doAfterCompose reads through its
        // @ExecutionArgParam parameters, so the keys must match those annotation names.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    /**
     * Initializes view model
     */
    @AfterCompose
    public void doAfterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener, @ExecutionArgParam(VIRTUAL_DATABASE_OBJECT) VirtualDatabase virtualDatabase) {
        // Wiring first assigns virtualDatabaseDescriptionTextbox, which is filled at the end of
        // this method.
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // For example, a database named Sales gets the title Sales followed by a space and the
        // localized description label.
        title = virtualDatabase.getDatabaseName() + " " + ELFunctions.getLabel("Labels.sql-safe.description");
        this.virtualDatabase = virtualDatabase;
        this.view = view;
        virtualDatabaseDescriptionTextbox.setValue(virtualDatabase.getDescription());
    }

    @Command
    public void onCancel(@BindingParam("comp") Window x) {
        x.detach();

    }

    @Command("editDescription")
    public void editDescription(@BindingParam("comp") Window x) {
        // The database's virtual id is stored through setActionId, so the listener identifies the
        // database by that field.
        virtualDatabaseDescription.setActionId(virtualDatabase.getVirtualDBId());
        virtualDatabaseDescription.setDescription(virtualDatabaseDescriptionTextbox.getValue());
        // The listener is called before the window is detached and receives true together with the
        // edited text. onCancel never reaches this call.
        listener.setEditVirtualDBDescription(true, virtualDatabaseDescription);
        x.detach();
    }

    /**
     * Implemented by the caller of showDialogbox to receive the edited description.
     * editDescription always passes true as the first argument.
     */
    public interface DialogListener {
        void setEditVirtualDBDescription(boolean val, VirtualDatabaseDescription desc);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
