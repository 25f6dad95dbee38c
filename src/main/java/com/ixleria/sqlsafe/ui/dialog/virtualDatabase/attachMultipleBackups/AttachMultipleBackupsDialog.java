/*
 * View model for a four-step wizard that attaches several backups as one virtual database, with
 * AttachMultipleBackupsModel as the entity the steps edit. The show overloads pack the entity id,
 * the wizard listener and an optional dialog listener into execution arguments, then open the
 * wizard page through showWizard. afterCompose hands the view and wizard listener to the base
 * class and keeps the dialog listener. The summary step reports its result through addVirtualDB,
 * which forwards it to that dialog listener. A BackupInfoListHelper is kept for the steps and can
 * be swapped for a fresh one.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.BackupInfoListHelper;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps.SummaryStepViewModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardStepManager;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;

@Init(superclass = true)
public class AttachMultipleBackupsDialog extends AbstractWizardViewModel<AttachMultipleBackupsModel> implements SummaryStepViewModel.DialogListener {
    private static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachMultipleBackups/attachMultipleBackupsDialog.zul";
    private BackupInfoListHelper backupInfoListHelper = new BackupInfoListHelper();
    private AttachMultipleBackupsDialog.DialogListener dialogListener;
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";


    public AttachMultipleBackupsDialog() {
    }

    @Override
    public String getTitle() {
        // A non-editable wizard shows the attach title, and an editable one shows the edit-options
        // title.
        if (!isEditable()) {
            return ELFunctions.getLabel("Labels.sql-safe.attach-multiple-backups-wizard");
        } else {
            return ELFunctions.getLabel("Labels.sql-safe.edit-virtual-database-options");
        }
    }

    @Override
    protected void onAfterCreateEntity() {
        HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
    }

    @Override
    protected AttachMultipleBackupsModel createSaveEntity() {
        return new AttachMultipleBackupsModel();
    }

    @Override
    public void registerSteps(WizardStepManager stepManager) {
        // Registration order sets the step order: backup files, point in time, create-as, then
        // summary.
        stepManager.registerStep("parts/dialogs/virtualDatabase/attachMultipleBackups/steps/backupFilesView.zul");
        stepManager.registerStep("parts/dialogs/virtualDatabase/attachMultipleBackups/steps/pointInTimeView.zul");
        stepManager.registerStep("parts/dialogs/virtualDatabase/attachMultipleBackups/steps/createAsView.zul");
        stepManager.registerStep("parts/dialogs/virtualDatabase/attachMultipleBackups/steps/summaryView.zul");
    }

    @Override
    protected void doSave(AttachMultipleBackupsModel wizardSaveModel) {

    }
    protected void doAfterCompose() {
        super.doAfterCompose();
        // In create mode the tabs after the active one are marked disabled. In edit mode they are
        // marked completed instead.
        if (!this.isEditable()) {
            this.getTabManager().markAllDisabledAfterActive();
        } else {
            this.getTabManager().markAllCompletedAfterActive();
        }
    }

    public static void show(AttachMultipleBackupsDialog.DialogListener dialogListener, Long id, WizardListener listener) {
        Map<String, Object> args = new HashMap();
        // listener_arg and DIALOG_LISTENER_ARG match the @ExecutionArgParam names read by
        // afterCompose. The guest flag is always false here, and the wizard type is null.
        args.put("wizard-entity-id-arg", id);
        args.put("listener_arg", listener);
        args.put("show-properties-for-guest-arg", false);
        args.put("type-of-wizard-arg", null);
        args.put(DIALOG_LISTENER_ARG, dialogListener);
        showWizard(ZUL_URL, args);
    }

    /**
     * Opens the wizard without a dialog listener, so dialogListener stays null after composition.
     */
    public static void show(Long id, WizardListener wizardListener) {
        Map<String, Object> args = new HashMap();
        args.put("wizard-entity-id-arg", id);
        args.put("listener_arg", wizardListener);
        args.put("show-properties-for-guest-arg", false);
        args.put("type-of-wizard-arg", null);
        showWizard(ZUL_URL, args);
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BIND_CONTEXT) BindContext bindContext, @ExecutionArgParam("listener_arg") WizardListener listener, @ExecutionArgParam(DIALOG_LISTENER_ARG) AttachMultipleBackupsDialog.DialogListener dialogListener) {
        // The base class is composed first. The dialog listener is stored and the components are
        // wired only after that.
        super.afterCompose(view, bindContext, listener);
        this.dialogListener = dialogListener;
        Selectors.wireComponents(view, this, false);
    }

    public static void show(AttachMultipleBackupsDialog.DialogListener dialogListener) {
        // Opens a new wizard with a null entity id and no wizard listener, keeping only the dialog
        // listener.
        show(dialogListener, null, null);
    }

    public BackupInfoListHelper getBackupInfoHelper() {
        return backupInfoListHelper;
    }

    public BackupInfoListHelper resetBackupInfoHelper() {
        // Callers must use the returned instance. After this call, getBackupInfoHelper() returns
        // the new helper, not the old one.
        backupInfoListHelper = new BackupInfoListHelper();
        return backupInfoListHelper;
    }



    @Override
    public void addVirtualDB(boolean addVirtualDatabase) {
        // Passes the summary step's decision through unchanged to the dialog listener given to
        // show.
        if(addVirtualDatabase) {
            dialogListener.addVirtualDBMultiple(true);
        } else {
            dialogListener.addVirtualDBMultiple(false);
        }
    }

    /**
     * Implemented by the opener of the wizard to receive the summary step's decision on adding the
     * virtual database.
     */
    public interface DialogListener {

        void addVirtualDBMultiple(boolean addVirtualDatabase);
    }
}
