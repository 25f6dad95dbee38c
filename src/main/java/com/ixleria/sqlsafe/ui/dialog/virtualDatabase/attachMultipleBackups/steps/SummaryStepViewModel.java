/*
 * Shows the final summary of the attach-multiple-backups wizard and starts the virtual database
 * restore when the wizard finishes. Each onShow rebuilds the summary grid rows from the wizard
 * entity and the checked backup bundles, and stores the parent wizard view model as the listener.
 * onFinish then checks the selected instance, submits a restore model to the restore service, and
 * opens the progress dialog with this object as its callback. The progress dialog's addVirtualDB
 * result is passed on to the stored listener, so onShow must have run before onFinish or before
 * any callback arrives.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.ProgressRestoreViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.RestoreModelGenerator;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsWizardTab;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.ISummaryRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.LabelValueRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.TitleRow;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.ListModelList;

public class SummaryStepViewModel extends AttachMultipleBackupsBaseStepViewModel implements ProgressRestoreViewModel.DialogListener {
    
    public static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/summaryView.zul";

    private static final String DEFAULT_LABEL_WIDTH = "200px";
    private static final String DEFAULT_VALUE_WIDTH = "600px";
    /**
     * Created in onAfterWire and cleared at the start of every onShow, so going back and forward
     * through the wizard does not pile up duplicate rows.
     */
    private ListModelList<ISummaryRow> summaryInfoList;

    /**
     * Stays null until onShow sets it to the parent wizard view model; startVirtualRestore and
     * addVirtualDB both call it.
     */
    private DialogListener listener;
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    /**
     * Used only for the fallback point in time, the start time of the latest backup. A date the
     * user picks is formatted with the DateUtils pattern instead, so the two cases can show
     * different formats.
     */
    DateFormat timeFormat = new SimpleDateFormat(ELFunctions.getLabel("Labels.sql-safe.point-in-time-date-format"));

    @Override
    public WizardTab getTab() {
        // Labels the tab "summary" and gives it position 4 among the wizard tabs.
        return new AttachMultipleBackupsWizardTab(ELFunctions.getLabel("Labels.sql-safe.summary"), this, 4);
    }

    @Override
    public void onAfterWire(){
        summaryInfoList = new ListModelList<>();
        // With autodisable set to "self", ZK disables the save button while its click is being
        // handled, so a second click cannot submit the restore twice.
        getParentWizardViewModel().getSaveButton().setAutodisable("self");
    }

    public ListModelList<ISummaryRow> getSummaryInfoList() {
        return summaryInfoList;
    }


    @Override
    public String getNextStepZul() {
        // No step comes after this one, so there is no next page to load.
        return null;
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.-tips");
    }

    @Override
    public void onShow(AttachMultipleBackupsModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        summaryInfoList.clear();

        // The list is sorted by date, so files are listed in date order and the last element is
        // the backup that fetchPointInTimeValue falls back to.
        List<BackupInfoBundle> backups = getBackupInfoHelper().getCheckedBackupBundlesSortedByDate();

        //general information
        addTitleRow("Labels.sql-safe.general");
        addLabelValueRow("Labels.sql-safe-admin.license-key-instance", getEntity().getSelectedInstance().getName());
        addLabelValueRow("Labels.sql-safe.name-colon", getEntity().getDbName());
        addLabelValueRow("Labels.sql-safe.description-colon", getEntity().getDescription());
        addLabelValueRow("Labels.sql-safe.point-in-time-colon", fetchPointInTimeValue(backups));

        //backup files info
        addTitleRow("Labels.sql-safe.backup-files");
        for (BackupInfoBundle bib : backups) {
            List<String> fileNames = bib.getFileNames();
            // The first file shares a row with the backup type label, so each bundle must hold at
            // least one file name. For example, a bundle with three files gives nine rows: type
            // and file 1, data set, stripe 1, then file 2, data set, stripe 2, then file 3, data
            // set, stripe 3.
            addLabelValueRow(bib.getBackupType().getI18nKey(), fileNames.get(0));
            addEmptyLabelRow(ELFunctions.getLabelWithParams("Labels.sql-safe.data-set-colon-param", bib.getBackupSetIndex()));
            addEmptyLabelRow(ELFunctions.getLabelWithParams("Labels.sql-safe.stripe-colon-param", 1));
            // The remaining files are listed without a label, numbered as stripes 2 to n. The loop
            // index i points to the file, and i + 1 is the stripe number shown.
            for (int i = 1; i < fileNames.size(); i++) {
                addEmptyLabelRow(fileNames.get(i));
                addEmptyLabelRow(ELFunctions.getLabelWithParams("Labels.sql-safe.data-set-colon-param", bib.getBackupSetIndex()));
                addEmptyLabelRow(ELFunctions.getLabelWithParams("Labels.sql-safe.stripe-colon-param", i + 1));
            }
        }

        addEmptyLabelRow("");
        addEmptyLabelRow("");
        addEmptyLabelRow("");
        addEmptyLabelRow("");

        // The listener is set here and not in onAfterWire, so callbacks only work once the step
        // has been shown.
        listener = getParentWizardViewModel();
    }

    /**
     * The value is chosen in this order: the LSN when selection is by LSN, then the date the user
     * picked, then the start time of the last backup in the date-sorted list. If none of these
     * apply, for example when the list is null or empty, it returns an empty string.
     */
    private String fetchPointInTimeValue(List<BackupInfoBundle> backups) {
        DateFormat dateFormat = new SimpleDateFormat(new DateUtils().getDateFormat());

        if (getEntity().isSelectedByLsn())
            return getEntity().getSelectionLsn();

        if (getEntity().getSelectionDate() != null)
            return dateFormat.format(getEntity().getSelectionDate());

        String pointInTimeValue = "";
        //take the last date!

        if (backups != null && backups.size() > 0) {
            Date date = backups.get(backups.size() - 1).getStartDatetime();
            return timeFormat.format(date);
        }
        return pointInTimeValue;
    }

    /**
     * Looks up the label text for the given key. The value is shown as it is.
     */
    private void addLabelValueRow(String labelLabelName, String value) {
        summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH, ELFunctions.getLabel(labelLabelName), value));
    }

    private void addTitleRow(String labelName) {
        summaryInfoList.add(new TitleRow(ELFunctions.getLabel(labelName)));
    }

    /**
     * Used for continuation rows that have no label, such as the data set and stripe lines under a
     * file.
     */
    private void addEmptyLabelRow(String value) {
        summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH, "", value));
    }

    private Restore createRestoreModel() {
        // Uses the unsorted checked bundles, together with the instance, name, description and
        // impersonation credentials from the wizard entity.
        RestoreModelGenerator restoreModelGenerator = new RestoreModelGenerator(getBackupInfoHelper().getCheckedBackupBundles(), getEntity().getSelectedInstance(), getEntity().getDbName(), getEntity().getDescription(), getEntity().getImpersonationUserName(), getEntity().getImpersonationPassword());
        restoreModelGenerator.generateRestoreModel();
        return restoreModelGenerator.getRestoreModel();
    }

    private boolean startVirtualRestore() {
        // When the wizard is editable, it first cancels the restore recorded under this wizard
        // entity's id before starting a new one.
        if(getParentWizardViewModel().isEditable()) cancelRestore();

        try {
            ManagedInstance selInst = getEntity().getSelectedInstance();

            // An empty server-state result is the only case that goes on to start the restore. Any
            // returned entries lead to a connection error box instead.
            if (ServiceFactoryProducer.getServiceFactory().getInstancesService().checkServerState(selInst.getInstanceId()).isEmpty()) {

                List<String> guids = ServiceFactoryProducer.getServiceFactory().getRestoreService().startVirtualRestoreDatabase(createRestoreModel());

                // Clears the busy overlay before the progress dialog opens, so the overlay does
                // not cover it.
                Clients.clearBusy();
                ProgressRestoreViewModel.show(this, selInst, getEntity().getDbName(), guids);
                // The listener is told right after the restore is submitted, before the progress
                // dialog reports anything.
                listener.addVirtualDB(true);
                return true;
            } else {
                WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.ixleria-sql-virtual-database"), ELFunctions.getMessageWithParams("Labels.sql-safe.problems-during-connection-to-instance", selInst.getName()));
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.ixleria-sql-virtual-database"), Utils.getErrorMessage(e));
        }
        // Returns false both when the instance state check fails and when the service throws. In
        // both cases the user has already seen an error box.
        return false;
    }


    /**
     * A failed cancel only shows an error box and is not rethrown, so startVirtualRestore goes on
     * and starts the new restore anyway.
     */
    private void cancelRestore(){
        try {
            ServiceFactoryProducer.getServiceFactory().getOperationHistoryService().cancelRestoreByActionIds(Arrays.asList(getParentWizardViewModel().getWizardEntityId()));
        } catch (ServiceException e) {
            WebUtil.showErrorBoxWithCustomTitleAndMessage(ELFunctions.getLabel("Labels.sql-safe.remove-virtual-database"), e.getMessage());
        }
    }

    @Override
    public void onFinish(AttachMultipleBackupsModel wizardSaveEntity) {
        // The success flag is ignored. Failures have already been shown to the user inside
        // startVirtualRestore.
        startVirtualRestore();
    }

    @Override
    public void addVirtualDB(boolean addVirtualDatabase) {
        if(addVirtualDatabase) {
            listener.addVirtualDB(true);
        }else{
            listener.addVirtualDB(false);
        }
    }

    public interface DialogListener {
        void addVirtualDB(boolean addVirtualDatabase);
    }

}
