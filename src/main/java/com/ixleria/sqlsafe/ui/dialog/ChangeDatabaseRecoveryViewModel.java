/*
 * Backs a ZK dialog that changes the recovery model of one database on an instance. The static
 * opener passes the listener, instance name and database name to the dialog page, and afterCompose
 * stores them and lists BULK_LOGGED and FULL as the choices. The OK button stays disabled until
 * enableOkButton sees a selection. save sends the chosen model to the databases service and calls
 * onOk(true) on success, or shows an error box on ServiceException. closeDialog detaches the
 * window without telling the listener.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.enumerations.RecoveryModelType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class ChangeDatabaseRecoveryViewModel {
    private static final String DIALOG_LISTENER_ARG = "change-database-recovery-dialog-listener-arg";
    private static final String INSTANCE_NAME_ARG = "instance-name-arg";
    private static final String DATABASE_NAME_ARG = "database-name-arg";
    public final static String ZUL_URL = "parts/dialogs/changeDBRecoveryModeDialog.zul";

    private ListModelList<RecoveryModelType> recoveryModelTypeListModelList;
    private ChangeDatabaseRecoveryDialogListener listener;
    /**
     * Starts true, and only enableOkButton changes it, setting it to false.
     */
    private boolean okButtonDisabled = true;
    private String instanceName;
    private String databaseName;

    public static void showChangeDatabaseRecoveryDialog(ChangeDatabaseRecoveryDialogListener listener,
	    String instanceName, String databaseName) {
	Map<String, Object> args = new HashMap<String, Object>();
	args.put(DIALOG_LISTENER_ARG, listener);
	args.put(INSTANCE_NAME_ARG, instanceName);
	args.put(DATABASE_NAME_ARG, databaseName);
	Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
	window.doHighlighted();
    }

    public ListModelList<RecoveryModelType> getRecoveryModelTypeListModelList() {
	return recoveryModelTypeListModelList;
    }

    public boolean isOkButtonDisabled() {
	return okButtonDisabled;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
	    @ExecutionArgParam(value = DIALOG_LISTENER_ARG) ChangeDatabaseRecoveryDialogListener listener,
	    @ExecutionArgParam(value = INSTANCE_NAME_ARG) String instanceName,
	    @ExecutionArgParam(value = DATABASE_NAME_ARG) String databaseName) {
	this.listener = listener;
	this.instanceName = instanceName;
	this.databaseName = databaseName;
	recoveryModelTypeListModelList = new ListModelList<RecoveryModelType>();
	// Only these two models are offered, and nothing is preselected.
	recoveryModelTypeListModelList.addAll(Arrays.asList(RecoveryModelType.BULK_LOGGED, 
		RecoveryModelType.FULL));
    }

    @Command
    @NotifyChange("okButtonDisabled")
    public void enableOkButton() {
	// Once a selection has been seen the button stays enabled, even if the selection is later
	// emptied.
	if (recoveryModelTypeListModelList.getSelection().size() > 0) {
	    okButtonDisabled = false;
	}
    }

    @Command
    public void save(@BindingParam("comp") Window x) {
	try {
	    ServiceFactoryProducer.getServiceFactory().getDatabasesService().setDatabaseRecoveryModel(instanceName,
		    databaseName, Utils.getSingleSelectedItem(recoveryModelTypeListModelList));
	    // Reached only if the service call did not throw, so onOk(true) reports a completed
	    // change; the listener is used without a null check.
	    listener.onOk(true);
	} catch (ServiceException e) {
	    WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-change-database-recovery-model");
	}
	// The window is detached after both success and failure.
	x.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
	// Unlike BackupOptionsViewModel.closeDialog, this does not call the listener's onCancel.
	x.detach();
    }

    public interface ChangeDatabaseRecoveryDialogListener {
	void onOk(boolean changed);

	void onCancel();
    }
}
