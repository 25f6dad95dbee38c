/*
 * Shows a read-only popup with the details of one operation history entry. showDialogbox records
 * the requested action id and creates the window from ZUL_URL, passing the id as an argument. ZK
 * then composes the window and calls doAfterCompose, which loads the details through the operation
 * history service and fills the wired textboxes, putting a label in place of each blank field. The
 * close link detaches the window.
 */
package com.ixleria.sqlsafe.ui.operationhistory;

import com.ixleria.sqlsafe.data.operationhistory.OperationDetails;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import java.util.Collections;

public class OperationDetailsDialog extends SelectorComposer<Component> {

    public static final String ZUL_URL = "~./sqlsafe/parts/history/operationDetails.zul";

    private static final long serialVersionUID = 1L;

    /**
     * Static, so every dialog in the JVM shares it; doAfterCompose reads it only when the creation
     * argument holds no Integer.
     */
    public static int actionId = -1;

    @Wire
    Textbox statisticsTextbox;
    @Wire
    Textbox resultTextTextbox;
    @Wire
    Textbox filesTextbox;
    @Wire
    Textbox backupSetDescriptionTextbox;
    @Wire
    Textbox storageOptionsTextbox;
    OperationDetails operationDetails;

    public void showDialogbox(String actionId) {
        // Set before the duplicate check, so it changes even when no new window opens; a
        // non-numeric string throws NumberFormatException here.
        OperationDetailsDialog.actionId = Integer.valueOf(actionId);
        // Only one details window is allowed per desktop: if a component with this id already
        // exists, the call ends here.
        if(WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "operationDetailsDialog") != null) return;
        Window window = (Window)Executions.createComponents(ZUL_URL, null, Collections.singletonMap("actionId", Integer.valueOf(actionId)));
        window.doHighlighted();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        try {
            // getArg is null when the window was created without arguments, so it is checked
            // before get is called.
            Object argId = Executions.getCurrent().getArg() != null ? Executions.getCurrent().getArg().get("actionId") : null;
            int id = argId instanceof Integer ? (Integer) argId : actionId;
            operationDetails = ServiceFactoryProducer.getServiceFactory().getOperationHistoryService().getOperationDetails(id);
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.operation-details.failed-to-load");
            return;
        }
        // A null result, unlike an exception, is reported as a timeout, and the partly built
        // window is removed.
        if(operationDetails == null) {
            WebUtil.showErrorBox(true, "Labels.sql-safe.operation-details.failed-to-load_timeout");
            getSelf().detach();
            return;
        }

        statisticsTextbox.setText(operationDetails.getStatistics() != null && !operationDetails.getStatistics().isEmpty()
                ? operationDetails.getStatistics() : ELFunctions.getLabel("Labels.sql-safe.operation-details.no-statistics"));
        resultTextTextbox.setText(operationDetails.getResultText() != null && !operationDetails.getResultText().isEmpty()
                ? operationDetails.getResultText() : ELFunctions.getLabel("Labels.sql-safe.operation-details.no-result-text"));
        // A non-empty file name value is shown as whatever its toString returns.
        filesTextbox.setText(operationDetails.getFileNames() != null && !operationDetails.getFileNames().isEmpty()
                ? operationDetails.getFileNames().toString() : ELFunctions.getLabel("Labels.sql-safe.operation-details.no-files"));
        backupSetDescriptionTextbox.setText(operationDetails.getBackupSetDescription() != null && !operationDetails.getBackupSetDescription().isEmpty()
                ? operationDetails.getBackupSetDescription() : ELFunctions.getLabel("Labels.sql-safe.operation-details.no-backup-set-description"));

        // Guest sessions never see stored options; they get the same no-storage-options label that
        // an empty value gets.
        if (!SessionUtil.isProductGuest()) {
            storageOptionsTextbox.setText(operationDetails.getStorageOptions() != null && !operationDetails.getStorageOptions().isEmpty()
                    ? operationDetails.getStorageOptions() : ELFunctions.getLabel("Labels.sql-safe.operation-details.no-storage-options"));
        }
        else {
            storageOptionsTextbox.setText(ELFunctions.getLabel("Labels.sql-safe.operation-details.no-storage-options"));
        }
    }

    @Listen("onClick = a#closeLink")
    public void closeModal() {
        getSelf().detach();
    }
}
