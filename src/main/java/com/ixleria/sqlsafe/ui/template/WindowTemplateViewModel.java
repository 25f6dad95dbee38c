package com.ixleria.sqlsafe.ui.template;

import java.util.HashMap;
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

/*
    This class is a simplified example of how a Window Dialog is created
 */
public class WindowTemplateViewModel {

    /**
     * This path is relative, unlike the class path "~./" form used by other dialogs.
     */
    private static final String ZUL_URL = "parts/dialogs/template/windowTemplate.zul";
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private DialogListener listener; // Listener for buttons
    private Component window;

    // In case of not wanting to use a listener
    public static void show(){
        // With no arguments the listener in afterCompose is null. That is why ok and cancel check
        // it before calling it.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, null); // Set the ZUL to be showed
        window.doModal(); // Show as modal dialog
    }

    // If you want to use a listener, this is the method you want to use to show the window dialog.
    public static void show(DialogListener listener){
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener); // passing the listener to the view model
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args); // Set the ZUL to be showed
        window.doModal(); // Show as modal dialog
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component window,
                             @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener
                             ) {
        // Runs once the ZUL is composed. It keeps the window so the commands can detach it later.
        Selectors.wireComponents(window, this, false);
        this.window = window;
        this.listener = listener; // adding the listener
    }

    @Command
    public void ok(){
        // The listener runs before the window is detached, so it can still act while the dialog
        // exists.
        if (listener != null){
            listener.ok(); // Executing the listener
        }
        if (window != null){
            window.detach();
        }
    }

    @Command
    public void cancel(){
        if (listener != null){
            listener.cancel();
        }
        if (window != null){
            window.detach();
        }
    }

    // Example command that receives a parameter from the view
    @Command
    public void check(@BindingParam("id") Integer id){
        System.out.println(id);
    }


    // This is how a listener is defined
    public interface DialogListener {
        void ok();
        void cancel();
    }
}
