/*
 * Opens a modal dialog that lists the managed instances eligible for virtual restore, with the
 * caller's instance preselected. afterCompose loads the list from the virtual database service. OK
 * passes the list's selected item to the listener and detaches the window, while Cancel only
 * detaches it.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dashboard.instances.InstanceIconURLConverter;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class SelectInstanceViewModel {

	private static final String ZUL_URL = "parts/dialogs/virtualDatabase/selectInstance.zul";
	private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
	private static final String SELECTED_INSTANCE_ARG = "selected_instance_arg";

	private DialogListener listener;
	private Component window;
	/**
	 * Backs the instance list in the view; its selection is what onOk hands to the listener.
	 */
	private ListModelList<ManagedInstance> instanceLML = new ListModelList<>();
	private InstanceIconURLConverter iconURLConverter = new InstanceIconURLConverter();
	private ManagedInstance selectedInstance = new ManagedInstance();
	private ManagedInstance newSelectedInstance = new ManagedInstance();

	/**
	 * Opens as a modal window with no parent; the map keys must match the ExecutionArgParam names
	 * in afterCompose.
	 */
	public static void show(DialogListener listener, ManagedInstance selectedInstance) {
		HashMap<String, Object> args = new HashMap<>();
		args.put(DIALOG_LISTENER_ARG, listener);
		args.put(SELECTED_INSTANCE_ARG, selectedInstance);
		Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
		window.doModal();
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component window,
			@ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
			@ExecutionArgParam(SELECTED_INSTANCE_ARG) ManagedInstance selectedInstance) {
		this.window = window;
		this.listener = listener;
		this.selectedInstance = selectedInstance;

		initializeInstances();
	}

	@Command
	public void onOk() {
		// With no listener, the selection is dropped but the window still closes.
		if (listener != null) {
			listener.onOkSelectInstance(Utils.getSingleSelectedItem(instanceLML));
		}
		if (window != null) {
			window.detach();
		}
	}

	@Command
	public void onCancel() {
		if (window != null) {
			window.detach();
		}
	}

	private void initializeInstances() {
		try {
			List<ManagedInstance> instances = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService()
					.getManagedInstancesForVirtualRestore();
			// Clearing first keeps the list from holding duplicates if it is loaded again.
			instanceLML.clear();
			instanceLML.addAll(instances);
			// Preselects the instance passed to show; the choice reaches the listener only when OK
			// is pressed.
			instanceLML.setSelection(Arrays.asList(selectedInstance));
		} catch (ServiceException e) {
			// A service failure aborts the dialog setup with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public String getDialogHelpLink() {
		return "https://docs.example/x/7x6LCQI";
	}

	public ListModelList<ManagedInstance> getInstanceLML() {
		return instanceLML;
	}

	public void setInstanceLML(ListModelList<ManagedInstance> instanceLML) {
		this.instanceLML = instanceLML;
	}

	public InstanceIconURLConverter getIconURLConverter() {
		return iconURLConverter;
	}

	public void setIconURLConverter(InstanceIconURLConverter iconURLConverter) {
		this.iconURLConverter = iconURLConverter;
	}

	public interface DialogListener {
		void onOkSelectInstance(ManagedInstance selectedInstance);
	}
}
