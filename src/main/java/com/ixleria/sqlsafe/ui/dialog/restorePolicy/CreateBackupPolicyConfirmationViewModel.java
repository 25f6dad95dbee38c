/*
 * Opens a modal-style confirmation dialog from a ZUL page and passes the user's OK or Cancel
 * choice back to a listener supplied by the caller. show puts the listener into the execution
 * arguments, afterCompose reads it back and keeps it, and each command calls the listener if there
 * is one and then detaches the window.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy;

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

public class CreateBackupPolicyConfirmationViewModel {
	
	public static final String ZUL_URL = "parts/dialogs/restorePolicy/createBackupPolicyConfirmationDialog.zul";
	/**
	 * Key under which show stores the listener and afterCompose reads it; both sides must use this
	 * same constant.
	 */
	private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
	
	private DialogListener listener;
	
	public static void show(DialogListener listener){
		
		Map<String, Object> args = new HashMap<>();
		args.put(DIALOG_LISTENER_ARG, listener);
		
		Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
		// Shows the window highlighted over the page; show returns without waiting for the user's
		// choice.
		window.doHighlighted();
	}
	
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
							 @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener
	) {
		Selectors.wireComponents(view, this, false);
		this.listener = listener;
	}
	
    @Command
    public void onOk(@BindingParam("comp") Window x) {
    	// A null listener is allowed; the dialog then only closes.
    	if(listener!=null){
    		listener.onOk();
    	}
    	// Detaching the window after the callback closes the dialog whether or not a listener was
    	// set.
    	x.detach();
    }
    
    @Command
    public void onCancel(@BindingParam("comp") Window x) {
    	if(listener!=null){
    		listener.onCancel();
    	}
    	x.detach();
    }
	
	public interface DialogListener {
		
		void onOk();
		void onCancel();
	}
	
}
