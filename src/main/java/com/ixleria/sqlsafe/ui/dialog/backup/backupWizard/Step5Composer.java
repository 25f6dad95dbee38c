/*
 * Backs the notification step of the backup wizard, where five checkboxes pick which backup
 * outcomes send mail and a textbox holds semicolon-separated addresses. initialize reads the
 * shared WizardData from the current execution's "backupWizardData" attribute and binds its Backup
 * to the binder. validate checks the addresses only when at least one box is checked. save turns
 * the checked boxes and the split addresses into fields of that Backup and puts the WizardData
 * back under the same attribute. Clicking any checkbox enables or disables the textbox.
 * doAfterCompose must run before initialize, because it creates the binder.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.EmailNotificationEnum;
import com.ixleria.sqlsafe.ui.admin.dialogs.EmailNotificationSettingsDialog;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Textbox;

public class Step5Composer extends SelectorComposer<Div> implements IWizardStep {

    @Wire
    private Checkbox backupFailsCheckBox;
    @Wire
    private Checkbox backupIsSkippedCheckBox;
    @Wire
    private Checkbox backupIsCanceledCheckBox;
    @Wire
    private Checkbox backupCompletesWithWarningsCheckBox;
    @Wire
    private Checkbox backupSucceedCheckBox;
    @Wire
    private Textbox sendTo;
    @Wire
    private Button configureEmails;

    /**
     * Created in doAfterCompose; initialize dereferences it, so it stays null and fails if
     * initialize runs first.
     */
    private AnnotateDataBinder binder;
    private Backup backupModel;
    /**
     * Shared with the other wizard steps through the execution attribute "backupWizardData".
     */
    private BackupComposer.WizardData wizardData;

    public void doAfterCompose (Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize () {
        // If the attribute is absent, getAttribute returns null and the next line throws a
        // NullPointerException.
        wizardData = (BackupComposer.WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        backupModel = wizardData.getBackup();
        binder.bindBean("backupModel", backupModel);
        binder.loadAll();
    }

    @Override
    public void validate () {
        // With no box checked, any text passes, including an empty one.
        if (backupFailsCheckBox.isChecked() || backupIsSkippedCheckBox.isChecked() || backupIsCanceledCheckBox.isChecked() ||
                backupCompletesWithWarningsCheckBox.isChecked() || backupSucceedCheckBox.isChecked()) {

            String textboxValue = sendTo.getValue();
            if (textboxValue == null || textboxValue.equals("")) {
                throw new WrongValueException(sendTo, ELFunctions.getMessage("Labels.email-address-can-not-be-empty"));
            }
            String[] emails = textboxValue.split(";");
            for (String e : emails) {
                if (!e.isEmpty() && !EmailHelper.isValidEmailAddress(e)) {
                    throw new WrongValueException(sendTo, ELFunctions.getMessage("Labels.sql-safe-backup.wrong-format-emails"));
                }
            }
        }

    }

    @Override
    public void save () {
        // The model is filled before WizardData is stored, so the stored Backup already holds the
        // new lists.
        updateEmailsInBackupModel();
        wizardData.setBackup(backupModel);
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }

    @Listen ("onClick = #backupFailsCheckBox, #backupIsSkippedCheckBox,  #backupIsCanceledCheckBox, #backupCompletesWithWarningsCheckBox, #backupSucceedCheckBox")
    public void onClickNotificationEvent (Event event) {
        // The non-short-circuit | reads all five boxes, but the result equals the || test in
        // validate.
        if (backupFailsCheckBox.isChecked() | backupIsSkippedCheckBox.isChecked() | backupIsCanceledCheckBox.isChecked()
                | backupCompletesWithWarningsCheckBox.isChecked() | backupSucceedCheckBox.isChecked()) {

            // The textbox is editable exactly when at least one notification is chosen.
            sendTo.setDisabled(false);
        } else {
            sendTo.setDisabled(true);
        }
    }

    @Listen ("onClick = #configureEmails")
    public void onClickConfigureEmails (Event event) {
        // Opens the separate notification settings dialog; nothing in this step's model changes
        // here.
        EmailNotificationSettingsDialog dialog = new EmailNotificationSettingsDialog();
        dialog.showDialogbox();
    }

    /**
     * Ids are added in a fixed order (fail, skipped, canceled, warnings, succeed), so checking
     * fail and succeed gives [FAIL id, SUCCEED id].
     */
    private void updateEmailsInBackupModel () {
        List<Integer> notificationIdList = new ArrayList<>();
        if (backupFailsCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.FAIL.getId());
        }
        if (backupIsSkippedCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.SKIPPED.getId());
        }
        if (backupIsCanceledCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.CANCELED.getId());
        }
        if (backupCompletesWithWarningsCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.COMPLETE_WITH_WARNINGS.getId());
        }
        if (backupSucceedCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.SUCCEED.getId());
        }


        // Segments are stored as split, without the empty-entry filtering done in validate, so
        // "a;;b" yields ["a", "", "b"].
        String[] emails = sendTo.getValue().split(";");

        backupModel.setNotificationList(notificationIdList);
        // Arrays.asList returns a fixed-size list backed by the array.
        backupModel.setEmails(Arrays.asList(emails));
    }
}
