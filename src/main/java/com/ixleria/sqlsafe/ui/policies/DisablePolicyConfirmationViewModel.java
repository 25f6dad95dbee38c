/*
 * ZK MVVM view model for the modal dialog that confirms disabling policies. show builds the window
 * from the page and passes only the listener. afterCompose stores the listener and loads a fixed
 * confirmation message. yes calls the listener with true, no calls it with false, and both then
 * detach the window. The caller gets the answer only through DialogListener.
 */
package com.ixleria.sqlsafe.ui.policies;

import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;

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

public class DisablePolicyConfirmationViewModel {

    private static final String ZUL_URL = "~./sqlsafe/parts/policies/disablePolicyConfirmation.zul";

    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String POLICY_ARG = "policy_arg";

    private String titleMessage;

    private String messageGrid;

    private DialogListener listener;

    public DisablePolicyConfirmationViewModel() {
        titleMessage = ELFunctions.getLabel("Labels.sql-safe.policies.disable-policy-confirmation");
    }

    public interface DialogListener {

        /**
         * The boolean carries the yes/no answer of the dialog.
         */
        void proceedWithDisablePolicies(boolean delete);
    }

    public static void show(DialogListener listener) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener);
        final Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        // show returns once the modal window is displayed; the answer arrives later through the
        // listener.
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(
            @ContextParam(ContextType.VIEW) Component view,
            @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
            @ExecutionArgParam(POLICY_ARG) Policy policy) {

        Selectors.wireComponents(view, this, false);
        this.listener = listener;

        messageGrid = ELFunctions.getLabel("Labels.sql-safe.policies.confirm-disable-policy");
    }

    @Command
    public void yes(@BindingParam("comp") Window window) {
        // The listener is called before detach, so it runs while the dialog is still attached.
        listener.proceedWithDisablePolicies(true);
        window.detach();
    }

    @Command
    public void no(@BindingParam("comp") Window window) {
        listener.proceedWithDisablePolicies(false);
        window.detach();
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
