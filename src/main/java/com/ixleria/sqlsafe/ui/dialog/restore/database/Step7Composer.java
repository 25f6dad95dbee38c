/*
 * Notification and wrap-up step of the database restore wizard. It reads the shared WizardData
 * from the current execution's "restoreDatabaseWizardDataModel" attribute in initialize. In
 * validate it checks and copies the email notification choices into the Restore model. It then
 * copies each database's backup encryption passwords into settings and records the chosen
 * databases and the target instance id. save writes the model and database map back under the same
 * attribute, so initialize must run before validate and save.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.cwf.model.Setting;
import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.EmailNotificationEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.ui.admin.dialogs.EmailNotificationSettingsDialog;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Textbox;

public class Step7Composer extends SelectorComposer<Div> implements IWizardStep {

    @Wire
    private Checkbox restoreFailsCheckBox;
    @Wire
    private Checkbox restoreIsCanceledCheckBox;
    @Wire
    private Checkbox restoreCompletesWithWarningsCheckBox;
    @Wire
    private Checkbox restoreSucceedCheckBox;
    @Wire
    private Textbox sendToTextbox;
    @Wire
    private Button configureEmailsButton;
    private AnnotateDataBinder binder;

    /**
     * Shared wizard state, filled by initialize; every other method dereferences it, so it must
     * not be used before initialize runs.
     */
    private RestoreComposer.WizardData wizardData;

    private Restore restoreModel;

    /**
     * Databases picked in earlier steps; validate walks its values and save writes it back to
     * wizardData.
     */
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);

        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        wizardData =
                (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        restoreModel = wizardData.getRestoreModel();
        restoreDbMap = wizardData.getRestoreDbMap();
    }

    @Override
    public void validate() {
        // Emails and notification ids are only checked and written when at least one event box is
        // ticked. With none ticked, the model keeps whatever values it already had.
        if (restoreFailsCheckBox.isChecked() || restoreIsCanceledCheckBox.isChecked()
                || restoreCompletesWithWarningsCheckBox.isChecked()
                || restoreSucceedCheckBox.isChecked()) {

            String textboxValue = sendToTextbox.getValue();
            if (StringUtils.isEmpty(textboxValue)) {
                throw new WrongValueException(sendToTextbox,
                        ELFunctions.getMessage("Labels.email-address-can-not-be-empty"));
            }
            String[] emails = textboxValue.split(";");
            for (String e : emails) {
                if (!e.isEmpty() && !EmailHelper.isValidEmailAddress(e)) {
                    throw new WrongValueException(sendToTextbox,
                            ELFunctions.getMessage("Labels.sql-safe-backup.wrong-format-emails"));
                }
            }
            restoreModel.setEmails(Arrays.asList(emails));
            // Runs only after every address has passed, so a thrown WrongValueException leaves the
            // model's emails and notification list untouched.
            updateEmailsInRestoreModel();
        }
        List<RestRestoreDatabase> restoreDatabases = new ArrayList<>();
        // For each backup of each database, a Setting keyed by backup set GUID holding that
        // backup's encryption password is appended to the database's own password list. The list
        // is created on first need, and backups with a null password are skipped.
        for (RestRestoreDatabase db : restoreDbMap.values()) {
            for (BackupInfo backupInfo : db.getBackupsModel()) {
                Setting passwordSetting = new Setting();
                passwordSetting.setKey(backupInfo.getBackupSetGuid());//Key is backupSetGuid.
                passwordSetting.setValue(backupInfo.getEncryptionPassword());
                List<Setting> passwords = db.getEncryptionPasswordsSettings();
                if (db.getEncryptionPasswordsSettings() == null){
                    passwords = new ArrayList<>();
                    db.setEncryptionPasswordsSettings(passwords);
                }
                if (passwordSetting.getValue() != null){
                    passwords.add(passwordSetting);
                }
            }
            restoreDatabases.add(db);
        }
        restoreModel.setChoosedDatabases(restoreDatabases);

        // The target instance comes from the selection stored in wizardData, not from any control
        // on this step.
        int targetInstanceId = wizardData.getSelectedInstance().getInstanceId();
        restoreModel.setTargetInstanceId(targetInstanceId);

    }

    @Override
    public void save() {
        wizardData.setRestoreModel(restoreModel);
        wizardData.setRestoreDbMap(restoreDbMap);
        Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }

    @Listen("onClick = #restoreFailsCheckBox, #restoreIsCanceledCheckBox, #restoreCompletesWithWarningsCheckBox, #restoreSucceedCheckBox")
    public void onClickNotificationEvent(Event event) {
        // Uses the same four-box test as validate, so the address box is editable exactly when
        // validate would require an address.
        boolean notificationIsChecked =
                restoreFailsCheckBox.isChecked() || restoreIsCanceledCheckBox.isChecked()
                        || restoreCompletesWithWarningsCheckBox.isChecked()
                        || restoreSucceedCheckBox.isChecked();

        sendToTextbox.setDisabled(!notificationIsChecked);
    }

    @Listen("onClick = #configureEmailsButton")
    public void onClickConfigureEmailsButton(Event event) {
        EmailNotificationSettingsDialog dialog = new EmailNotificationSettingsDialog();
        dialog.showDialogbox();
    }

    /**
     * Builds the notification id list in a fixed order: fail, canceled, completed with warnings,
     * succeeded. With only the fail and succeed boxes ticked, it holds FAIL's id followed by
     * SUCCEED's id.
     */
    private void updateEmailsInRestoreModel() {
        List<Integer> notificationIdList = new ArrayList<>();
        if (restoreFailsCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.FAIL.getId());
        }
        if (restoreIsCanceledCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.CANCELED.getId());
        }
        if (restoreCompletesWithWarningsCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.COMPLETE_WITH_WARNINGS.getId());
        }
        if (restoreSucceedCheckBox.isChecked()) {
            notificationIdList.add(EmailNotificationEnum.SUCCEED.getId());
        }
        restoreModel.setNotificationList(notificationIdList);
    }

    /**
     * Read through wizardData, so it needs initialize to have run first.
     */
    public boolean isVerifyChecked() {
        return wizardData.getRestoreModel().isVerifyOnly();
    }

}
