/*
 * Shows a modal progress dialog for a virtual database restore and polls the restore service until
 * the restore leaves its in-progress states. afterCompose stores the dialog arguments, subscribes
 * to a session event queue owned by this dialog, and publishes one event that carries the product
 * and credentials. The first subscriber runs the polling loop and records the final status, error
 * or exception in fields. The second then reports the outcome, closes the dialog, removes the
 * queue and notifies the listener. The cancel and close commands set flags that both the loop and
 * the completion step read.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.StatusCodeEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.VirtualDbRestoreStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.auth.Credentials;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Window;

public class ProgressRestoreViewModel {

	private static final String ZUL_URL = "parts/dialogs/virtualDatabase/progressRestore.zul";
	private static final String SELECTED_INSTANCE_ARG = "selected_instance_arg";
	private static final String DATABASE_NAME_ARG = "database_name_arg";
	private static final String GUIDS_ARG = "guids_arg";
	private static final String RESTORE_STATUS_EVENT = "restore_status_event";
	/**
	 * Pause in milliseconds before each status request, so the service is asked at most about once
	 * a second.
	 */
	private static final int BREAK_BEFORE_CALL = 1000;
	private static final String CURRENT_PRODUCT_ARG = "current_product_arg";
	private static final String CREDENTIALS_ARG = "credentials_arg";

	private Component view;
	private Product currentProduct;
	private Credentials credentials;

	private ManagedInstance selectedInstance;
	private String databaseName;
	private List<String> guids;
	/**
	 * The random suffix gives each dialog its own queue, so two progress dialogs in one session
	 * never receive each other's status events.
	 */
	private final String restoreStatusQueueName = RESTORE_STATUS_EVENT + "_" + UUID.randomUUID();
	/**
	 * Looked up with autoCreate true, so the queue is created on first use;
	 * completeCheckRestoreStatus removes it at the end.
	 */
	private final EventQueue<Event> eventQueue = EventQueues.lookup(restoreStatusQueueName, EventQueues.SESSION, true);
	/**
	 * Stays null when polling ends through cancel, an empty result or a service failure; the
	 * completion step shows a result box only when it is set.
	 */
	private VirtualDbRestoreStatus restoreStatus;
	private boolean wasRestoreCanceled;
	private boolean wasProgressClosed;
	private String recoveryError;
	private ServiceException recoveryException;

	/**
	 * Builds the argument map that afterCompose reads through the matching ExecutionArgParam keys,
	 * then opens the dialog modally under parent.
	 */
	public static void show(DialogListener listener, Component parent, ManagedInstance selectedInstance,
			String databaseName, List<String> guids) {
		HashMap<String, Object> args = new HashMap<>();
		args.put(SELECTED_INSTANCE_ARG, selectedInstance);
		args.put(DATABASE_NAME_ARG, databaseName);
		args.put(GUIDS_ARG, guids);
		args.put(DIALOG_LISTENER_ARG, listener);
		Window window = (Window) Executions.createComponents(ZUL_URL, parent, args);
		window.doModal();
	}

	public static void show(DialogListener listener, ManagedInstance selectedInstance, String databaseName,
			List<String> guids) {
		// A null parent creates the window without a parent component.
		show(listener, null, selectedInstance, databaseName, guids);
	}

	private DialogListener listener;
	private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
			@ExecutionArgParam(SELECTED_INSTANCE_ARG) ManagedInstance selectedInstance,
			@ExecutionArgParam(DATABASE_NAME_ARG) String databaseName,
			@ExecutionArgParam(GUIDS_ARG) List<String> guids,
			@ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener) throws Exception {
		Selectors.wireComponents(view, this, false);
		this.view = view;
		this.selectedInstance = selectedInstance;
		this.databaseName = databaseName;
		this.guids = guids;
		this.listener = listener;
		// Product and credentials are captured here, inside the current execution, and carried in
		// the event data to the polling listener.
		this.currentProduct = (Product) view.getDesktop().getAttribute("currentProduct");
		this.credentials = SessionUtil.getCurrentUserCredentials();
		// Subscribing must come before publishing; otherwise the single event published next would
		// have no listener, and the dialog would never poll or close.
		subscribeRecoveryStatusEvent();
		publishRecoveryStatusEvent();
	}

	@Command
	public void onCancel() {
		// Set before the service call, so the polling loop stops at its next check after a pause
		// and the completion step skips the result box.
		wasRestoreCanceled = true;

		try {
			ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(
					selectedInstance.getInstanceId(), guids);
		} catch (ServiceException e) {
			// A service failure propagates unchecked, so the info box and the close below are
			// skipped.
			throw new RuntimeException(e);
		}
		WebUtil.showInfoBox("Labels.sql-safe.operation-has-been-canceled");

		close();
	}

	@Command
	public void onClose() {
		// Polling keeps running; this flag makes the completion step skip both the result box and
		// the second close.
		wasProgressClosed = true;
		WebUtil.showInfoBox("Labels.sql-safe.the-process-is-continue-running-on-background");
		close();
	}

	private void close() {
		if (view != null) {
			view.detach();
		}
	}

	/**
	 * Called only with a non-null restoreStatus; Online counts as success, and any other final
	 * code is reported as an error.
	 */
	private void onProcessCompleted() {
		if (restoreStatus.getStatusCodeEnum().equals(StatusCodeEnum.Online)) {
			WebUtil.showSuccessBox("Labels.sql-safe.restore-process-finished-successfully");
		} else {
			WebUtil.showErrorBoxWithTitle("Labels.sql-safe.create-virtual-database",
					"Labels.sql-safe.restore-process-finished-with-errors");
		}
	}

	private void publishRecoveryStatusEvent() {
		Map<String, Object> map = new HashMap<>();
		map.put(CURRENT_PRODUCT_ARG, currentProduct);
		map.put(CREDENTIALS_ARG, credentials);

		// Publishing starts the first subscriber below; only the data map is used, not the event
		// name or target.
		eventQueue.publish(new Event("", null, map));
	}

	private void subscribeRecoveryStatusEvent() {
		// When ZK is given both a listener and a callback, it runs the first listener
		// asynchronously and the second on the desktop once the first returns, so the loop can
		// sleep without blocking the UI.
		eventQueue.subscribe(new EventListener<Event>() {

			@Override
			public void onEvent(Event arg) throws Exception {
				Map<String, Object> map = (Map<String, Object>) arg.getData();
				checkRestoreStatus((Product) map.get(CURRENT_PRODUCT_ARG), (Credentials) map.get(CREDENTIALS_ARG));
			}

			// Loops until the first returned status is final. Each turn sleeps, exits on cancel,
			// and exits on an empty list, which getRestoreStatuses returns after recording a
			// failure. Example: Restoring, then Creating, then Online ends after three calls with
			// restoreStatus set to the Online status; any code outside the three in-progress ones
			// also ends it and is stored the same way.
			private void checkRestoreStatus(Product currentProduct, Credentials curr) {
				List<VirtualDbRestoreStatus> statuses = new ArrayList<>();
				boolean restoreNotFinished = true;
				while (restoreNotFinished) {
					breakBeforeCall();
					if (wasRestoreCanceled) {
						break;
					}
					statuses = getRestoreStatuses(currentProduct, curr);
					if (statuses.isEmpty()) {
						break;
					}
					// only the first returned status decides whether polling stops
					Iterator<VirtualDbRestoreStatus> iterator = statuses.iterator();
					if (iterator.hasNext()) {
						VirtualDbRestoreStatus status = iterator.next();
						StatusCodeEnum statusCode = status.getStatusCodeEnum();
						if (statusCode.equals(StatusCodeEnum.Online)) {
							restoreNotFinished = false;
							restoreStatus = status;
						} else if (!statusCode.equals(StatusCodeEnum.Restoring)
								&& !statusCode.equals(StatusCodeEnum.Creating)
								&& !statusCode.equals(StatusCodeEnum.CreatingContentMap)) {
							restoreNotFinished = false;
							restoreStatus = status;
						}
					}
				}
			}

			// Turns a null or empty reply, or a ServiceException, into an empty list, and keeps
			// the message or exception in a field for the completion step to show.
			private List<VirtualDbRestoreStatus> getRestoreStatuses(Product currentProduct, Credentials curr) {
				try {
					List<VirtualDbRestoreStatus> recoveryStatus = ServiceFactoryProducer.getServiceFactory()
							.getRestoreService().getRecoveryStatus(currentProduct, curr, selectedInstance.getInstanceId(), guids);

					if (recoveryStatus == null || recoveryStatus.isEmpty()) {
						recoveryError = "Recovery Status cannot be empty.";
						return new ArrayList<>();
					} else {
						return recoveryStatus;
					}
				} catch (ServiceException e) {
					recoveryException = e;
					return new ArrayList<>();
				}
			}

			private void breakBeforeCall() {
				try {
					Thread.sleep(BREAK_BEFORE_CALL);
				} catch (InterruptedException e) {
					// An interrupt during the pause ends the polling with an unchecked exception.
					throw new RuntimeException(e);
				}
			}

		}, new EventListener<Event>() {

			@Override
			public void onEvent(Event event) throws Exception {
				completeCheckRestoreStatus();
			}

			// Runs after polling, whatever stopped it. It shows a result box only when a final
			// status arrived without cancel or close, closes the view unless the user already did,
			// shows any recorded failure, removes the queue, and tells the listener true in every
			// case.
			private void completeCheckRestoreStatus() {
				if (!wasRestoreCanceled && !wasProgressClosed && restoreStatus != null) {
					onProcessCompleted();
				}
				if (!wasProgressClosed) {
					close();
				}
				if (recoveryException != null) {
					WebUtil.showErrorBox(recoveryException, recoveryException.getMessage());
				} else if (recoveryError != null) {
					WebUtil.showErrorBoxWithCustomTitleAndMessage("", recoveryError);
				}
				EventQueues.remove(restoreStatusQueueName, EventQueues.SESSION);
				if (listener != null) {
					listener.addVirtualDB(true);
				}
			}
		});
	}

	public ManagedInstance getSelectedInstance() {
		return selectedInstance;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public interface DialogListener {
		void addVirtualDB(boolean success);
	}
}
